/*
 * Holds the two text views of a discovery row for reuse by DiscoverAdapter.
 */
package net.ixvelix.webdisk.widgets;

import android.widget.TextView;

class DiscoverViewHolder {
	TextView serviceName;
	TextView serviceUrl;
}
