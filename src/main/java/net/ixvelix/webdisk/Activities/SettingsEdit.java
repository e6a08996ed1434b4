/*
 * Preference screen for the app settings, loaded from the preferences XML. onCreate attaches this
 * activity as change listener to several keys and sets click listeners that open a folder picker
 * for the download root and discovery for the AirPlay server. onPreferenceChange validates the
 * server port, warns when the PIN lock is enabled, and schedules a delayed summary refresh for the
 * other known keys. The error receiver is registered in onResume and unregistered in onPause, and
 * summaries are rebuilt from AppSettings on each resume.
 */
package net.ixvelix.webdisk.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.method.DigitsKeyListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.models.AppSettings;

public class SettingsEdit extends PreferenceActivity implements
    Preference.OnPreferenceChangeListener {

    /**
     * Request codes distinguishing folder-picker results from add-server results in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_FOLDER = 1;
    private static final int REQUEST_ADD_SERVER = 2;
    private static final String TAG = "SettingsEdit";

    /**
     * Singleton fetched at construction; updateSummaries reads it, and folder results write the
     * download root into it.
     */
    AppSettings settings = AppSettings.getInstance();
    private Preference downloadRootPref = null;
    private Preference dateFormatPref = null;
    private Preference socketTimeoutPref = null;

    Preference airplayPref = null;

    private String pendingFolder = null;
    private String pendingPath = null;
    /**
     * Registered in onResume and unregistered in onPause; unregistering without a prior
     * registration throws, so the two must stay paired.
     */
    private ServerErrorReceiver errorReceiver = new ServerErrorReceiver(
        this);
    private Handler handler = new Handler();

    /**
     * Broadcasts the server-change action with no extras.
     */
    final void notifyServerChanged() {
        Intent i = new Intent();
        i.setAction("net.ixvelix.webdisk.SERVER_ON_CHANGED");
        sendBroadcast(i);
    }

    /**
     * Accepts only all-digit strings in 1024..65535, e.g. "8080" passes, while "80" and "" fail
     * and show a toast. An all-digit value too large for int, e.g. "99999999999", makes parseInt
     * throw before the toast, so it is rejected silently.
     */
    private boolean isValidPort(String newValue) {

        boolean valid = false;
        try {

            if (!newValue.toString().equals("")
                && newValue.toString().matches("\\d*")) {
                int newPort = Integer
                    .parseInt(newValue, 10);

                if (newPort >= 1024 && newPort <= 65535) {
                    valid = true;
                }

            }

            if (!valid) {
                Toast.makeText(
                    this,
                    getResources().getString(
                        R.string.msg_error_port_between_1024_65535),
                    Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }

        return valid;
    }

    /**
     * onPreferenceChange runs before the new value is persisted, so the refresh is delayed 250 ms
     * to read the stored value rather than the old one.
     */
    private void scheduleRefresh() {

        // Runs the refresh after a short delay
        new Handler().postDelayed(new ReloadSettingsRunnable(this), 250);

    }

    @SuppressWarnings("deprecation")
    final void updateSummaries() {

        String[] availFormats = getResources().getStringArray(
            R.array.date_format_values);
        String[] availFormatLabels = getResources().getStringArray(
            R.array.date_formats);

        dateFormatPref.setSummary(settings.getDateFormat());

        for (int i = 0; i < availFormats.length; i++) {
            if (availFormats[i].equals(settings.getDateFormat())) {
                dateFormatPref.setSummary(availFormatLabels[i]);
                break;
            }
        }

        // Socket timeout
        String[] availTimeouts = getResources().getStringArray(
            R.array.socket_timeouts_values);
        String[] availTimeoutLabels = getResources().getStringArray(
            R.array.socket_timeouts);
        socketTimeoutPref.setSummary(settings.getSocketTimeoutString());

        for (int i = 0; i < availTimeouts.length; i++) {
            if (availTimeouts[i].equals(settings.getSocketTimeoutString())) {
                socketTimeoutPref.setSummary(availTimeoutLabels[i]);
                break;
            }
        }

        // The adapter refresh makes the list redraw, since summary changes alone may not repaint
        // the visible rows.
        downloadRootPref.setSummary(settings.getDownloadFolder(false));
        airplayPref.setSummary(settings.getAirplayServer());
        ((BaseAdapter) getPreferenceScreen().getRootAdapter())
            .notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent data) {
        // Cancelled pickers leave settings untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_FOLDER) {
                String filePath = data.getExtras().getString("filePath");
                int tag = data.getExtras().getInt("tag");

                // The picked folder is stored at once and the summaries redrawn without the
                // delayed refresh.
                settings.setDownloadRoot(filePath);
                updateSummaries();
            } else if (requestCode == REQUEST_ADD_SERVER) {
                if (data != null && data.getExtras() != null) {
                    String commonName = data.getExtras().getString("name");
                    String displayName = data.getExtras().getString("url");
                    // Only the URL extra is used; it is handed to a runnable posted to run after
                    // this callback.
                    handler.post(new UpdateSummaryRunnable(this,
                        displayName));

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        downloadRootPref = getPreferenceScreen().findPreference(
            "download_root");

        if (downloadRootPref != null) {
            downloadRootPref.setOnPreferenceChangeListener(this);
        }

        socketTimeoutPref = getPreferenceScreen().findPreference(
            "socket_timeout");

        if (socketTimeoutPref != null) {
            socketTimeoutPref.setOnPreferenceChangeListener(this);
        }

        downloadRootPref
            .setOnPreferenceClickListener(new FolderPickerClickListener(this));

        dateFormatPref = getPreferenceScreen().findPreference("date_format");

        if (dateFormatPref != null) {
            dateFormatPref.setOnPreferenceChangeListener(this);
        }

        Preference serverPortPref = getPreferenceScreen().findPreference(
            "server_port");

        if (serverPortPref != null) {
            serverPortPref.setOnPreferenceChangeListener(this);
        }

        Preference singleDownloadFolder = getPreferenceScreen().findPreference(
            "single_download_folder");

        if (singleDownloadFolder != null) {
            singleDownloadFolder.setOnPreferenceChangeListener(this);
        }

        EditTextPreference pinPref = (EditTextPreference) getPreferenceScreen()
            .findPreference("pinlock_code");

        EditText editText = pinPref.getEditText();
        // Arguments false and true give a keypad that accepts digits and a decimal point but no
        // sign.
        editText.setKeyListener(DigitsKeyListener.getInstance(false, true));

        Preference pinlockWarning = getPreferenceScreen().findPreference(
            "pinlock_on");
        if (pinlockWarning != null) {
            pinlockWarning.setOnPreferenceChangeListener(this);
        }

        airplayPref = getPreferenceScreen().findPreference("airplay_server");
        if (airplayPref != null) {
            airplayPref.setOnPreferenceChangeListener(this);
        }

        airplayPref
            .setOnPreferenceClickListener(new AirplayDiscoverClickListener(this));
    }

    @Override
    public void onPause() {
        unregisterReceiver(errorReceiver);
        WebDAVNavApp.onActivityPaused();
        super.onPause();

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Any key not listed below makes this return false, so the framework does not persist the
        // new value.
        boolean isValid = true;

        if (preference.getKey().compareTo("server_port") == 0) {
            // A rejected port returns false, so the old port stays stored and no refresh is
            // scheduled.
            isValid = isValidPort((String) newValue);

            if (isValid) {
                scheduleRefresh();
            }
        } else if (preference.getKey().compareTo("date_format") == 0) {
            scheduleRefresh();
        } else if (preference.getKey().compareTo("socket_timeout") == 0) {
            scheduleRefresh();
        } else if (preference.getKey().compareTo("download_root") == 0) {
            String newDownloadRoot = (String) newValue;
            scheduleRefresh();
        } else if (preference.getKey().compareTo("single_download_folder") == 0) {
            scheduleRefresh();
        } else if (preference.getKey().compareTo("pinlock_on") == 0) {

            Boolean bUsePin = (Boolean) newValue;
            // Enabling shows a warning dialog, but the change is still accepted; disabling shows
            // nothing.
            if (bUsePin) {
                AlertDialog alert = new AlertDialog.Builder(this)
                    .create();
                alert.setTitle(getString(R.string.title_pinlock));
                alert.setMessage(getString(R.string.msg_warning_use_pin));
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.button_ok),
                    new SettingsNoOpListener(this));
                alert.show();
            }
        } else {
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onResume() {

        IntentFilter errorFilter = new IntentFilter(
            "net.ixvelix.webdisk.ERROR_STARTING_SERVER");
        registerReceiver(errorReceiver, errorFilter);
        WebDAVNavApp.onActivityResumed(this);
        // Summaries are rebuilt on every resume so values changed while away are reflected.
        updateSummaries();
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
