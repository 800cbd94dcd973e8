/*
 * Draws a circular progress ring around a centred logo. setProgress clamps and stores a percentage
 * and invalidates the view. onDraw paints a translucent full track, then a white arc from the top
 * whose sweep follows that percentage. The view starts GONE. show and dismiss toggle its
 * visibility, and Glide loads or clears the logo.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 圆形加载进度：圆环显示进度，中间显示 logo
 */
public class CircleLoadingGroup extends AbstractLoadingGroup {
    private static final int LOGO_SIZE_DP = 36;
    private static final int RING_WIDTH_DP = 3;

    private final ImageView mLogo;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;

    public CircleLoadingGroup(Context context) {
        this(context, null);
    }

    public CircleLoadingGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default, so without this the ring would never be painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        float ringWidth = RING_WIDTH_DP * density;
        // At density 2.0 the ring is 6 px wide and the padding is 12 px per side. The padding
        // narrows the area the centred logo is laid out in, while onDraw insets the ring by the
        // stroke width instead.
        int padding = (int) (ringWidth * 2);
        setPadding(padding, padding, padding, padding);

        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(ringWidth);
        mTrackPaint.setColor(0x66ffffff);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(ringWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(0xffffffff);

        mLogo = new ImageView(context);
        int logoSize = (int) (LOGO_SIZE_DP * density);
        addView(mLogo, new LayoutParams(logoSize, logoSize, Gravity.CENTER));
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mTrackPaint.getStrokeWidth();
        // A stroke is centred on its path, so insetting by the full stroke width leaves half a
        // stroke of space at each edge. With a 6 px stroke, the ring's outer edge sits 3 px inside
        // the view.
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mRect, 0, 360, false, mTrackPaint);
        // -90 degrees starts the arc at 12 o'clock. Progress 25 gives a sweep of 90 degrees, a
        // quarter turn clockwise.
        canvas.drawArc(mRect, -90, 360 * mProgress / 100f, false, mProgressPaint);
    }

    @Override
    public void show(boolean hideLoading) {
        setVisibility(hideLoading ? GONE : VISIBLE);
    }

    @Override
    public void setProgress(float progress) {
        // Out-of-range input is clamped: 150 draws as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    public void initLogoWithUrl(String url) {
        Glide.with(getContext()).load(url).apply(RequestOptions.circleCropTransform()).into(mLogo);
    }

    @Override
    public void dismiss() {
        setVisibility(GONE);
    }

    @Override
    public void release() {
        // Clearing through Glide cancels any pending load into mLogo before its drawable is
        // removed.
        Glide.with(getContext()).clear(mLogo);
        mLogo.setImageDrawable(null);
    }
}
