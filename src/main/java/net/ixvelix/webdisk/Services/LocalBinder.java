/*
 * Binder returned by onBind, giving clients in the same process the running WebDAVServerService
 * instance.
 */
package net.ixvelix.webdisk.Services;

import android.os.Binder;

public class LocalBinder extends Binder {
    final WebDAVServerService service;

    public LocalBinder(WebDAVServerService aService) {
        service = aService;
    }

    WebDAVServerService getService() {
        return service;
    }

}
