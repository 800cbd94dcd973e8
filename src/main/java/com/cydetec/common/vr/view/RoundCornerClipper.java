package com.cydetec.common.vr.view;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;

import com.cydetec.common.vr.util.Version;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Paints the area outside a rounded rectangle of the view's size in a solid color, so the view's
 * corners look rounded.
 */
public class RoundCornerClipper {
    public static final int TOP_LEFT = 1;
    public static final int TOP_RIGHT = 2;
    public static final int BOTTOM_LEFT = 4;
    public static final int BOTTOM_RIGHT = 8;
    public static final int ALL = TOP_LEFT | TOP_RIGHT | BOTTOM_LEFT | BOTTOM_RIGHT;

    private final Path mClipPath = new Path();
    private final RectF mClipBoundsRectF = new RectF();
    /**
     * Four x,y radius pairs passed to Path.addRoundRect. All zeros gives square corners.
     */
    private final float[] mRadiusArray = new float[8];

    @ColorInt
    private int mRoundCornerColor = 0;

    public RoundCornerClipper(View view) {
        disableViewHardwareAccelerateIfNecessary(view);
    }

    /**
     * Util method to check whether a flag set contains testedFlag
     *
     * @param flagSet    to be retrieved
     * @param testedFlag to test
     * @return true if flagSet contains testedFlag, false otherwise
     */
    private static boolean hasFlag(int flagSet, int testedFlag) {
        // Every bit of testedFlag must be present, e.g. hasFlag(ALL, TOP_LEFT) is true but
        // hasFlag(TOP_LEFT, ALL) is false.
        return (flagSet & testedFlag) == testedFlag;
    }

    /**
     * Switches the view to a software layer below sdk version 19.
     */
    private void disableViewHardwareAccelerateIfNecessary(View view) {
        if (Version.lessThan(Version.V19_44)) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * should be called inside onSizeChanged callback of view
     */
    public void onSizeChanged(int w, int h) {
        // The bounds start at 0,0 in the view's own coordinates, and the path is rebuilt so the
        // current radii apply to the new size.
        mClipBoundsRectF.set(0, 0, w, h);
        updateClipPath();
    }

    private void updateClipPath() {
        // rewind drops the previous shape, so resizes never stack rounded rects in one path.
        mClipPath.rewind();

        mClipPath.addRoundRect(mClipBoundsRectF, mRadiusArray, Path.Direction.CW);
    }

    public void drawCorner(Canvas canvas) {
        // save and restore keep the corner clip from affecting drawing done after this call.
        canvas.save();
        // DIFFERENCE keeps only what lies outside the rounded rect, so just the corners get
        // painted.
        canvas.clipPath(mClipPath, Region.Op.DIFFERENCE);
        // SRC replaces the corner pixels with the color and its alpha. The default 0 makes them
        // transparent.
        canvas.drawColor(mRoundCornerColor, PorterDuff.Mode.SRC);
        canvas.restore();
    }

    public void setRoundCornerColor(@ColorInt int roundCornerColor) {
        this.mRoundCornerColor = roundCornerColor;
    }

    public void setRadius(float radius, @CORNER int cornerFlags) {
        setRadius(radius, radius, cornerFlags);
    }

    /**
     * Only corners named in cornerFlags change. Setting TOP_LEFT | TOP_RIGHT to 8 rounds the top
     * two corners and leaves the others as they were.
     */
    public void setRadius(float x, float y, @CORNER int cornerFlags) {
        if (hasFlag(cornerFlags, TOP_LEFT)) {
            mRadiusArray[0] = x;
            mRadiusArray[1] = y;
        }
        if (hasFlag(cornerFlags, TOP_RIGHT)) {
            mRadiusArray[2] = x;
            mRadiusArray[3] = y;
        }
        if (hasFlag(cornerFlags, BOTTOM_LEFT)) {
            mRadiusArray[4] = x;
            mRadiusArray[5] = y;
        }
        if (hasFlag(cornerFlags, BOTTOM_RIGHT)) {
            mRadiusArray[6] = x;
            mRadiusArray[7] = y;
        }

        // Flags holding no corner bit leave the array unchanged, so the path is not rebuilt.
        if ((cornerFlags & ALL) > 0) {
            updateClipPath();
        }
    }

    /**
     * Set radius for all corners.
     *
     * @param topLeftRadius radius for top left corner
     * @param topRightRadius radius for top right corner
     * @param bottomLeftRadius radius for bottom left corner
     * @param bottomRightRadius radius for bottom right corner
     */
    public void setRadius(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        // Each corner gets equal x and y radii.
        mRadiusArray[0] = topLeftRadius;
        mRadiusArray[1] = topLeftRadius;
        mRadiusArray[2] = topRightRadius;
        mRadiusArray[3] = topRightRadius;
        mRadiusArray[4] = bottomLeftRadius;
        mRadiusArray[5] = bottomLeftRadius;
        mRadiusArray[6] = bottomRightRadius;
        mRadiusArray[7] = bottomRightRadius;
        updateClipPath();
    }

    @IntDef(flag = true, value = {
            TOP_LEFT,
            TOP_RIGHT,
            BOTTOM_LEFT,
            BOTTOM_RIGHT,
            ALL
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CORNER {
    }

}
