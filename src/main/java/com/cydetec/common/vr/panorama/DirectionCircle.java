/*
 * Custom View that draws a direction indicator: a translucent disc with a lighter pie wedge
 * showing where the panorama view points. setDirection and setFov store degrees and trigger a
 * redraw. onDraw fits the largest centred square inside the padding and draws both shapes in it.
 */
package com.cydetec.common.vr.panorama;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 全景方向指示：圆形底盘上画出当前朝向、张角为视场角的扇形
 */
public class DirectionCircle extends View {
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    // 水平朝向，单位度，0 为正上方，顺时针增加
    private float mDirection;
    // 视场角，单位度
    private float mFov = 80;

    public DirectionCircle(Context context) {
        this(context, null);
    }

    public DirectionCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setColor(0x66000000);
        mSectorPaint.setColor(0xccffffff);
    }

    public void setDirection(float direction) {
        mDirection = direction;
        invalidate();
    }

    public void setFov(float fov) {
        mFov = fov;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The diameter is the smaller padded side. For example, a 200x120 view without padding
        // gives size 120, left 40 and top 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mRect.set(left, top, left + size, top + size);
        // With direction 0 and fov 80, the wedge spans canvas angles -130 to -50, centred straight
        // up.
        canvas.drawOval(mRect, mCirclePaint);
        // 画布 0 度在右侧，减 90 度使 0 朝上
        canvas.drawArc(mRect, mDirection - 90 - mFov / 2, mFov, true, mSectorPaint);
    }
}
