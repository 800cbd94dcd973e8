/*
 * Tracks how many activities are started to tell when the app leaves or returns to the foreground.
 * When the last one stops and the small floating window is showing, background checking starts.
 * When the first one starts again, it stops.
 */
package com.cydetec.common.vr;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cydetec.common.vr.floatview.FloatViewManager;

public class VrActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Count of activities started but not yet stopped; zero means none are visible.
     */
    private int mActivityCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        mActivityCount++;
        if (mActivityCount == 1){
            if (FloatViewManager.getInstance().isShowSmallWindow()){
                FloatViewManager.getInstance().stopCheckInBackground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActivityCount--;
        if (mActivityCount <= 0){
            // Reset to zero so an unmatched stop cannot push the count negative. Otherwise the
            // next start would not reach 1 and would skip stopping the check.
            mActivityCount = 0;
            if (FloatViewManager.getInstance().isShowSmallWindow()){
                FloatViewManager.getInstance().startCheckInBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
