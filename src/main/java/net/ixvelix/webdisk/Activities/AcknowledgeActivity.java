/*
 * Shows a scrolling text screen that appends the bundled raw license text to the text the layout's
 * TextView already holds, and reports pause and resume to WebDAVNavApp.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.utils.FileUtils;

public class AcknowledgeActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.acknowledge);
	    TextView view = (TextView)findViewById(R.id.licenseText);
	    view.setMovementMethod(new ScrollingMovementMethod());
	    String license = FileUtils.readRawResource(this, R.raw.lgpl);
	    // Appends rather than replaces, so any text set in the layout stays in front of the
	    // license.
	    String txt = view.getText() + license;
	    view.setText(txt);
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        WebDAVNavApp.onActivityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebDAVNavApp.onActivityResumed(this);
    }
}
