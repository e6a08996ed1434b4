/*
 * One-shot global-layout listener. On its first callback it unregisters itself and calls
 * activity.fitBounds(), so the fitting runs once the watched view has been laid out.
 */
package net.ixvelix.webdisk.Activities;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

class MapViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final MapViewActivity activity;
	final View view;
	
	MapViewLayoutListener(MapViewActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		// API 16 renamed the removal method; older devices only have the deprecated spelling.
		if (Build.VERSION.SDK_INT >= 16) {
			view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
		
		activity.fitBounds();
	}
}
