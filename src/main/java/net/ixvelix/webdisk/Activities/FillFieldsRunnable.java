package net.ixvelix.webdisk.Activities;

class FillFieldsRunnable implements Runnable {
    final ServerEdit edit;
    final String name, url;

    FillFieldsRunnable(ServerEdit edit, String name, String url) {
        this.edit = edit;
        this.name = name;
        this.url = url;
    }

    /**
     * Fills in name, URL and the domain that save reads, then focuses username so it is typed next.
     */
    public void run() {
        edit.nameField.setText(name);
        edit.urlField.setText(url);
        edit.domainField.setText(url);
        edit.usernameField.requestFocus();
    }
}
