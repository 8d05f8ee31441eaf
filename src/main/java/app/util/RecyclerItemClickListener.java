/*
 * Turns raw touches on a RecyclerView into item taps and long presses for an OnItemClickListener.
 * A GestureDetector, fed from onInterceptTouchEvent, recognizes the gesture. A single tap is
 * reported from the intercept method itself, while a long press is reported from the detector's
 * callback. Each time, the touched child and its adapter position are found from the event
 * coordinates.
 */
package app.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    public RecyclerItemClickListener(final Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true on the finger-up
                // of a single tap, which is the signal onInterceptTouchEvent checks before firing
                // onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Looks up the child under the press point; a press over empty space, or with no
                // listener set, reports nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    // Reports a tap on a child without consuming the event.
    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // Because of short-circuiting, the detector is fed only while a child is under the finger
        // and a listener is set. The position from getChildAdapterPosition can be NO_POSITION (-1)
        // while an item is being removed.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        // Returning false lets every event continue to the RecyclerView and its children, so
        // scrolling and the children's own clicks keep working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
}
