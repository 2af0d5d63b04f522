// Stand-in for AndroidX RecyclerView's ItemTouchHelper (androidx.recyclerview.widget).
// The library is not available here. This stand-in only drags rows started with H(): while
// dragging, moving the finger over another row asks the callback to move the dragged row
// there (onMove), and lifting the finger ends the drag (clearView). It does no swiping, no
// long-press drags and no drag animation.
package androidx.recyclerview.widget;

import android.view.MotionEvent;

public class ItemTouchHelper {
    public static final int UP = 1;
    public static final int DOWN = 1 << 1;

    final Callback callback;
    RecyclerView recyclerView;
    RecyclerView.ViewHolder dragged;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null && this.recyclerView.itemTouchHelper == this) {
            this.recyclerView.itemTouchHelper = null;
        }
        dragged = null;
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.itemTouchHelper = this;
        }
    }

    // Starts dragging the row of this holder, if the callback allows dragging it.
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        if (recyclerView == null || viewHolder == null || viewHolder.owner != recyclerView) {
            return;
        }
        if (dragFlags(viewHolder) == 0) {
            return;
        }
        dragged = viewHolder;
    }

    int dragFlags(RecyclerView.ViewHolder viewHolder) {
        return (callback.getMovementFlags(recyclerView, viewHolder) >> Callback.DRAG_SHIFT) & Callback.FLAG_MASK;
    }

    // Handles a touch event of the RecyclerView while a row is dragged; false when no row is.
    boolean onDragEvent(MotionEvent ev) {
        if (dragged == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveOver(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                RecyclerView.ViewHolder holder = dragged;
                dragged = null;
                callback.clearView(recyclerView, holder);
                break;
            default:
                break;
        }
        return true;
    }

    void moveOver(float y) {
        int from = dragged.getAdapterPosition();
        int to = recyclerView.rowAtY(y);
        if (from < 0 || to < 0 || from == to) {
            return;
        }
        int flags = dragFlags(dragged);
        if ((to < from && (flags & UP) == 0) || (to > from && (flags & DOWN) == 0)) {
            return;
        }
        RecyclerView.ViewHolder target = recyclerView.holderAt(to);
        if (target != null) {
            callback.onMove(recyclerView, dragged, target);
        }
    }

    public abstract static class Callback {
        static final int DRAG_SHIFT = 16;
        static final int FLAG_MASK = 0xFFFF;

        // Packs the directions a row may be dragged and swiped in.
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return ((dragFlags & FLAG_MASK) << DRAG_SHIFT) | (swipeFlags & FLAG_MASK);
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        // The stand-in starts no drag on a long press, whatever this answers.
        public boolean isLongPressDragEnabled() {
            return true;
        }

        // The stand-in does no swiping, whatever this answers.
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        // Called when a drag ends.
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        }
    }
}
