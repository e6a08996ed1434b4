package net.ixvelix.webdisk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List view implementation with pull to refresh/search feature
 */
public class PullToSearchListView extends LinearLayout {
    /**
     * Current state of the ListView
     */
    public static final int STATE_IDLE = 0;
    /**
     * IDLE collapses the header to 1 px. HEADER_SHOWN and RELEASE_TO_REFRESH follow the pull.
     * REFRESHING holds the header at full height until reset.
     */
    public static final int STATE_HEADER_SHOWN = 1;
	public static final int STATE_RELEASE_TO_REFRESH = 2;
	public static final int STATE_REFRESHING = 3;
	
	private PullStateListener listener;
	
	/**
	 * Tracks whether current touch event 
	 * should be dispatched to the child or not.
	 * The default is true.
	 */
	private boolean dispatchToChildren = true;

	private LinearLayout headerContainer;
	private View headerView;
	private ListView listView;

	/**
	 * This is 60 dp here; init converts it to pixels.
	 */
	private int headerMaxHeight = 60;
	/**
	 * This is set from the unscaled 60, so it differs from 1 and the first setHeaderHeight(1)
	 * takes effect.
	 */
	private int headerCurrentHeight = headerMaxHeight;
	private int state;
	private int downY;
	private float lastY;

	public PullToSearchListView(Context context) {
		super(context);
		init(context);
	}

	public PullToSearchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(context);
	}

	public PullToSearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * delta is the pixel offset below downY, and values of zero or less are ignored. The state is
	 * chosen from the height before this update, so it lags the finger by one sample. Below a
	 * quarter of the max height the header grows without changing state.
	 */
	private void onPullDelta(int delta) {
		if (delta > 0) {
			if (headerMaxHeight / 4 <= headerCurrentHeight && headerCurrentHeight < headerMaxHeight) {
                setHeaderHeight(delta);
                setState(STATE_HEADER_SHOWN);
			} else if (headerCurrentHeight >= headerMaxHeight) {
				if (delta > headerMaxHeight) {
					//adds damping effect while dragging past the max height
					delta = (int)(headerMaxHeight + (delta - headerMaxHeight) * headerMaxHeight * 1.0f / delta);
				}

				setHeaderHeight(delta);
				setState(STATE_RELEASE_TO_REFRESH);

			} else {
				setHeaderHeight(delta);
			}
		}
	}
	
	private void init(Context context) {
		state = STATE_IDLE;
		// Converts dp to pixels, e.g. 60 * 2.0 = 120 px.
		headerMaxHeight = (int)(headerMaxHeight * context.getResources().getDisplayMetrics().density);
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);
		setOrientation(VERTICAL);

		headerContainer = new LinearLayout(context);
		addView(headerContainer);
		// The header is collapsed to 1 px rather than 0.
		setHeaderHeight(1);
		
		//default header implementation
		TextView headerText = new TextView(context);
		headerText.setText("Default refresh header.");
		setHeaderView(headerText);

		//listview widget
		setListView(new ListView(context));
	}
	
	/**
	 * Each historical sample is applied in order, so fast moves pass through the intermediate
	 * heights. Every sample is an absolute offset from downY, not an increment.
	 */
	private void handleMoveEvent(MotionEvent event) {
		int count = event.getHistorySize();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				onPullDelta((int)event.getHistoricalY(i) - downY);
			}
			onPullDelta((int)event.getY() - downY);
			
		} else {
			onPullDelta((int)event.getY() - downY);
		}
	}
	
	private void setHeaderHeight(int height) {
		if(headerCurrentHeight != height) {
			// The collapsed header is 1 x 1, so its width shrinks too.
			if(height == 1) {
				headerContainer.setLayoutParams(new LinearLayout.LayoutParams(1, 1));

			} else {
				headerContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
			}

			headerCurrentHeight = height;
		}
	}
	
	private void notifyListener() {
		if (listener != null) {
			listener.onStateChanged(this, state);
		}
	}
	
	/**
	 * Only IDLE and REFRESHING force a height; other states keep the height the pull set. The
	 * listener is notified on every call, even when the state is unchanged.
	 */
	private void setState(int newState) {
		switch (newState) {
		case STATE_IDLE:
			setHeaderHeight(1);
			break;

		case STATE_REFRESHING:
			setHeaderHeight(headerMaxHeight);
			break;
		}
		
		state = newState;
		notifyListener();
	}

	/**
	 * Returns the ListView that is being displayed
	 * 
	 * @return
	 */
	public ListView getListView() {
		return listView;
	}

	/**
	 * Sets the current state of the list view to STATE_REFRESHING
	 */
	public void startRefreshing() {
		setState(STATE_REFRESHING);
	}

	/**
	 * Sets the header view for the list
	 * 
	 * @param headerView
     *            the header view to set
	 */
	public void setHeaderView(View headerView) {
		if(this.headerView != null)
			headerContainer.removeView(this.headerView);
		
		if(headerView != null) {
			headerContainer.addView(headerView, 0);
			this.headerView = headerView;
			
		} else {
			// A null header is rejected, but the previous header has already been removed by this
			// point.
			throw new RuntimeException("Please supply a non-null header container.");
		}
	}

	/**
	 * Sets the listview
	 * 
	 * @param listView
     *          the listview to set
	 */
	public void setListView(ListView listView) {
		if (this.listView != null) {
			removeView(this.listView);
		}
		
		this.listView = listView;

		// A view can have only one parent, so it is detached first; addView would otherwise throw
		// IllegalStateException.
		if(this.listView.getParent() != null)
			((ViewGroup)listView.getParent()).removeView(this.listView);

		listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

		// Added after headerContainer, so the list sits below the header.
		addView(listView);
	}

	/**
	 * Sets a listener to be notified of layout state changes
	 * 
	 * @param l
     *          the state change listener to set
	 */
	public void setPullListener(PullStateListener l) {
		listener = l;
	}

	/**
	 * Resets the current state to STATE_IDLE
	 */
	public void reset() {
		setState(STATE_IDLE);
	}

	/**
	 * Dispatch touch event to the container, and handle the pull down to refresh logic. The event is
	 * also dispatched to the list view if there is no need to pull down.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean processed = true;
        // The local holds the previous event's Y, and the field is updated for the next event.
        float lastY = this.lastY;
        this.lastY = event.getY();

		// While refreshing, pulling is disabled and every event goes to the children.
		if (state == STATE_REFRESHING) {
			//refreshing state, make sure all events are dispatched to the children.
			processed = super.dispatchTouchEvent(event);
			
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = (int)event.getY();
				dispatchToChildren = true;
				processed = super.dispatchTouchEvent(event);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release past the threshold starts refreshing; any other release or a cancel
				// collapses the header. If the gesture became a pull, the list never receives this
				// UP.
				if (state == STATE_RELEASE_TO_REFRESH) {
					startRefreshing();
					
				} else {
					setState(STATE_IDLE);
				}
				if (dispatchToChildren) {
					processed = super.dispatchTouchEvent(event);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// A pull is only possible when the list is at its top: the first row is visible
				// with its top at 0, or the list is empty.
				if (listView.getFirstVisiblePosition() == 0
						&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() == 0)) {
					// Moving down more than 5 px since the previous event counts as the start of a
					// pull.
					boolean fling = this.lastY - lastY > 5.0f;

					if (fling || state == STATE_HEADER_SHOWN || state == STATE_RELEASE_TO_REFRESH) {
						// pull down while appears on top or no there is no child view
						if (dispatchToChildren) {
							MotionEvent cancel = MotionEvent.obtain(event);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							super.dispatchTouchEvent(cancel);
							cancel.recycle();
						}
						dispatchToChildren = false;
						handleMoveEvent(event);
						
					} else {
						//the listview is on top but is not being pulled down
						dispatchToChildren = true;
						processed = super.dispatchTouchEvent(event);
					}
					
				} else {
					//the case when listview is scrolling
					processed = dispatchToChildren ? super.dispatchTouchEvent(event) : super.dispatchTouchEvent(event);
				}
				break;
				
			default:
				processed = super.dispatchTouchEvent(event);
				break;
			}
		}
		
		return processed;
	}
}
