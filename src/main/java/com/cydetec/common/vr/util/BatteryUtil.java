/*
 * Reads the battery charge percentage from the system BatteryManager, using whichever of the two
 * base application contexts is available.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.os.BatteryManager;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;

public class BatteryUtil {

    /**
     * 当前电量百分比（0-100），取不到时为 -1
     */
    public static int batteryLevel() {
        // Uses the per-process base when it has been initialised and otherwise VrBase; a null
        // context from either gives -1.
        Context context = VrBaseInProcess.isInit() ? VrBaseInProcess.getApplicationContext() : VrBase.getApplicationContext();
        if (context == null) {
            return -1;
        }
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm == null ? -1 : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
