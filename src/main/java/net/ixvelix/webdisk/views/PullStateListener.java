package net.ixvelix.webdisk.views;

/**
 * Listens for pull to search state changes
 */
public interface PullStateListener {

	/**
	 * Called when the layout's state is changed
	 *
	 * @param view
     *          the view that changed state
	 * @param state
     *          the new state
	 */
	public void onStateChanged(PullToSearchListView view, int state);
}
