/*
 * Each event is checked for a swipe by comparing the up position with the down position in raw
 * screen coordinates, and is then passed to the GestureDetector for taps, double taps and long
 * presses. Subclasses supply the eight actions, and onTouch consumes every event.
 */
package tools;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches on the notch overlay into taps, long presses and swipes. A swipe must travel
 * at least half of the drawer's height; a second finger put down counts as a window switch.
 */
public abstract class SwipeGestureListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;
    /**
     * Half of drawerHeight, at least 1: a height of 600 needs 300 pixels of travel, while a height
     * of 0 or 1 still needs 1.
     */
    public final int swipeDistance;
    public final boolean hasDrawer;
    /**
     * Raw screen coordinates, so the measured travel is not affected if the view itself moves.
     */
    public float downX;
    public float downY;

    public SwipeGestureListener(Context context, int drawerHeight, boolean hasDrawer) {
        this.swipeDistance = Math.max(1, drawerHeight / 2);
        this.hasDrawer = hasDrawer;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector keep tracking the gesture and report
                // taps and long presses.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only once a double tap is ruled out, so a double tap
                // does not also fire onSingleTap.
                onSingleTap();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                SwipeGestureListener.this.onDoubleTap();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                SwipeGestureListener.this.onLongPress();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            // Each extra finger put down calls onSwitchWindows again, and the swipe check still
            // runs when the last finger lifts.
            case MotionEvent.ACTION_POINTER_DOWN:
                onSwitchWindows();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Vertical wins ties. With swipeDistance 300: dx 300, dy -300 is a swipe up; dx
                // 400, dy 100 is a right-edge swipe; dx 200, dy 250 is neither.
                if (Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= swipeDistance) {
                    // Screen y grows downward, so a positive dy is a downward swipe.
                    if (dy > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                } else if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) >= swipeDistance) {
                    if (dx > 0) {
                        onSwipeRightEdge();
                    } else {
                        onSwipeLeftEdge();
                    }
                }
                break;
        }
        gestureDetector.onTouchEvent(event);
        // Consuming every event, including the down, keeps the later move and up events coming to
        // this listener.
        return true;
    }

    public abstract void onSwipeDown();

    public abstract void onSwipeUp();

    public abstract void onSingleTap();

    public abstract void onDoubleTap();

    public abstract void onLongPress();

    public abstract void onSwitchWindows();

    public abstract void onSwipeRightEdge();

    public abstract void onSwipeLeftEdge();
}
