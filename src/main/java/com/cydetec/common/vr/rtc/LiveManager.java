/*
 * Lazily created singleton that passes lifecycle and call-control requests on to SDK backends
 * registered by name in a map. initApp stores the context, fixes the current backend key to a
 * constant and initializes every registered backend; setRtcIMParam likewise reaches all of them.
 * Every other method looks up only the backend under the current key and forwards to it. When no
 * backend is registered under that key, it logs the map size and returns early or returns a
 * default boolean. Backends must be registered before initApp, and initApp must run before the
 * per-room calls, or the lookup uses a null key.
 */
package com.cydetec.common.vr.rtc;

import android.content.Context;

import com.cydetec.common.vr.rtc.net.RtcParam;
import com.cydetec.common.vr.webview.RtcEventCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LiveManager implements LiveManagerInterface {
    private static final String TAG = "LiveManager";
    private Context appContext;

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private volatile static LiveManagerInterface mInstance = null;
    /**
     * Keyed by the name given to registerSdkInterface; registering the same name again replaces
     * the earlier backend, and HashMap leaves the order of the fan-out loops unspecified.
     */
    private Map<String, SdkInterface> mSdkInterfaces = new HashMap<>();

    /**
     * Key of the backend that single-target methods use; null until initApp assigns it.
     */
    private String mCurAVLibVersion;
    /**
     * Kept even when no backend is found, but it is only forwarded at the moment
     * setUserVoiceVolumeCallback runs.
     */
    private UserVoiceVolumeCallback mUserVoiceVolumeCallback;
    private int mUserVoiceVolumeCallbackInterval;

    /**
     * Private so instances come only from getInstance.
     */
    private LiveManager() {
    }

    /**
     * The unlocked first check skips the lock once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from each creating one.
     */
    public static LiveManagerInterface getInstance() {
        if (mInstance == null) {
            synchronized (LiveManager.class) {
                if (mInstance == null) {
                    mInstance = new LiveManager();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void registerSdkInterface(String sdkInterfaceName, SdkInterface sdkInterface) {
        mSdkInterfaces.put(sdkInterfaceName, sdkInterface);
    }

    @Override
    public void initApp(Context context) {
        appContext = context;
        // Selects the backend for all single-target calls; unless a backend was registered under
        // this same constant, those calls only log.
        mCurAVLibVersion = Constants.AVVERSION_TENCENT_TRTC;
        // Every registered backend is initialized, not only the selected one.
        Iterator<SdkInterface> it = mSdkInterfaces.values().iterator();
        while (it.hasNext()) {
            SdkInterface sdkInterface = it.next();
            sdkInterface.initApp(context);
        }
    }

    @Override
    public void setRtcIMParam(RtcParam param) {
        // Like initApp, this reaches every registered backend and does not depend on the current
        // key.
        Iterator<SdkInterface> it = mSdkInterfaces.values().iterator();
        while (it.hasNext()) {
            SdkInterface sdkInterface = it.next();
            sdkInterface.setRtcIMParam(param);
        }
    }

    @Override
    public void createRoomWithIdentifier(int sdkAppId, String userId, String roomId, String userSig, RtcEventCallback callback) {
        // Example: if the only backend was registered under another name, get returns null, the
        // size 1 is logged and no room is created; the callback is never invoked in that case.
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (sdkInterface == null) {
            Logg.e(TAG, "createRoomWithIdentifier mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.createRoomWithIdentifier(sdkAppId, userId, roomId, userSig, callback);
    }

    @Override
    public void quitRoom(RtcEventCallback callback) {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (sdkInterface == null) {
            Logg.i(TAG, "quitRoom mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.quitRoom(callback);
    }

    @Override
    public void enableMic(boolean bEnable, RtcEventCallback callback) {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (sdkInterface == null) {
            Logg.i(TAG, "enableMic mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.enableMic(bEnable, callback);
    }

    @Override
    public void getMicState(RtcEventCallback callback) {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (sdkInterface == null) {
            Logg.i(TAG, "getMicState mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.getMicState(callback);
    }

    @Override
    public void enableSpeaker(boolean bEnable, RtcEventCallback callback) {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (sdkInterface == null) {
            Logg.i(TAG, "enableSpeaker mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.enableSpeaker(bEnable, callback);
    }

    @Override
    public void setUserVoiceVolumeCallback(UserVoiceVolumeCallback callback) {
        mUserVoiceVolumeCallback = callback;
        mUserVoiceVolumeCallbackInterval = 300;
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (sdkInterface == null) {
            Logg.i(TAG, "setUserVoiceVolumeCallback mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        // A null callback is stored but not forwarded, so this call cannot clear a callback on the
        // backend.
        if (mUserVoiceVolumeCallback != null) {
            sdkInterface.setUserVoiceVolumeCallback(mUserVoiceVolumeCallback);
        }
    }

    @Override
    public void setNetworkQualityCallback(NetworkQualityCallback callback) {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (sdkInterface == null) {
            Logg.i(TAG, "setNetworkQualityCallback mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.setNetworkQualityCallback(callback);
    }

    @Override
    public void onPause() {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (sdkInterface == null) {
            Logg.i(TAG, "onPause mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.onPause();
    }

    @Override
    public void onResume() {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (sdkInterface == null) {
            Logg.i(TAG, "onResume mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.onResume();
    }

    @Override
    public void onDestory() {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (sdkInterface == null) {
            Logg.i(TAG, "onDestory mSdkInterfaces size = " + mSdkInterfaces.size());
            return;
        }
        sdkInterface.onDestory();
    }

    @Override
    public boolean isIdleState() {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (sdkInterface == null) {
            Logg.i(TAG, "isIdleState mSdkInterfaces size = " + mSdkInterfaces.size());
            // With no backend the manager reports idle, while the connection and speaker queries
            // below report false.
            return true;
        }
        return sdkInterface.isIdleState();
    }

    @Override
    public boolean isConnectEstablished() {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (sdkInterface == null) {
            Logg.i(TAG, "isIdleState mSdkInterfaces size = " + mSdkInterfaces.size());
            return false;
        }
        return sdkInterface.isConnectEstablished();
    }

    @Override
    public boolean isSpeakerMode() {
        SdkInterface sdkInterface = mSdkInterfaces.get(mCurAVLibVersion);
        if (sdkInterface == null) {
            Logg.i(TAG, "isSpeakerMode mSdkInterfaces size = " + mSdkInterfaces.size());
            return false;
        }
        return sdkInterface.isSpeakerMode();
    }


}
