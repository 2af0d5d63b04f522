// Stand-in for AndroidX RecyclerView's LinearLayoutManager (androidx.recyclerview.widget).
// The library is not available here; this stand-in places every row of the adapter, in
// order, in the RecyclerView's vertical list.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    final Context context;

    public LinearLayoutManager(Context context) {
        this.context = context;
    }

    // Overridable hook kept for subclasses; the stand-in runs no item animations, so the
    // answer changes nothing.
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    // Takes the rows off, then creates or reuses, binds and places one row per position.
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        LinearLayout rows = recycler.rows();
        recycler.scrapAll();
        int count = state.getItemCount();
        for (int position = 0; position < count; position++) {
            View row = recycler.getViewForPosition(position);
            rows.addView(row);
        }
    }
}
