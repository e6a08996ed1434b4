/*
 * Supplies credentials to java.net URL connections from the playlist activity's WebDAV client. The
 * username and password are read anew on each authentication request.
 */
package net.ixvelix.webdisk.Activities;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class PlaylistAuthenticator extends Authenticator {
    final AudioPlaylistActivity activity;
    
    PlaylistAuthenticator(AudioPlaylistActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(activity.webDavClient.getUsername(), activity.webDavClient.getPassword().toCharArray());
    }
}
