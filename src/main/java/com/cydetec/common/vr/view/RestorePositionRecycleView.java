/*
 * Snapshots the adapter position and top offset of the first laid-out child on every scroll event,
 * hands out the latest snapshot, and scrolls a LinearLayoutManager back to a given snapshot.
 */
package com.cydetec.common.vr.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecycleView 还原位置
 */
@SuppressLint("NewApi")
public class RestorePositionRecycleView extends RecyclerView implements View.OnScrollChangeListener {

    /**
     * Null until a scroll event finds a child; each such event replaces it with a new object, so a
     * snapshot returned earlier is not changed by later scrolling.
     */
    private RecycleViewPosition mPosition;

    public RestorePositionRecycleView(Context context) {
        super(context);
        configRestorePosition();
    }


    public RestorePositionRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        configRestorePosition();
    }

    public RecycleViewPosition getPosition() {
        return mPosition;
    }

    public RestorePositionRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configRestorePosition();
    }


    private void configRestorePosition() {
        setOnScrollChangeListener(this);
    }


    /**
     * Ignores the scroll arguments and reads the layout instead; for item 12 scrolled 40px past
     * the top, getTop is -40, stored as (12, -40).
     */
    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        //获取可视的第一个view
        View topView = getLayoutManager().getChildAt(0);
        if (topView == null) {
            return;
        }
        mPosition = new RecycleViewPosition();
        mPosition.setLastOffset(topView.getTop());
        mPosition.setLastPosition(getLayoutManager().getPosition(topView));

    }

    public void restorePosition(RecycleViewPosition position) {
        // A null snapshot or a missing layout manager makes this a no-op; a manager that is not a
        // LinearLayoutManager fails the cast.
        if (getLayoutManager() != null && position != null) {
            ((LinearLayoutManager)getLayoutManager())
                    .scrollToPositionWithOffset(position.getLastPosition(), position.getLastOffset());
        }
    }
}
