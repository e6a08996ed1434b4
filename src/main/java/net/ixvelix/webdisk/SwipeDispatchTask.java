/*
 * Unpacks a swipe broadcast and passes its direction and coordinates to the activity's onSwipe.
 * NotifyReceiver posts it to the activity's handler.
 */
package net.ixvelix.webdisk;

import android.content.Intent;

import net.ixvelix.webdisk.utils.SwipeDirection;

class SwipeDispatchTask implements Runnable {
  final NotifyReceiver receiver;
  final Intent intent;
  SwipeDispatchTask(NotifyReceiver receiver, Intent intent) {
    this.receiver = receiver;
    this.intent = intent;
  }
  @Override
  public void run() {
    SwipeDirection swipeAction =
      (SwipeDirection) intent.getExtras().get("swipe_action");
    // getFloat returns 0 when the key is absent, so missing coordinates become 0.
    float x = intent.getExtras().getFloat("x");
    float y = intent.getExtras().getFloat("y");
    receiver.nav.onSwipe(swipeAction, x, y);
  }
}
