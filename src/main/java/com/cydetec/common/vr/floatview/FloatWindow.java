/*
 * Shows a rounded card as a system overlay window that the user can drag and that snaps to the
 * left or right edge on release. A caller builds it with from, sets a fixed-size child with
 * contentView and calls show, which adds it to the WindowManager; dismiss removes it. Taps reach
 * the child until a move of more than 4 pixels, after which the window takes the gesture and drags
 * itself.
 */
package com.cydetec.common.vr.floatview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.calroto.vr.R;

/**
 * 小窗口 独立独立前最基本的VIEW 层级
 */
class FloatWindow extends CardView {

    private static final String TAG = FloatWindow.class.getSimpleName();

    // contentView
    private View mContentView;
    //屏幕的宽高
    private int screenW;
    private int screenH;
    //小窗在屏幕上的X坐标
    private int screenX;
    WindowManager mWindowManager;

    private int mWidth;
    private int mHeight;

    // 首次吸附时， 有600毫秒的移动动画
    private boolean firstAdsorb = true;

    private FloatWindow(Context context) {
        super(context);
        init();
    }

    private void init() {
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final float roundRadius = getContext().getResources().getDimension(R.dimen.vr_small_window_radius);
        setRadius(roundRadius);
    }

    public static FloatWindow from(@NonNull Context context) {
        return new FloatWindow(context);
    }

    public FloatWindow contentView(@NonNull View view, int width, int height) {
        this.mContentView = view;
        this.mHeight = height;
        this.mWidth = width;
        addView(view, width, height);
        return this;
    }

    public FloatWindow show() {
        // Screen size is reread here and on each touch-down, so a rotation is picked up.
        updateScreenWH(mWindowManager);
        mWindowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //宽高自适应内容
        mWindowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        mWindowParams.format = PixelFormat.TRANSPARENT;
        // x and y are kept within plus or minus (half screen minus half window), a range centred
        // on zero. The start x is the right end of that range: screenW 1080 and mWidth 300 give
        // 540 - 150 = 390, and y stays 0.
        mWindowParams.x = screenW / 2 - mWidth / 2;
        mWindowManager.addView(this, mWindowParams);
        return this;
    }

    public void dismiss() {
        mWindowManager.removeView(this);
    }

    //随时更新屏幕的宽高
    private void updateScreenWH(WindowManager mWindowManager) {
        screenW = mWindowManager.getDefaultDisplay().getWidth();
        screenH = mWindowManager.getDefaultDisplay().getHeight();
    }

    //记录手指移动的位置的坐标
    float dx1;
    float dy1;
    //记录拖动时手指的坐标
    float dx;
    float dy;

    /**
     * The baselines are set on DOWN because, when the child consumes DOWN, onTouchEvent never sees
     * it and would have no start point. On MOVE, a change of more than 4 pixels on either axis
     * since the previous event returns true. That takes the gesture from the child, so a drag does
     * not count as a click.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dx1 = event.getRawX();
                dy1 = event.getRawY();
                dx = event.getRawX();
                dy = event.getRawY();
                updateScreenWH(mWindowManager);
                break;

            case MotionEvent.ACTION_MOVE:
                dx1 = event.getRawX() - dx1;
                dy1 = event.getRawY() - dy1;
                if (Math.abs(dx1) > 4 || Math.abs(dy1) > 4) {
                    dx1 = event.getRawX();
                    dy1 = event.getRawY();
                    return true;
                }
                dx1 = event.getRawX();
                dy1 = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // 拦截了Move 就不拦截UP
                break;
        }
        return false;
    }

    /**
     * Each MOVE applies the change since the previous event and then resets the baseline, so
     * changes of 3 pixels or less are dropped, not summed. Each axis is clamped on its own: a
     * target out of range leaves that axis unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dx = event.getRawX();
                dy = event.getRawY();
                updateScreenWH(mWindowManager);
                break;

            case MotionEvent.ACTION_MOVE:
                dx = event.getRawX() - dx;
                dy = event.getRawY() - dy;
                if (Math.abs(dx) > 3 || Math.abs(dy) > 3) {
                    // 设置移动的距离
                    float aimX = mWindowParams.x + dx;
                    float aimY = mWindowParams.y + dy;
                    if (Math.abs(aimX) <= (screenW / 2 - mWidth / 2)) {
                        mWindowParams.x = (int) aimX;
                    }
                    if (Math.abs(aimY) <= (screenH / 2 - mHeight / 2)) {
                        mWindowParams.y = (int) aimY;
                    }
                    mWindowManager.updateViewLayout(this, mWindowParams);//刷新
                }
                dx = event.getRawX();
                dy = event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                // 抬起时自动吸附
                adsorb();
                break;
        }
        return super.onTouchEvent(event);
    }

    //布局参数
    private WindowManager.LayoutParams mWindowParams;

    //自动吸附 自动左右吸附
    private void adsorb() {
        // With screenW 1080 and mWidth 300, x = -10 snaps to -390 and x = 0 snaps to 390.
        // ObjectAnimator drives the screenX property through setScreenX and takes its start from
        // getScreenX, since only the end value is given. The first snap lasts 600 ms, later ones
        // 200 ms.
        final int aimValue;
        if (mWindowParams.x < 0) {
            aimValue = -(screenW / 2 - mWidth / 2);
        } else {
            aimValue = (screenW / 2 - mWidth / 2);
        }
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "screenX", aimValue);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(firstAdsorb ? 600 : 200);
        animator.start();
        firstAdsorb = false;
    }

    public int getScreenX() {
        screenX = mWindowParams.x;
        return screenX;
    }

    public void setScreenX(int screenX) {
        try {
            // Frames arriving after dismiss are skipped, since updateViewLayout needs an attached
            // view. Other failures are printed and the frame is dropped.
            if (isAttachedToWindow()) {
                this.screenX = screenX;
                mWindowParams.x = this.screenX;
                mWindowManager.updateViewLayout(this, mWindowParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
