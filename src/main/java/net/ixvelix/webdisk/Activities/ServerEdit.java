/*
 * Lets the user create or edit one server entry and store it through the AppSettings store.
 * onCreate resolves the entry by "_id", taken first from saved state and then from intent extras,
 * or starts a new Site. onResume fills the form from it once, and save() turns the typed domain
 * and the SSL radio choice into a root URI before adding or updating the entry and finishing.
 * Discovery results from ServerDiscover come back through onActivityResult and are applied by a
 * posted runnable. The Wake-on-LAN fields are shown, filled and saved only while the store reports
 * WOL enabled.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.net.URI;
import java.net.URISyntaxException;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNav;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.Site;
import net.ixvelix.webdisk.utils.NetworkUtils;

/**
 * 
 * Activity for editing a server entry.
 * 
 */
public class ServerEdit extends Activity {

    /**
     * Request code passed to startActivityForResult for ServerDiscover; onActivityResult matches
     * on it to pick up the chosen server.
     */
    private static final int REQUEST_SELECT_SERVER = 1;

    /**
     * Assigned in onCreate and then init'd with this activity before any getServer or getServers
     * call made there.
     */
    private AppSettings serverStore = null;

    /** The id. */
    private Long serverId;

    /**
     * Set on every path through onCreate, either a loaded entry or a fresh Site, so the later
     * lifecycle and menu methods may dereference it.
     */
    private Site currentServer = null;

    EditText urlField;
    EditText nameField;
    EditText usernameField;
    private EditText passwordField;
    EditText domainField;
    private RadioButton sslButton;
    private RadioButton nonSslButton;
    private Handler handler = new Handler();
    private EditText wolMacField;
    private EditText wolWanIpField;
    private EditText wolWanPortField;
    private CheckBox fallbackCheckBox;
    /**
     * Flips to true after the first populateFields call, so later resumes don't overwrite what the
     * user has typed.
     */
    private boolean fieldsPopulated = false;

    /**
     * Writes only when the domain field is non-empty; otherwise an invalid-domain dialog is posted
     * and the entry is left unchanged and the activity stays open.
     */
    private void save() {

        if (domainField.getText().length() > 0) {
            currentServer.setCommonName(nameField.getText().toString());
            currentServer.setUsername(usernameField.getText().toString());
            currentServer.setPassword(passwordField.getText().toString());

            String newdom = domainField.getText().toString();
            if (newdom.startsWith("http")) {
                newdom = newdom.replace("http://", "").replace("https://", "");
            }
            if (newdom.indexOf(":") > 0) {
                newdom = newdom.substring(0, newdom.indexOf(":"));
            }
            if (newdom.indexOf("/") > 0) {
                newdom = newdom.substring(0, newdom.indexOf("/"));
            }
            // The normalized host is written back so the field shows exactly what was saved.
            domainField.setText(newdom);

            // Try to infer port from web server radio selection
            String newUrl = "http://" + newdom;
            if (sslButton.isChecked()) {
                newUrl = newUrl + ":2078/";
            } else {
                newUrl = newUrl + ":2077/";
            }
            Uri.Builder uriBuilder = Uri.parse(newUrl).buildUpon();
            if (sslButton.isChecked()) {
                uriBuilder.scheme("https");
            }
            Uri builtUri = uriBuilder.build();
            currentServer.setRootUri(builtUri.toString());
            currentServer.setDirTreeFallback(fallbackCheckBox.isChecked());

            if (serverStore.isWolEnabled()) {
                currentServer.setWolMac(wolMacField.getText().toString());
                currentServer.setWolWanIp(wolWanIpField.getText().toString());
                currentServer.setWolPort(wolWanPortField.getText().toString());
            }

            // A row id of -1 marks an entry not yet stored; addServer's returned id is copied back
            // so the object matches its stored row.
            if (currentServer.getRowId() != -1) {
                serverStore.updateServer(currentServer);
            } else {
                long rowId = serverStore.addServer(currentServer);
                currentServer.setRowId(rowId);
            }

            finish();
        } else {
            handler.post(new InvalidDomainDialogRunnable(this));
        }
    }

    private void releaseState() {

    }

    /**
     * Runs on the first onResume only, so later resumes keep the user's unsaved edits. Port 2078
     * selects SSL; 2077, any other port, or none selects non-SSL. If the display name does not
     * parse, the radio buttons and domain field are left untouched.
     */
    private void populateFields() {

        // The URL field shows the stored display name, while the domain field below shows only the
        // host parsed from that name.
        nameField.setText(currentServer.getCommonName());
        urlField.setText(currentServer.getDisplayName());
        usernameField.setText(currentServer.getUsername());
        passwordField.setText(currentServer.getPassword());

        String uri = currentServer.getDisplayName();
        URI webUri = null;
        try {
            // On a parse failure webUri stays null, so the SSL radio buttons and domain field keep
            // their layout defaults.
            webUri = new URI(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (webUri != null) {
            Uri.Builder uriBuilder = Uri.parse(webUri.toString()).buildUpon();
            if (webUri.getPort() == 2077) {
                nonSslButton.setChecked(true);
            } else if (webUri.getPort() == 2078) {
                sslButton.setChecked(true);
            } else {
                nonSslButton.setChecked(true);
            }
            domainField.setText(webUri.getHost());
        }

        // The fallback checkbox reflects isDirTreeSupported, and save() writes it back through
        // setDirTreeFallback.
        fallbackCheckBox.setChecked(currentServer.isDirTreeSupported());

        if (serverStore.isWolEnabled()) {
            wolMacField.setText(currentServer.getWolMac());
            wolWanIpField.setText(currentServer.getWolWanIp());
            wolWanPortField.setText(currentServer.getWolPort());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed discovery results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case REQUEST_SELECT_SERVER:
                    if (data != null && data.getExtras() != null) {
                        String commonName = data.getExtras().getString("name");
                        String displayName = data.getExtras().getString("url");
                        // Posting defers the fill until after this callback. onResume, which
                        // populates the fields from currentServer only on the first resume,
                        // follows onActivityResult.
                        handler.post(new FillFieldsRunnable(this, commonName, displayName));

                    }
                    break;

            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.server_edit);
        // Defaults to the new-server title; switched to the update title below when an id is
        // found.
        setTitle(getString(R.string.title_new_server));

        nameField = (EditText) findViewById(R.id.nameField);
        urlField = (EditText) findViewById(R.id.urlField);
        usernameField = (EditText) findViewById(R.id.usernameField);
        passwordField = (EditText) findViewById(R.id.passwordField);
        fallbackCheckBox = (CheckBox) findViewById(R.id.dirTreetFallbackField);
        domainField = (EditText) findViewById(R.id.domainField);
        sslButton = (RadioButton) findViewById(R.id.button_ssl);
        nonSslButton = (RadioButton) findViewById(R.id.button_nonssl);

        wolMacField = (EditText) findViewById(R.id.wolMac);
        wolWanIpField = (EditText) findViewById(R.id.wolWanIP);
        wolWanPortField = (EditText) findViewById(R.id.wolWanPort);
        serverStore = AppSettings.getInstance();
        // isWolEnabled is read here before init(this) is called, and again in save, populateFields
        // and the options menu.
        if (!serverStore.isWolEnabled()) {
            View v = findViewById(R.id.wolEditPanel);
            v.setVisibility(View.GONE);
        }

        serverStore.init(this);

        // A saved id wins over the intent, so recreation after a configuration change reloads the
        // same entry.
        serverId = icicle == null ? null : (Long) icicle
            .getSerializable("_id");
        if (serverId == null) {
            Bundle bun = getIntent().getExtras();
            // Bundle.getLong returns 0 when the extras lack "_id", so any intent with extras
            // yields a non-null id and takes the update branch.
            serverId = bun != null ? bun.getLong("_id") : null;
        }
        if (serverId != null) {
            setTitle(getString(R.string.title_update_server));
            currentServer = serverStore.getServer(serverId);
            // An id with no stored entry falls back to a blank Site, as for a new server.
            if (currentServer == null) {
                currentServer = new Site();
                currentServer.setRootUri("http");
            }
        } else {
            currentServer = new Site();
            // A new entry sorts after the existing ones, e.g. 3 stored servers give sort order 4.
            int serverCount = AppSettings.getInstance().getServers()
                .size();
            currentServer.setRootUri("http");
            currentServer.setSortOrder(serverCount + 1);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.server_edit_options, menu);

        // The MAC lookup item is only meaningful with the WOL panel, so it is removed whenever
        // that panel is hidden.
        if (!serverStore.isWolEnabled()) {
            menu.removeItem(R.id.mnuFindMac);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.mnuSave:
                save();
                return true;

            case R.id.mnuDiscover:
                startActivityForResult(new Intent(this, ServerDiscover.class), REQUEST_SELECT_SERVER);
                return true;

            case android.R.id.home:
                // CLEAR_TOP returns to an existing WebDAVNav instance instead of stacking another
                // one; unsaved edits here are not written.
                Intent homeIntent = new Intent(this, WebDAVNav.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                return true;

            case R.id.mnuFindMac:
                // Look up the MAC address of the server host
                try {
                    String ipaddr = "";
                    // The host comes from the stored display name, not from unsaved text in the
                    // form.
                    String cn = currentServer.getDisplayName();
                    Uri uriObj = Uri.parse(cn);
                    if (uriObj != null) {
                        ipaddr = uriObj.getHost();
                        if (ipaddr != null && ipaddr.length() > 0) {
                            String macAddr = NetworkUtils.getMacAddressFromArp(ipaddr);
                            // Only a 17-character result, the colon-separated "aa:bb:cc:dd:ee:ff"
                            // form, is put into the MAC field; any exception leaves the field
                            // untouched.
                            if (macAddr != null && macAddr.length() == 17) {
                                wolMacField.setText(macAddr);
                            }
                        }
                    }
                } catch (Exception e) {
                }

                return true;

        }
        // Items not handled above go to the framework.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        releaseState();
        WebDAVNavApp.onActivityPaused();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebDAVNavApp.onActivityResumed(this);
        if (!fieldsPopulated) {
            populateFields();
            fieldsPopulated = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        releaseState();
        // Only the id is saved; field contents rely on the views' own state restoration.
        outState.putSerializable("_id", serverId);
    }

}
