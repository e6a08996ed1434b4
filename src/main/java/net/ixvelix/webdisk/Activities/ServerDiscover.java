/*
 * Lists services found by multicast DNS with JmDNS and returns the one the user picks. The service
 * type comes from the optional "service" extra; when it is absent, onStop removes the listener for
 * "_webdav._tcp.local.". Each onResume starts discovery on a new thread through
 * MulticastDiscoveryRunnable, and onStop tears down the listener, the JmDNS instance and the
 * multicast lock. Picking a row returns its key as "name" and its tag as "url". The menu also
 * offers a manual-entry dialog.
 */
package net.ixvelix.webdisk.Activities;

import android.app.ListActivity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;

import javax.jmdns.JmDNS;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.widgets.DiscoverAdapter;
import net.ixvelix.webdisk.dialogs.ManualServerDialog;
import net.ixvelix.webdisk.models.ItemKey;

public class ServerDiscover extends ListActivity {
	/**
	 * Released in onStop when set.
	 */
	WifiManager.MulticastLock multicastLock;
	
	/**
	 * onStop closes it and sets it back to null.
	 */
	JmDNS serviceBrowser = null;
	
	Handler handler = new Handler();
	
	/**
	 * Backing list for the adapter; updateServiceList builds a new DiscoverAdapter over it each
	 * time.
	 */
	ArrayList<ItemKey> services = new ArrayList<ItemKey>();
	
	JmdnsServiceListener discoveryListener = new JmdnsServiceListener(this);
	
	String serviceType = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.server_discover);
		this.setTitle(R.string.title_server_discover);
		
		this.getListView().setFastScrollEnabled(true);

	    Bundle extras = this.getIntent().getExtras();
		if(extras != null) {
			this.serviceType = extras.getString("service");
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		WebDAVNavApp.onActivityPaused();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.server_discover, menu);
	    return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		ItemKey item = (ItemKey)this.getListAdapter().getItem(position);

		Intent i = new Intent();
		i.putExtra("name", item.getKey());
		i.putExtra("url", item.getTag());
		
		setResult(RESULT_OK, i);
		finish();
	}
	
	
	/**
	 * Discovery restarts on every resume because onStop tears it down.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		WebDAVNavApp.onActivityResumed(this);
		this.startDiscovery();
	}
	
	/**
	 * Setting serviceBrowser to null lets a later onStop skip the JmDNS teardown.
	 */
	@Override
	protected void onStop() {
		this.setProgressBarIndeterminateVisibility(false);
		
		if(this.serviceBrowser != null) {
			if(this.serviceType == null) {
				this.serviceBrowser.removeServiceListener("_webdav._tcp.local.", discoveryListener);
			} else {
				this.serviceBrowser.removeServiceListener(this.serviceType, discoveryListener);
			}
			
			this.serviceBrowser.unregisterAllServices();
			
			try { 
				this.serviceBrowser.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.serviceBrowser = null;
		}

		if(this.multicastLock != null) {
			this.multicastLock.release();;
		}
		
		super.onStop();
	}
	
	private void startDiscovery() {
		
		this.setProgressBarIndeterminateVisibility(true);

		new Thread(new MulticastDiscoveryRunnable(this)).start();
	}
	
	
	/**
	 * Synchronized on the activity, so concurrent calls rebuild the adapter one at a time.
	 */
	final synchronized void updateServiceList() {
		this.setListAdapter(new DiscoverAdapter(this, this.services));
		
	}
	
	/**
	 * For the "_airplay._tcp.local." type the dialog is built with an extra "7000" argument; every
	 * other type uses the one-argument constructor.
	 */
	private void showManualEntryDialog() {
		ManualServerDialog dialog = null;
		if(this.serviceType != null && this.serviceType.compareTo("_airplay._tcp.local.") == 0) {
			dialog = new ManualServerDialog(this, "7000");
		} else {
			dialog = new ManualServerDialog(this);
		}
		dialog.setOnDismissListener(new ServerDialogDismissListener(this));
		dialog.show();	
	}
	
	/**
	 * Only mnuManual is handled; other items return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
	    switch (item.getItemId()) {
	        case R.id.mnuManual:
	        	this.showManualEntryDialog();
	        	result = true;
	            break; 
	    }
	    
	    return result;
	}
	
	
}
