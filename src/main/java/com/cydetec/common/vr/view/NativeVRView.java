/*
 * Shows a cube-map panorama on an OpenGL ES 2 surface and turns touch drags, pinches, flings and
 * timed steps into view angles for a SkyBoxRenderer. Settings are gathered in Builder, copied in
 * by setProperty and pushed to the renderer by refreshView, which creates and configures the
 * renderer only on its first call. Drags, flings and auto-rotation all add to the offsets mDeltaX
 * and mDeltaY, clamp the vertical one to ±45, hand both to the renderer and refresh an optional
 * DirectionCircle. Auto-rotation is a chain of posted runnables; any touch ends it, and onPause
 * and onResume stop and restart it.
 */
package com.cydetec.common.vr.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.cydetec.common.vr.panorama.DirectionCircle;
import com.cydetec.common.vr.panorama.PanoramaManager;
import com.cydetec.common.vr.view.skybox.SkyBoxRenderer;

import java.util.List;

public class NativeVRView extends GLSurfaceView {

    private static final int OPENGLES_VERSION = 2;
    private static final int DRAG = 1;    //拖拉照片模式
    private static final int SCALE = 2;    //放大缩小照片模式
    /**
     * Zero threshold for touch drags, so in autoMoveAction any nonzero movement turns the view.
     */
    private static final float MOVE_STEP = 0.0f;
    private SkyBoxRenderer mRenderer;
    private float mPreviousX;
    private float mPreviousY;
    /**
     * Accumulated horizontal offset; it is never wrapped, so resetVisual rounds it to the nearest
     * multiple of 360 rather than to zero.
     */
    public float mDeltaX;
    public float mDeltaY;

    /**
     * Per-pixel drag sensitivities; refreshView replaces these defaults with values from the
     * screen size.
     */
    private float mHorSensity = 0.03f;
    private float mVerSensity = 0.03f;
    /**
     * Multipliers applied in gyroMove, which the fling animation also calls.
     */
    private float mHorGyroSensity = 30.0f;
    private float mVerGyroSensity = 30.0f;

    private int mMode;
    private float mLengthOld;
    private Runnable mMoveRunnable;
    /**
     * Step counter of the auto-rotation chain; above zero once a chain has stepped, and read by
     * isAutoMoving and onResume.
     */
    private int mTimes;
    /**
     * Set by every touch; the next queued auto-rotation step sees it and ends the chain.
     */
    private boolean mIsInterrupted = false;
    private boolean mTouchEnable = true;

    public NativeVRView(Context context) {
        super(context);
    }

    public NativeVRView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * GL setup must come before setRenderer, and GLSurfaceView accepts setRenderer only once, so
     * it runs only while mRenderer is null; later calls, such as from Builder.build(NativeVRView),
     * only push the current settings to the existing renderer.
     */
    private void refreshView(VRViewListener vrViewListener) {
        if (mRenderer == null) {
            setEGLContextClientVersion(OPENGLES_VERSION);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // A drag across the full width turns the view by 360 / 5 = 72 units at fov scale 1; on
            // a 1080-pixel-wide screen mHorSensity is 360 / 1080 / 5 ≈ 0.067 per pixel.
            mHorSensity = 360 / (float) dm.widthPixels / 5.0f;
            mVerSensity = 360 / (float) dm.heightPixels / 5.0f;
            mRenderer = new SkyBoxRenderer(getContext());
            setRenderer(mRenderer);
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            setPreserveEGLContextOnPause(false);
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            mTouchEnable = true;
        }
        mRenderer.setOnViewListener(vrViewListener);
        mRenderer.setCubeMap(mRightCubeMap, mLeftCubeMap, mDownCubeMap, mUpCubeMap, mBackCubeMap, mFrontCubeMap);
        mRenderer.initFov(mFov);
        mRenderer.initPosition(mPosition);
        mRenderer.initQuaternion(mQuaternionX, mQuaternionY, mQuaternionZ, mQuaternionW);
        mRenderer.initLatitude(mLatitude);
        mRenderer.initLongitude(mLongitude);

        // Registration also happens in onAttachedToWindow; removal happens in
        // onDetachedFromWindow.
        PanoramaManager panoramaManager = PanoramaManager.getInstance();
        if (panoramaManager != null)
            panoramaManager.addView(this);

    }

    private String mLeftCubeMap;
    private String mRightCubeMap;
    private String mUpCubeMap;
    private String mDownCubeMap;
    private String mBackCubeMap;
    private String mFrontCubeMap;
    /**
     * The default of 80 is replaced in setProperty by the Builder's value, which is 0 when mFov
     * was never set on the Builder.
     */
    private int mFov = 80;
    private List<Double> mPosition;
    private double mQuaternionX;
    private double mQuaternionY;
    private double mQuaternionZ;
    private double mQuaternionW;
    private float mLatitude;
    private float mLongitude;

    public interface VRViewListener {
        void onLoadFinished();

        void onLoadTextureFail();

        void onRotate(String routeBackBeanStr);
    }

    /**
     * Collects panorama settings; build(Context) makes a new view and build(NativeVRView)
     * reapplies them to an existing one, both through setProperty and then refreshView so the
     * renderer receives the fresh values.
     */
    public static final class Builder {
        private String mLeftCubeMap;
        private String mRightCubeMap;
        private String mUpCubeMap;
        private String mDownCubeMap;
        private String mBackCubeMap;
        private String mFrontCubeMap;
        private int mFov;
        private List<Double> mPosition;
        private double mQuaternionX;
        private double mQuaternionY;
        private double mQuaternionZ;
        private double mQuaternionW;
        private float mLatitude;
        private float mLongitude;
        private VRViewListener mVRViewListener;
        private DirectionCircle directionCircle;

        public Builder mLeftCubeMap(String val) {
            mLeftCubeMap = val;
            return this;
        }

        public Builder mVRViewListener(VRViewListener vRViewListener) {
            mVRViewListener = vRViewListener;
            return this;
        }

        public Builder mRightCubeMap(String val) {
            mRightCubeMap = val;
            return this;
        }

        public Builder mUpCubeMap(String val) {
            mUpCubeMap = val;
            return this;
        }

        public Builder mDownCubeMap(String val) {
            mDownCubeMap = val;
            return this;
        }

        public Builder mBackCubeMap(String val) {
            mBackCubeMap = val;
            return this;
        }

        public Builder mFrontCubeMap(String val) {
            mFrontCubeMap = val;
            return this;
        }

        public Builder mFov(int val) {
            mFov = val;
            return this;
        }

        public Builder mPosition(List<Double> val) {
            mPosition = val;
            return this;
        }

        public Builder mQuaternionX(double val) {
            mQuaternionX = val;
            return this;
        }

        public Builder mQuaternionY(double val) {
            mQuaternionY = val;
            return this;
        }

        public Builder mQuaternionZ(double val) {
            mQuaternionZ = val;
            return this;
        }

        public Builder mQuaternionW(double val) {
            mQuaternionW = val;
            return this;
        }

        public Builder mLatitude(float val) {
            mLatitude = val;
            return this;
        }

        public Builder mLongitude(float val) {
            mLongitude = val;
            return this;
        }

        public Builder mDirection(DirectionCircle dirView) {
            directionCircle = dirView;
            return this;
        }

        public NativeVRView build(Context context) {
            NativeVRView view = new NativeVRView(context);
            view.setProperty(this);
            view.refreshView(mVRViewListener);
            return view;
        }

        public void build(NativeVRView vrView) {
            vrView.setProperty(this);
            vrView.refreshView(mVRViewListener);
        }
    }

    /**
     * Copies every Builder field, unset ones included, so a rebuild overwrites earlier values with
     * null or zero.
     */
    private void setProperty(Builder builder) {
        mLeftCubeMap = builder.mLeftCubeMap;
        mRightCubeMap = builder.mRightCubeMap;
        mUpCubeMap = builder.mUpCubeMap;
        mDownCubeMap = builder.mDownCubeMap;
        mBackCubeMap = builder.mBackCubeMap;
        mFrontCubeMap = builder.mFrontCubeMap;
        mFov = builder.mFov;
        mPosition = builder.mPosition;
        mQuaternionX = builder.mQuaternionX;
        mQuaternionY = builder.mQuaternionY;
        mQuaternionZ = builder.mQuaternionZ;
        mQuaternionW = builder.mQuaternionW;
        mLatitude = builder.mLatitude;
        mLongitude = builder.mLongitude;
        directionCircle = builder.directionCircle;
    }

    /**
     * Last touch point and gesture-direction flags used by dispatchTouchEvent to decide parent
     * interception; all are reset on each ACTION_DOWN.
     */
    float dx = 0;
    float dy = 0;
    boolean inHorizontalDrag = false;
    boolean inScroll = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // By default the parent may not take the gesture; it is let back in only for mostly
        // vertical movement that comes before any horizontal drag in the same gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dx = ev.getX();
                dy = ev.getY();
                inScroll = false;
                inHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                // Compares only the latest move step: from (100,100) to (103,110) the vertical 10
                // beats the horizontal 3, so it counts as vertical; ties also count as vertical.
                if (Math.abs(dy - y) >= Math.abs(dx - x)) {
                    //在上下滑动
                    if (!inHorizontalDrag) {
                        inScroll = true;
                        //让父类拦截
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    //左右滑动,让他自己处理
                    inHorizontalDrag = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                dx = x;
                dy = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent e) {
        if (!mTouchEnable) {
            return true;
        }
        // Fed first so flings are detected, with its result ignored; the touch then interrupts any
        // auto-rotation.
        gestureDetector.onTouchEvent(e);
        mIsInterrupted = true;
        float x = e.getX();
        float y = e.getY();
        switch (e.getAction() & e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // DRAG until a second finger lands; the mode then stays SCALE until the next
                // ACTION_DOWN, since the pointer-up case leaves it unchanged.
                mMode = DRAG;
                mPreviousX = x;
                mPreviousY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mMode = SCALE;
                mLengthOld = pointerDistance(e);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == DRAG) {
                    autoMoveAction(x, y, MOVE_STEP, MOVE_STEP);
                } else {
                    //计算放大倍数
                    float lengthNew = pointerDistance(e);
                    // The ratio is taken against the previous move, not the gesture start: fingers
                    // going from 200 to 220 pixels apart give 1.1, and mLengthOld then becomes
                    // 220.
                    float times = lengthNew / mLengthOld;
                    //--保护一下, 不要让缩小倍数出现负数或零这种现象.
                    if (times > 0) {
                        times = ((times - 1) / 1 + 1);
                        mRenderer.setFovScale(times);
                        updateDirectionCircle();
                        mLengthOld = lengthNew;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mRenderer != null)
                    mRenderer.onTouchUp();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }
        // True only right after a move event, so gyroMove ignores its input while a finger is
        // dragging and accepts it again after the finger lifts.
        fingerTouch = (e.getAction() & e.getActionMasked()) == MotionEvent.ACTION_MOVE;
        return true;
    }

    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            FlingAnimation flingAnimation = new FlingAnimation(NativeVRView.this, new FloatPropertyCompat<NativeVRView>("translationX") {
                float lastValue = 0;

                @Override
                public float getValue(NativeVRView object) {
                    return 0;
                }

                @Override
                public void setValue(NativeVRView object, float value) {
                    // The first frame only seeds lastValue; any later frame landing exactly on 0
                    // is treated as a seed as well.
                    if (lastValue == 0) {
                        lastValue = value;
                        return;
                    }
                    float dt = value - lastValue;
                    // A 100-unit step at fov scale 1 gives 0.1, which gyroMove multiplies by 30
                    // into 3 units of mDeltaX; zooming in shrinks the turn.
                    gyroMove(dt / 1000f / (mRenderer.getTrueFovScale()), 0f);
                    lastValue = value;
                }
            });
            // Bounding the position to ±2000 with friction 2 makes the fling slow and stop; only
            // velocityX is used, so a fling never tilts the view.
            flingAnimation.setStartVelocity(velocityX)
                    .setMinValue(-2000f)
                    .setMaxValue(2000f)
                    .setFriction(2f).start();
            return true;
        }
    });

    public void resetVisual() {
        // Targets the nearest full turn: mDeltaX 370 gives round(1.03) = 1, so it animates to 360
        // instead of unwinding to 0; both axes animate over 1000 ms, the vertical one toward 0.
        ValueAnimator animator = ValueAnimator.ofFloat(mDeltaX, Math.round(mDeltaX / 360f) * 360);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (float) animation.getAnimatedValue();
                Log.d("devuser", "curValue:" + curValue);
                mDeltaX = curValue;
                mRenderer.setDeltaX(mDeltaX);

            }
        });
        animator.start();
        ValueAnimator animatorY = ValueAnimator.ofFloat(mDeltaY, 0);
        animatorY.setDuration(1000);
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mDeltaY = (float) animation.getAnimatedValue();
                mRenderer.setDeltaY(mDeltaY);
            }
        });
        animatorY.start();
    }

    boolean fingerTouch = false;

    /**
     * Adds scaled input to the offsets, x to the horizontal and y subtracted from the vertical,
     * then clamps the vertical to ±45.
     */
    public void gyroMove(float x, float y) {
        if (mRenderer != null && !fingerTouch) {
            mDeltaX += x * mHorGyroSensity;
            mDeltaY -= y * mVerGyroSensity;
            if (mDeltaY > 45) {
                mDeltaY = 45;
            }
            if (mDeltaY < -45) {
                mDeltaY = -45;
            }
            mRenderer.setDeltaX(mDeltaX);
            mRenderer.setDeltaY(mDeltaY);
        }

        // Runs even when the input was ignored, so the circle tracks zoom changes too.
        updateDirectionCircle();
    }

    private void updateDirectionCircle() {
        if (directionCircle != null) {
            directionCircle.setDirection(mDeltaX);
            directionCircle.setFov(mRenderer.getTrueFov());
            directionCircle.invalidate();
        }
    }


    /**
     * Touch passes thresholds of 0 and auto-rotation passes -1, which every absolute value
     * exceeds; dividing by the fov scale makes a zoomed-in view turn less per pixel.
     */
    private void autoMoveAction(float x, float y, float stepX, float stepY) {
        if (mRenderer == null) {
            return;
        }
        float dx = (x - mPreviousX) / (mRenderer.getTrueFovScale());
        // Reversed order so dragging upward increases mDeltaY.
        float dy = (mPreviousY - y) / (mRenderer.getTrueFovScale());
        //--手指左右滑动(Mov_X增减).
        if (Math.abs(dx) > stepX || Math.abs(dy) > stepY) {
            mDeltaX += dx * mHorSensity;
            mDeltaY += dy * mVerSensity;
            if (mDeltaY > 45) {
                mDeltaY = 45;
            }
            if (mDeltaY < -45) {
                mDeltaY = -45;
            }
            mRenderer.setDeltaX(mDeltaX);
            mRenderer.setDeltaY(mDeltaY);
            requestRender();
            // The previous point moves only when a step is applied, so movement below the
            // threshold keeps accumulating.
            mPreviousX = x;
            mPreviousY = y;
            updateDirectionCircle();
        }

    }


    /**
     * Each step posts a runnable to the UI thread that advances mTimes, moves a virtual finger to
     * mTimes * 2 pixels so steps are 2 px apart, sleeps 15 ms and schedules the next step. Calling
     * with 0 while mTimes is 0 clears the interruption flag; otherwise an earlier touch ends the
     * new chain at its first step.
     */
    public void doAutoMove(final int times) {
        if (times == 0 && mTimes == 0) {
            mIsInterrupted = false;
        }
        mMoveRunnable = new Runnable() {
            @Override
            public void run() {
                if (mIsInterrupted) {
                    return;
                }
                mTimes = times + 1;
                float x = mTimes * 2f;
                autoMoveAction(x, 0f, -1f, -1f);
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                doAutoMove(mTimes);
            }
        };
        // mMoveRunnable holds only the latest step, which is the one stopAutoMove removes.
        NativeVRView.this.post(mMoveRunnable);
    }


    /**
     * Distance between the first two pointers, or 0 with fewer; pointers at (0,0) and (3,4) give
     * 5.
     */
    private float pointerDistance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }

        //--计算.
        float dx = event.getX() - event.getX(1);
        float dy = event.getY() - event.getY(1);
        return (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
    }

    public String getRouteBackBeanStr() {
        if (mRenderer != null)
            return mRenderer.getRouteBackBeanStr();
        else return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PanoramaManager panoramaManager = PanoramaManager.getInstance();
        if (panoramaManager != null)
            panoramaManager.addView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PanoramaManager panoramaManager = PanoramaManager.getInstance();
        if (panoramaManager != null)
            panoramaManager.removeView(this);
        if (mRenderer != null)
            mRenderer.destoryView();
        // Removes the pending auto-rotation step so the chain does not keep stepping on a detached
        // view.
        stopAutoMove();
    }

    public void stopAutoMove() {
        if (mMoveRunnable != null) {
            removeCallbacks(mMoveRunnable);
            mMoveRunnable = null;
        }
    }

    @Override
    public void onPause() {
        // stopAutoMove leaves mTimes and mIsInterrupted untouched, so after a pause isAutoMoving
        // is still true and onResume restarts the chain from mTimes.
        post(new Runnable() {
            @Override
            public void run() {
                // 还在自主旋转,而且还在正常 运行-停退出自转
                if (isAutoMoving()) {
                    stopAutoMove();
                }
            }
        });
        super.onPause();
    }

    /**
     * True once a chain has stepped and no touch has interrupted it.
     */
    private boolean isAutoMoving() {
        return !mIsInterrupted && mTimes > 0;
    }

    @Override
    public void onResume() {
        post(new Runnable() {
            @Override
            public void run() {
                // 恢复自转
                if (isAutoMoving()) {
                    doAutoMove(mTimes);
                }
            }
        });
        super.onResume();
    }

    private DirectionCircle directionCircle;

    /**
     * When false, onTouchEvent consumes events without turning or zooming, while
     * dispatchTouchEvent still manages parent interception.
     */
    public void enableTouchMove(boolean enable) {
        this.mTouchEnable = enable;
    }

}
