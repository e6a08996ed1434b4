/*
 * Reorders the server list when a row of the drag-sort list is dropped at a new position, by
 * moving the Site inside the list's adapter.
 */
package net.ixvelix.webdisk;

import net.ixvelix.webdisk.models.Site;
import net.ixvelix.webdisk.widgets.ServerListAdapter;

class ItemMoveListener implements com.mobeta.android.dslv.DragSortListView.DropListener {
  final WebDAVNav nav;
  ItemMoveListener(WebDAVNav nav) {
    this.nav = nav;
  }
  @Override
  public void drop(int from, int to) {
    // Dropping an item where it started changes nothing.
    if (from != to) {
      nav.getDragSortListView();
      ServerListAdapter adapter =
        (ServerListAdapter) nav.getDragSortListView().getInputAdapter();
      // The item is read before removal because removal shifts later positions. The target index
      // applies to the shortened list, so moving 0 to 2 in [A,B,C,D] gives [B,C,D], then
      // [B,C,A,D].
      Site item = (Site) adapter.getItem(from);
      adapter.remove(item);
      adapter.insert(item, to);
    }
  }
}
