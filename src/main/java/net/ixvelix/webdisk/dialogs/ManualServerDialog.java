/*
 * Dialog for typing a host and port by hand. Its button handlers set accepted and dismiss; the
 * caller then reads isAccepted and getUrl, whose getters read the input fields that onCreate
 * creates, so they work only after the dialog has been created.
 */
package net.ixvelix.webdisk.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.widget.Button;
import android.widget.EditText;

import net.ixvelix.webdisk.R;

/**
 * Manual server entry dialog
 */
public class ManualServerDialog extends Dialog {


    private Context context = null;
    EditText hostInput = null;
    private EditText portInput = null;
    /**
     * Boxed flag that starts false and is set by the accept and cancel handlers.
     */
    Boolean accepted = false;
    /**
     * Stays null when no port is given; otherwise onCreate prefills the port field with it.
     */
    private String initialPort = null;

    public ManualServerDialog(Context aContext) {
        super(aContext);
        context = aContext;
    }

    public ManualServerDialog(Context context, String port) {
        super(context);
        this.context = context;
        if (port != null) {
            initialPort = port;
        }
    }

    public String getHost() {
        return hostInput.getText().toString();
    }

    public boolean isAccepted() {
        return accepted;
    }

    public String getPort() {
        return portInput.getText().toString();
    }

    public String getUrl() {
        String host = getHost();
        String port = getPort();
        if (port == null || port.length() == 0) {
            port = "80";
        }
        if (host != null && host.length() > 0) {
            return String.format("http://%s:%s/", host, port);
        } else {
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_manual_server);
        setContentView(R.layout.manual_server);
        hostInput = (EditText) findViewById(R.id.ipText);
        portInput = (EditText) findViewById(R.id.portText);
        // Only unsigned whole digits can be typed into the port field.
        portInput.setKeyListener(DigitsKeyListener.getInstance(false, false));
        Button btn = (Button) findViewById(R.id.acceptPinButton);
        btn.setOnClickListener(new ManualAcceptClickListener(this));
        btn = (Button) findViewById(R.id.cancelButton);
        btn.setOnClickListener(new ManualCancelClickListener(this));
        if (initialPort != null) {
            portInput.setText(initialPort);
        }
    }
}
