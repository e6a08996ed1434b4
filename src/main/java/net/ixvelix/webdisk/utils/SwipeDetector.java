/*
 * Turns a touch gesture on a view into one of four swipe directions by comparing the finger's down
 * and lift positions. A movement over 50 pixels sets direction and broadcasts it, with the
 * horizontal axis checked first. Otherwise direction stays None. onTouch always returns false, so
 * the view's own click handling still runs.
 */
package net.ixvelix.webdisk.utils;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {
    private static final String TAG = "SwipeDetector";
    private static final int THRESHOLD = 50;
    
    private float downX = 0.0f;
    private float upX = 0.0f;
    private float downY = 0.0f;
    private float upY = 0.0f;
 
    /**
     * It is reset on each ACTION_DOWN and kept after ACTION_UP, so getDirection and hasSwipe
     * describe the last completed gesture.
     */
    private SwipeDirection direction = SwipeDirection.None;
    
    public SwipeDirection getDirection() {
        return this.direction; 
    }
    
    public boolean hasSwipe()
    {
    	if(direction==SwipeDirection.None)
    		return false;
    	
    	return true;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
    	Log2.log("SWIPE", "TOUCH");
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = event.getX();
                this.downY = event.getY();
                
                this.direction = SwipeDirection.None;
                
                return false; //allow other events like Click to be processed
             }
            case MotionEvent.ACTION_MOVE: {
            	
            	Log2.log("SWIPE", "MOVE");
            	
            	break;
            }
            case MotionEvent.ACTION_UP: {
                this.upX = event.getX();
                this.upY = event.getY();
             
                // A positive delta means the finger moved left or up, because screen x grows to
                // the right and y grows downward.
                float deltaX = this.downX - this.upX;
                float deltaY = this.downY - this.upY;
             
                // swipe horizontal
                if(Math.abs(deltaX) > THRESHOLD)
                {
                    // Horizontal wins when both axes pass the threshold. Down at (200, 300) and up
                    // at (100, 180) gives deltaX 100 and deltaY 120, which yields RL.
                    if(deltaX < 0) { 
                        Log2.debug(TAG, "Swipe Left to Right");
                        this.direction = SwipeDirection.LR;
                    }
                    if(deltaX > 0) { 
                        Log2.debug(TAG, "Swipe Right to Left" );
                        this.direction = SwipeDirection.RL;
                    }
                }
                else if(Math.abs(deltaY) > THRESHOLD) {
                    // vertical swipe
                    if(deltaY < 0) { 
                        Log2.debug(TAG, "Swipe Top to Bottom");
                        this.direction = SwipeDirection.TB;
                    }
                    if(deltaY > 0) { 
                        Log2.debug(TAG, "Swipe Bottom to Top" );
                        this.direction = SwipeDirection.BT;
                    }
                  }
                
                // Only a detected swipe is broadcast; the enum goes as a Serializable extra under
                // "swipe_action".
                if(this.direction != SwipeDirection.None)
                {
                  Intent notifyIntent = new Intent();
                  notifyIntent.setAction("net.ixvelix.webdisk.NOTIFY_SWIPE_DETECTED");
                  notifyIntent.putExtra("swipe_action", this.direction);
                  notifyIntent.putExtra("", event.getX());
                  notifyIntent.putExtra("", event.getY());
                  
                  v.getContext().sendBroadcast(notifyIntent); 
                }
            }
        }
        // ACTION_MOVE and the other actions also reach this point, so no event is ever consumed.
        return false;
    }
}
