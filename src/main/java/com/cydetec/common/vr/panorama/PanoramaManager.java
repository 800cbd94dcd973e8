/*
 * Keeps a single process-wide object that feeds gyroscope readings to panorama views, but only to
 * views whose hosting Activity is currently registered. Views are kept in a map whose Boolean flag
 * records whether their Activity is in the registered list. register and unregister, which the
 * existing comments tie to onResume and onPause, flip those flags and start or stop one shared
 * gyroscope listener; the listener is dropped only when no Activity remains registered. Each
 * sensor event becomes an angle delta, computed from the time since the previous event, and is
 * pushed to every enabled view through gyroMove.
 */
package com.cydetec.common.vr.panorama;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.cydetec.common.vr.view.NativeVRView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全景手势管理类
 * 处理View挂载Activity 暂停 恢复 陀螺仪
 */
public class PanoramaManager implements SensorEventListener {
    private static final String TAG = "PanoramaManager";

    /**
     * 陀螺仪最大转角
     */
    private double mMaxAngle = Math.PI / 2;
    /**
     * 参数修正
     */
    private float mExtent = 1;
    /**
     * Converts SensorEvent timestamps, which are in nanoseconds, to seconds, so that 1,000,000,000
     * ns times NS2S gives 1 s.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;
    /**
     * Timestamp of the previous gyroscope event. Zero means there is no previous sample, so the
     * first event after register only seeds this value and moves no view.
     */
    private long mEndTimestamp;

    private PanoramaManager() {
    }

    /**
     * 静态内部类单例模式
     */
    private static class PanoramaManagerHolder {
        private static final PanoramaManager sInstance = new PanoramaManager();
    }

    private SensorManager sensorManager;

    public static PanoramaManager getInstance() {
        return PanoramaManagerHolder.sInstance;
    }

    /**
     * 能支持全景的View,构造函数中不一定有Activity,因此只能主动上报
     */
    private Map<NativeVRView, Boolean> mViewsMap = new HashMap<>();
    private List<Activity> mActivityList = new ArrayList<>();

    /**
     * @param nativeVRView NativeView设置全景模式
     *                     1、addNativeVRView才设置全景，避免所有View绑定Activity
     *                     2、恢复到全局模式，务必要removeNativeVRView
     */
    public void addView(NativeVRView nativeVRView) {
        // A view starts enabled only if its Activity is already registered. A view added before
        // its Activity's register call stays false until register rescans the map. If no Activity
        // is found, the lookup key is null, and contains(null) is false unless null was
        // registered.
        if (mActivityList.contains(getActivityFromView(nativeVRView))) {
            mViewsMap.put(nativeVRView, true);
        } else {
            mViewsMap.put(nativeVRView, false);
        }
    }

    /**
     * @param nativeVRView 恢复到全局模式，务必要removeNativeVRView
     *                     一般在onDestroy调用、或者在退出全屏时调用
     */
    public void removeView(NativeVRView nativeVRView) {
        mViewsMap.remove(nativeVRView);
    }

    /*
     * 在Activity的onResume调用, Activity暂停后不会做相关处理
     */
    public void register(Activity activity) {
        mActivityList.add(activity);

        // Rescans every tracked view against every registered Activity, so views added before this
        // Activity resumed become enabled. This loop only ever sets true.
        for (NativeVRView view : mViewsMap.keySet()) {
            for (Activity registered : mActivityList) {
                if (getActivityFromView(view) == registered) {
                    mViewsMap.put(view, true);
                }
            }
        }

        // The SensorManager is taken from the first Activity to register and is reused by later
        // ones until the last unregister sets it back to null.
        if (sensorManager == null) {
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        }
        //获取默认Type_GYROSCOPE
        Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        //注册服务
        sensorManager.registerListener(this, defaultSensor, SensorManager.SENSOR_DELAY_FASTEST);

        // Resetting here keeps the first event after a resume from multiplying the rate by the
        // whole time spent paused.
        mEndTimestamp = 0;
    }

    /*
     *  在Activity的onPause调用,Activity销毁不一定会调用
     */
    public void unregister(Activity activity) {
        mActivityList.remove(activity);

        for (NativeVRView view : mViewsMap.keySet()) {
            if (getActivityFromView(view) == activity) {
                mViewsMap.put(view, false);
            }
        }

        // The listener stays attached while any Activity remains in the list, because one listener
        // serves all of them.
        if (sensorManager == null || !mActivityList.isEmpty()) {
            return;
        }
        //没有已注册的Activity时解注册sensormanager
        sensorManager.unregisterListener(this);
        sensorManager = null;

    }

    /**
     * 设置校准参数
     *
     * @param extent
     */
    public void setExtent(float extent) {
        mExtent = extent;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            if (mEndTimestamp != 0) {
                for (NativeVRView view : mViewsMap.keySet()) {
                    if (mViewsMap.get(view)) {
                        //get y aixs，滑动不流畅，乘2
                        final float norY = event.values[1] * (event.timestamp - mEndTimestamp) * NS2S * 2 * mExtent;
                        final float norZ = event.values[0] * (event.timestamp - mEndTimestamp) * NS2S * 2 * mExtent;
                        view.gyroMove(norY, norZ);
                    }
                }
            }

            // Updated even when no view is enabled, so the next delta always spans a single sensor
            // interval.
            mEndTimestamp = event.timestamp;

        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /***
     * 函数功能：根据 view 获取对应的 Activity
     *
     * @return Activity 相应的 Activity
     */
    private Activity getActivityFromView(View view) {
        // Walks up through parent views until a context is an Activity. Returns null when neither
        // the view nor any ancestor has an Activity context.
        if (view.getContext() instanceof Activity) {
            return (Activity) view.getContext();
        } else if (view.getParent() instanceof View) {
            return getActivityFromView((View) view.getParent());
        } else {
            return null;
        }
    }
}
