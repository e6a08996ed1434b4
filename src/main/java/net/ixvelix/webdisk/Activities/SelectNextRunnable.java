/*
 * Scrolls the list to the row after the highlighted one; with no highlight (-1), that is row 0.
 */
package net.ixvelix.webdisk.Activities;

class SelectNextRunnable implements Runnable {
    final RemoteBrowser browser;

    SelectNextRunnable(RemoteBrowser browser) {
        this.browser = browser;
    }

    public void run() {
        browser.getListView().setSelection(browser.highlightPosition + 1);

    }
}
