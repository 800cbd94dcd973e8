/*
 * Share list that reports the screen shape after each layout that changes its bounds, and in
 * landscape slides itself on attach and on exit. Orientation comes from the view two levels up
 * rather than from the list, so the list needs a grandparent that is a View.
 */
package com.calroto.android.vrsdk;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetec.common.vr.base.VrBase;

class ShareRecyclerView extends RecyclerView {

    public ShareRecyclerView(@NonNull Context context) {
        super(context);
    }

    public ShareRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    interface OnLayoutListener {
        void onLayout(boolean isLandOrientation);
    }

    private OnLayoutListener mOnLayoutListener;

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        mOnLayoutListener = onLayoutListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The grandparent's size decides orientation, and wider than tall means landscape. The
        // listener only hears layouts where this view's own bounds changed.
        int pHeight = ((View) getParent().getParent()).getHeight();
        int pWidth = ((View) getParent().getParent()).getWidth();
        if (changed && mOnLayoutListener != null) {
            mOnLayoutListener.onLayout(pWidth > pHeight);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Given one target value, the animator runs from the current translationY to -40 px over
        // 400 ms.
        if (VrBase.isLandOrientation()) {
            ObjectAnimator.ofFloat(this, "translationY", -40f)
                    .setDuration(400).start();
        }
    }

    /**
     * In landscape, moves the list to translationY 40 over 400 ms. SharePopwindow calls this from
     * dismiss alongside its 500 ms fade.
     */
    public void onExitAnim() {
        if (VrBase.isLandOrientation()) {
            ObjectAnimator.ofFloat(this, "translationY", 40f)
                    .setDuration(400)
                    .start();
        }
    }
}
