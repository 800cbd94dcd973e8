/*
 * Grid spacing for the share list: every item gets the left, right and bottom insets, and only the
 * first spanCount adapter positions also get the top inset.
 */
package com.calroto.android.vrsdk;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分享网格的间距：每项左右下留白，第一行另加顶部留白
 */
class ShareItemDecoration extends RecyclerView.ItemDecoration {

    private final Rect mSpace;
    private final int mSpanCount;

    ShareItemDecoration(Rect space, int spanCount) {
        mSpace = space;
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = mSpace.left;
        outRect.right = mSpace.right;
        outRect.bottom = mSpace.bottom;
        // With spanCount 4, positions 0 to 3 get the top inset; a view with no adapter position,
        // reported as -1, gets none.
        outRect.top = position >= 0 && position < mSpanCount ? mSpace.top : 0;
    }
}
