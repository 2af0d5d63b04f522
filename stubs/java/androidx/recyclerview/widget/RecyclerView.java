// Stand-in for AndroidX RecyclerView (androidx.recyclerview.widget.RecyclerView).
// The library is not available here; this stand-in is a ScrollView holding a vertical
// LinearLayout of rows. The LayoutManager's onLayoutChildren creates, binds and places the
// rows whenever the adapter, the layout manager or the data change. Rows are not recycled
// while scrolling: every row of the adapter is a child view.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

public class RecyclerView extends ScrollView {
    // The rows, in adapter order.
    final LinearLayout rows;
    final Recycler recycler = new Recycler(this);
    final State state = new State(this);
    // Every holder made for the current adapter, by its item view.
    final Map<View, ViewHolder> holders = new IdentityHashMap<>();
    Adapter adapter;
    LayoutManager layoutManager;
    ItemAnimator itemAnimator;
    ItemTouchHelper itemTouchHelper;
    boolean hasFixedSize;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    // The stand-in runs no item animations; the animator is only kept.
    public void setItemAnimator(ItemAnimator animator) {
        this.itemAnimator = animator;
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layoutManager = layout;
        layoutRows();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null && this.adapter.recyclerView == this) {
            this.adapter.recyclerView = null;
        }
        rows.removeAllViews();
        for (ViewHolder holder : holders.values()) {
            holder.boundPosition = -1;
        }
        recycler.scrap.clear();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        layoutRows();
    }

    // Stops any scroll in progress (a fling).
    public void stopScroll() {
        smoothScrollBy(0, 0);
    }

    // Lets the layout manager build the rows again from the adapter.
    void layoutRows() {
        if (adapter == null) {
            recycler.scrapAll();
            return;
        }
        if (layoutManager != null) {
            layoutManager.onLayoutChildren(recycler, state);
        }
    }

    // Moves a row view; the holders keep their views, so their positions follow.
    void moveRow(int fromPosition, int toPosition) {
        if (fromPosition == toPosition || fromPosition < 0 || toPosition < 0
                || fromPosition >= rows.getChildCount() || toPosition >= rows.getChildCount()) {
            return;
        }
        View row = rows.getChildAt(fromPosition);
        rows.removeViewAt(fromPosition);
        rows.addView(row, toPosition);
    }

    ViewHolder holderAt(int position) {
        if (position < 0 || position >= rows.getChildCount()) {
            return null;
        }
        return holders.get(rows.getChildAt(position));
    }

    // Row index under a y coordinate of this view, or -1.
    int rowAtY(float y) {
        float contentY = y + getScrollY() - rows.getTop();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            if (contentY >= child.getTop() && contentY < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (itemTouchHelper != null && itemTouchHelper.onDragEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.layoutRows();
            }
        }

        public void notifyItemMoved(int fromPosition, int toPosition) {
            if (recyclerView != null) {
                recyclerView.moveRow(fromPosition, toPosition);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        RecyclerView owner;
        // The position being bound while the view is not yet placed among the rows.
        int boundPosition = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        // The index of this holder's row among the rows, or -1 when the row is not shown.
        public final int getAdapterPosition() {
            if (owner != null && itemView.getParent() == owner.rows) {
                return owner.rows.indexOfChild(itemView);
            }
            return boundPosition;
        }
    }

    // Hands out row views for positions, reusing the holders of rows taken off.
    public static final class Recycler {
        final RecyclerView recyclerView;
        final ArrayList<ViewHolder> scrap = new ArrayList<>();

        Recycler(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        LinearLayout rows() {
            return recyclerView.rows;
        }

        // Takes every row off; their holders wait to be reused.
        void scrapAll() {
            LinearLayout rows = recyclerView.rows;
            for (int i = 0; i < rows.getChildCount(); i++) {
                ViewHolder holder = recyclerView.holders.get(rows.getChildAt(i));
                if (holder != null) {
                    holder.boundPosition = -1;
                    scrap.add(holder);
                }
            }
            rows.removeAllViews();
        }

        @SuppressWarnings("unchecked")
        View getViewForPosition(int position) {
            ViewHolder holder;
            if (scrap.isEmpty()) {
                holder = recyclerView.adapter.onCreateViewHolder(recyclerView, 0);
                holder.owner = recyclerView;
                recyclerView.holders.put(holder.itemView, holder);
            } else {
                holder = scrap.remove(scrap.size() - 1);
            }
            holder.boundPosition = position;
            recyclerView.adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public static final class State {
        final RecyclerView recyclerView;

        State(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        int getItemCount() {
            return recyclerView.adapter == null ? 0 : recyclerView.adapter.getItemCount();
        }
    }

    public abstract static class LayoutManager {
        public abstract void onLayoutChildren(Recycler recycler, State state);
    }

    public abstract static class ItemAnimator {
    }
}
