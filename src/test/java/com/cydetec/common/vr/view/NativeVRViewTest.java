/*
 * Checks how NativeVRView turns touch input into view angles. A one-finger drag moves the
 * longitude and a two-finger spread narrows the field of view. Lifting the finger reports the
 * state as JSON through VRViewListener.onRotate. The view starts at fov 80, longitude 1 and
 * latitude 0, and its current state is read with getRouteBackBeanStr.
 */
package com.cydetec.common.vr.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeVRViewTest {

    /**
     * Holds the last string passed to onRotate. It is an array so the anonymous listener can
     * assign to it.
     */
    private final String[] rotated = new String[1];

    /** 单指拖动改经度（弧度），双指张开缩小 fov，抬起时把视角报给 onRotate */
    @Test
    public void dragAndPinchReachTheRenderer() {
        NativeVRView view = new NativeVRView.Builder().mFov(80).mLongitude(1f).mLatitude(0f)
                .mVRViewListener(new NativeVRView.VRViewListener() {
                    @Override
                    public void onLoadFinished() {
                    }

                    @Override
                    public void onLoadTextureFail() {
                    }

                    @Override
                    public void onRotate(String routeBackBeanStr) {
                        rotated[0] = routeBackBeanStr;
                    }
                }).build(RuntimeEnvironment.getApplication());
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 100));
        int width = view.getResources().getDisplayMetrics().widthPixels;
        JsonObject state = new Gson().fromJson(view.getRouteBackBeanStr(), JsonObject.class);
        // A 100 px drag becomes 100 * 360 / width / 5 degrees, converted to radians and added to
        // 1. For a 320 px wide display that is 22.5 degrees, giving 1 + 0.3927 ≈ 1.3927.
        assertEquals(1 + Math.toRadians(100 * 360f / width / 5f), state.get("longitude").getAsDouble(), 1e-5);
        assertEquals(0, state.get("latitude").getAsDouble(), 1e-6);
        assertEquals(80, state.get("fov").getAsDouble(), 1e-6);

        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        // The second pointer goes down with pointer index 1 encoded in the action bits; props
        // gives it id 1.
        view.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 100));
        view.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, props, 200));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 200, 100));
        state = new Gson().fromJson(rotated[0], JsonObject.class);
        // The finger spread doubles from 100 to 200 px, and the test expects fov to halve from 80
        // to 40.
        assertEquals(40, state.get("fov").getAsDouble(), 1e-6);
        // The reported string must equal the view's current state after the gesture.
        assertEquals(view.getRouteBackBeanStr(), rotated[0]);
    }

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /**
     * Both fingers sit on y = 100, with the second finger distance pixels to the right of the
     * first at x = 100.
     */
    private static MotionEvent pinch(int action, MotionEvent.PointerProperties[] props, float distance) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        a.x = 100;
        a.y = 100;
        b.x = 100 + distance;
        b.y = 100;
        // The trailing arguments are meta state 0, button state 0, x and y precision 1, then
        // device id, edge flags, source and flags, all 0.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, props,
                new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
