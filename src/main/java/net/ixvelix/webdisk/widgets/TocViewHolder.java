/*
 * Keeps the title view of a table-of-contents row so rebinding skips the lookup.
 */
package net.ixvelix.webdisk.widgets;

import android.widget.TextView;

class TocViewHolder {
	TextView titleView;
}
