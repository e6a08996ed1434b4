/*
 * Reads the site list from the server manager on whatever thread runs it, then posts a
 * DownloadController to nav's handler so the list is built on that handler's thread.
 */
package net.ixvelix.webdisk;

import java.util.ArrayList;

import net.ixvelix.webdisk.models.Site;

class ServerLoaderTask implements Runnable
{
  final WebDAVNav nav;
  final WebDAVNav context;

  ServerLoaderTask(WebDAVNav parent, WebDAVNav context) {
    this.nav = parent;
    this.context = context;
  }

  @Override
  public void run() {
    ArrayList<Site> servers = nav.serverManager.getServers();
    nav.handler.post(new DownloadController(this, servers));
  }
}
