/*
 * An ImageView that plays a frame animation from a styleable drawable, vr_loading by default,
 * optionally outlined by a circle. startLoading loads the drawable once, fits it to the view on
 * the first layout through the image matrix, and posts a handler message that restarts the
 * animation. In repeat mode the handler reposts itself every 3160 ms until stopLoading clears the
 * queue.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calroto.vr.R;

public class VrLoadingView extends ImageView {

    private AnimationDrawable mAnimationDrawable;
    private Handler mHandler;
    private boolean mRepeatable;
    final private int mLoadingDrawableId;
    private Paint mPaint;
    private boolean mShowCircle;
    private RectF mRectF;

    public VrLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VrLoadingView);
        mRepeatable = a.getBoolean(R.styleable.VrLoadingView_repeat, false);
        mShowCircle = a.getBoolean(R.styleable.VrLoadingView_showcircle, true);
        mLoadingDrawableId = a.getResourceId(R.styleable.VrLoadingView_src, R.drawable.vr_loading);
        a.recycle();

        // MATRIX scale type makes the view draw with the matrix set in the layout listener.
        setScaleType(ImageView.ScaleType.MATRIX);

        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Stopping first makes start replay from the first frame; AnimationDrawable
                // ignores start while it is already running.
                mAnimationDrawable.stop();
                mAnimationDrawable.start();
                if (mRepeatable) {
                    mHandler.sendEmptyMessageDelayed(0, 3160);
                }
            }
        };

        mPaint = new Paint();
        mPaint.setColor(0xccffffff);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowCircle && mRectF != null) {
            canvas.drawArc(mRectF, 0, 360, false, mPaint);
        }
    }

    public void startLoading() {
        if (null == mAnimationDrawable) {
            // Created only on the first call, so later calls just post another restart; the cast
            // requires the resource to be an animation-list.
            mAnimationDrawable = (AnimationDrawable) getResources().getDrawable(mLoadingDrawableId);
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only the height is read, so the drawable is treated as square: a 100px
                    // drawable in a 50px view gets scale 0.5, is moved by -50,-50 to center it on
                    // the origin, scaled, then moved to 25,25.
                    int drawableSize = mAnimationDrawable.getIntrinsicHeight();
                    int size =bottom - top;
                    float scale = 1f * size / drawableSize;

                    Matrix matrix = new Matrix();
                    matrix.postTranslate(-drawableSize / 2, -drawableSize / 2);
                    matrix.postScale(scale, scale);
                    matrix.postTranslate( size / 2,  size / 2);

                    setImageMatrix(matrix);

                    // Runs once, so the matrix and circle bounds stay fixed at the first layout's
                    // size.
                    removeOnLayoutChangeListener(this);

                    // Inset by 1px so the 2px stroke stays inside the view.
                    mRectF = new RectF(1, 1, size - 1, size - 1);
                }
            });
            setImageDrawable(mAnimationDrawable);
        }

        mHandler.sendEmptyMessageDelayed(0, 0);
    }

    public void stopLoading() {
        // Removes pending restarts only; a run already started is not stopped.
        mHandler.removeCallbacksAndMessages(null);
    }

}
