/*
 * Image view that shifts its CENTER_CROP picture as the phone rotates. Gyroscope readings arrive
 * while the view is attached and are integrated into two angles clamped to plus or minus
 * MAX_ANGLE. Each redraw turns those angles into pixel offsets within the part of the image that
 * overflows the view, and getOffsetX and getOffsetY return the offsets from the last draw.
 */
package com.calroto.android.vrsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 随陀螺仪平移的封面图：图片按 CENTER_CROP 铺满，手机转动时在超出的范围内平移。
 * 打开 vr 时当前偏移量随 intent 传给过渡动画（RsVrSdk.prepareIntent）。
 */
public class GyroscopeImageView extends ImageView implements SensorEventListener {

    /** 转过该角度（弧度）时图片移到边缘 */
    private static final double MAX_ANGLE = Math.PI / 6;

    private SensorManager mSensorManager;
    /**
     * Timestamp in nanoseconds of the previous sensor event; 0 means there is none, so the next
     * event only starts the timing.
     */
    private long mLastTimestamp;
    private double mAngleX;
    private double mAngleY;
    /**
     * Offsets are recomputed only in onDraw, so they lag until the view is next drawn.
     */
    private float mOffsetX;
    private float mOffsetY;

    public GyroscopeImageView(Context context) {
        this(context, null);
    }

    public GyroscopeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Sensor gyroscope = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // Without a gyroscope no events arrive, the angles stay 0 and the image stays centered.
        if (gyroscope != null) {
            mSensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        // Resetting the timestamp keeps the first event after reattaching from integrating over
        // the whole detached time.
        mLastTimestamp = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mLastTimestamp != 0) {
            // Gyroscope values are angular speeds in radians per second and timestamps are
            // nanoseconds, so for example 0.5 rad/s over a 20 ms gap adds 0.01 rad.
            double dt = (event.timestamp - mLastTimestamp) * 1.0e-9;
            // 绕 y 轴转动左右平移，绕 x 轴转动上下平移
            mAngleX = clamp(mAngleX + event.values[1] * dt);
            mAngleY = clamp(mAngleY + event.values[0] * dt);
            invalidate();
        }
        mLastTimestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && width > 0 && height > 0) {
            // CENTER_CROP scale: a 1000x1000 image in a 1080x1920 view gives max(1.08, 1.92) =
            // 1.92, so it is drawn at 1920x1920.
            float scale = Math.max((float) width / drawable.getIntrinsicWidth(),
                    (float) height / drawable.getIntrinsicHeight());
            // Half the overflow per axis: (1920 - 1080) / 2 = 420 px horizontally and 0 vertically
            // in that example, so a turn of MAX_ANGLE / 2 moves the image 210 px.
            float maxOffsetX = (drawable.getIntrinsicWidth() * scale - width) / 2;
            float maxOffsetY = (drawable.getIntrinsicHeight() * scale - height) / 2;
            mOffsetX = (float) (maxOffsetX * mAngleX / MAX_ANGLE);
            mOffsetY = (float) (maxOffsetY * mAngleY / MAX_ANGLE);
        } else {
            mOffsetX = 0;
            mOffsetY = 0;
        }
        // save and restore keep the translation from affecting anything drawn after the image.
        canvas.save();
        canvas.translate(mOffsetX, mOffsetY);
        super.onDraw(canvas);
        canvas.restore();
    }

    private static double clamp(double angle) {
        return Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, angle));
    }
}
