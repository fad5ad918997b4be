/*
 * Adds spacing around the items of a two-column RecyclerView grid and leaves the first skipCount
 * adapter positions with no offsets. Even positions get full right and half left spacing, and odd
 * positions get the reverse. Positions 1 and 2 also get top spacing.
 */
package app.live.item;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int skipCount;

    /**
     * @param spacing   间距
     * @param skipCount 需要跳开的数量
     */
    public GridSpacingDecoration(int spacing, int skipCount) {
        this.spacing = spacing;
        this.skipCount = skipCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Items whose parent.getChildAdapterPosition(view) value is below skipCount get no offsets at all.
        if (parent.getChildAdapterPosition(view) >= skipCount) {
            if (parent.getChildAdapterPosition(view) == 1 || parent.getChildAdapterPosition(view) == 2) {
                outRect.top = spacing;
            }

            // Example with spacing 20: position 4 gets right 20 and left 10, and position 5 gets
            // left 20 and right 10.
            if (parent.getChildAdapterPosition(view) % 2 == 0) {

                outRect.right = spacing;
                outRect.left = spacing / 2;

            } else {
                outRect.left = spacing;
                outRect.right = spacing / 2;
            }
        }
    }
}
