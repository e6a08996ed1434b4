/*
 * Displays a document as HTML in a WebView. A local path is converted directly, while an http URL
 * is first downloaded to a temp file through the shared WebDavClient and then converted. onStart
 * picks the route, onSuccess receives the downloaded path, and onResult loads the converter's
 * output with that file's folder as the base URL. One ProgressDialog stays up during conversion,
 * and failures are reported in an alert. On KitKat and later a Print menu item sends the rendered
 * page to the system print service.
 */
package net.ixvelix.webdisk.Activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNav;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.DocumentConverter;
import net.ixvelix.webdisk.utils.FileUtils;
import net.ixvelix.webdisk.utils.ResultCallback;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.views.CustomWebView;
import net.ixvelix.webdisk.views.LinkActionListener;

@SuppressLint({ "NewApi" })
public class DOCViewActivity extends Activity implements
		EventSink, ResultCallback, LinkActionListener {
	
	private static final String TAG = "DOCViewActivity";

  private CustomWebView webView = null;  
  // Converter in use; onStart starts work only while this is null. On the http route it stays null
  // until the download has succeeded, so a restart before then downloads again.
  private DocumentConverter documentLoader = null;  
  private String savedPath = null;
  private int progressLimit = 100;
  private String cachedPath = null;
  Handler handler = new Handler();
  // Taken from the intent's "url" extra; any value starting with "http", https included, selects
  // the download route.
  String url;
  ProgressDialog progressDialog = null;
  // Shared client singleton that runs the download command and calls back into this activity.
  private WebDavClient commandBus = WebDavClient.getInstance();
  private DavResult commandParams = new DavResult();
  private LinearLayout rootLayout = null;
  private String pendingFile = null;
	  
  // createPrintDocumentAdapter needs API 19; onPrepareOptionsMenu shows the print item only from
  // that level, which keeps this from running earlier.
  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void printWebView(WebView webView) {
	    // Get a PrintManager instance
	    PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

	    // Get a print adapter instance
	    PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

	    // Create a print job with name and adapter instance
	    String jobName = getString(R.string.app_name) + " Document";
	    printManager.print(jobName, printAdapter,
	            new PrintAttributes.Builder().build());
  }	  

  // Creates an empty temp file that keeps the source's extension, then asks the client to download
  // path into it, with this activity as both listener and callback; the outcome arrives in
  // onSuccess or onError.
  private void downloadToTempFile(String path) {
	  try {	 
	         File file = File.createTempFile("webdavnav", 
	        		 "." + StringUtil.getExtension(path));
	         DavResult params = new DavResult();
	         params.setPath(path);
	         // The local target path travels to the download command in the owner field of
	         // DavResult.
	         params.setOwner(file.getAbsolutePath());
	         commandBus.executeCommand("kDAVDownloadResourceCommand",
	        		 params, this, this);	         
	  } catch (IOException ex) {
		  ex.printStackTrace();
		  // A temp-file failure goes through onError with result code 0, so it shows the same
		  // alert as a failed download.
		  onError("kDAVDownloadResourceCommand", 0, ex.getLocalizedMessage());
	  } 	  
  }
  
  // Shows an OK/Cancel alert naming url; OK hands the url to DOCOpenInBrowserListener and Cancel
  // goes to DocViewNoOpListener.
  final void confirmOpenUrl(String url) {
	  String msg = String.format(
			  getString(R.string.msg_confirm_open_url), url);
      AlertDialog dlg = new AlertDialog.Builder(this).create();
      dlg.setTitle(getString(R.string.title_confirmation));
      dlg.setMessage(msg);
      dlg.setIcon(android.R.drawable.ic_dialog_alert);
      dlg.setButton(DialogInterface.BUTTON_POSITIVE, 
      		getString(R.string.button_ok),
      		new DOCOpenInBrowserListener(this, url));
      dlg.setButton(DialogInterface.BUTTON_NEGATIVE, 
        		getString(R.string.button_cancel), 
        		new DocViewNoOpListener(this));
	  dlg.show();	  
  }
	  
  // Loads the converted HTML with the file's parent directory as a file: base URL, so relative
  // references such as images beside the HTML resolve from that folder. A null path is ignored and
  // a malformed URL is only printed.
  private void showLocalDocument(String filepath) {
	  if (filepath != null) {
		  File f = new File(StringUtil.getParentPath(filepath));
		  try {
			  String base = f.toURL().toString();
			  String html = FileUtils.readFile(filepath);
			  webView.loadDataWithBaseURL(base, html, "text/html", "UTF-8", null);
		  } catch (MalformedURLException ex) {
			ex.printStackTrace();
		  }
	  }
  }
  
@Override
public void onLinkMenuItemSelected(String url, MenuItem item) {
	// NO-OP	
}

@Override
public void onLinkSelected(String url) {
	// NO-OP	
}

	@Override
	public void error(String command, final Object data) {
		
	}

	@Override
	public void onError(String command, int resultCode, final Object data) {
		// No dialog is shown once the activity is finishing, since its window is going away.
		if (!isFinishing()){
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.setTitle(getString(R.string.title_error));
			// data must be a String message; any other type fails this cast.
			dlg.setMessage((String) data);
			dlg.setIcon(android.R.drawable.ic_dialog_alert);
			dlg.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.button_ok), new DocViewNoOpListener(this));
			dlg.show();
		}
	}

	@Override
	public void onResult(DocumentConverter loader) {
		 // Runs when conversion ends; the dialog shown in onStart or onSuccess is dismissed
		 // whether or not output was produced, and a null outputPath leaves the view empty.
		 progressDialog.dismiss();
		 if (loader.outputPath != null)
			 showLocalDocument(loader.outputPath);
	}

	@Override
	public void onSuccess(String commandName, Object payload) {
	   // Only the download command is handled; its payload is the local path of the downloaded
	   // file.
	   if (commandName.equals("kDAVDownloadResourceCommand")) {
	      String outputPath = (String)payload;
	      if (outputPath != null) {
	    	  progressDialog.show();
	    	  File out = new File(outputPath);
    		  if (out.exists()) {    
    		     documentLoader = DocumentConverter.createParser(outputPath); 
    		     if (documentLoader != null) {
	    			 documentLoader.setListener(this);
	    			 // The third argument is true on this downloaded-file route and false on the
	    			 // local-path route in onStart.
	    			 documentLoader.convert(this, outputPath, true);
    		     }
    		     else
    		       progressDialog.dismiss(); 
    		  }
	      }
	   }
	}

	@Override
	public void warn(String command, Object data) {	
	}
	  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // requestFeature must be called before setContentView, or Android throws.
      getWindow().requestFeature(Window.FEATURE_PROGRESS); 
      getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
      
      setContentView(R.layout.odt_view); 
      rootLayout = (LinearLayout)findViewById(R.id.root_layout);
      webView = (CustomWebView)findViewById(R.id.WebView);
      // Indeterminate and cancellable, so the user can dismiss it while a conversion is still
      // running.
      progressDialog = new ProgressDialog(this); 
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(true);
      progressDialog.setMessage(getString(R.string.msg_please_wait));      
      webView.setActivity(this);
      webView.setLinkActionListener(this);
      Bundle extras = getIntent().getExtras();
      // Without extras url stays null and onStart starts no work.
      if (extras != null) {
    	 url = extras.getString("url");
      }
      setTitle(StringUtil.urlDecode(StringUtil.getBaseName(url)));
      WebSettings rawSettings = webView.getSettings();
      rawSettings.setSupportZoom(true);
      rawSettings.setBuiltInZoomControls(true);
      rawSettings.setLoadsImagesAutomatically(true);
      // JavaScript and file access are on, but from API 16 pages loaded from file URLs may not
      // reach other file URLs or any other origin.
      rawSettings.setJavaScriptEnabled(true);
      if (Build.VERSION.SDK_INT >= 11) 
    	rawSettings.setAllowContentAccess(true);
      rawSettings.setAllowFileAccess(true);
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		rawSettings.setAllowUniversalAccessFromFileURLs(false);
		rawSettings.setAllowFileAccessFromFileURLs(false);
	  }
	  rawSettings.setBuiltInZoomControls(true);
      rawSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
	  // A 1 percent initial scale with a wide viewport opens the page zoomed out to its full
	  // width.
	  webView.setInitialScale(1);
	  webView.getSettings().setUseWideViewPort(true);
      webView.setWebChromeClient(new DocWebChromeClient(this));
      webView.setWebViewClient(new DOCViewClient(this, this));
  }
  @Override
  protected void onDestroy() {
	  // Zoom is turned off and the view hidden before super.onDestroy tears the activity down.
	  webView.getSettings().setSupportZoom(false);
	  webView.setVisibility(View.GONE);
      super.onDestroy();
  }

@Override
public boolean onOptionsItemSelected(MenuItem mnuItem) {
	if (mnuItem != null) {
	switch (mnuItem.getItemId()) {
		// Up returns to WebDAVNav; CLEAR_TOP closes activities above an existing instance instead
		// of stacking a new copy.
		case android.R.id.home: {            
            Intent  intent = new  Intent(this, WebDAVNav.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            startActivity(intent);
            break;
        }
		case R.id.mnuPrint: {
			printWebView(webView);
			break;
		}
	}
	}
	// Returns true for every item, unknown ones included, so no other handler receives them.
	return true;
}

  @Override
  protected void onPause() {
      super.onPause();
      WebDAVNavApp.onActivityPaused();
  }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every call; below KitKat it stays empty because printing needs
        // API 19.
        menu.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          getMenuInflater().inflate(R.menu.generic_view_options, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

  @Override
  public void onResume() {
      super.onResume();
      WebDAVNavApp.onActivityResumed(this);
  }
  
  @Override
  protected void onStart() {
      super.onStart();
      PreferenceManager.getDefaultSharedPreferences(this);
      if ( (documentLoader == null) && (url != null) && !url.startsWith("http") ){
    	    progressDialog.show();
	   		// createParser returns null when no converter fits the file, and then the dialog is
	   		// closed at once.
	   		documentLoader = DocumentConverter.createParser(url);	
	   		if (documentLoader != null) {
            documentLoader.setListener(this);
            documentLoader.convert(this, url, false);
	   		}
	   		else
	   		  progressDialog.dismiss();
      } else if ( (documentLoader == null) && (url != null) && url.startsWith("http")){
    	  downloadToTempFile(url);
      }
  } 
  
  @Override
  protected void onStop() {
    super.onStop();  
  }
	
}
