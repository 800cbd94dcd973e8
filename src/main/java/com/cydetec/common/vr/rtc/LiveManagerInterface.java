/*
 * Extends the SDK contract with a way to register an SdkInterface under a name; the lifecycle and
 * state methods are simply restated.
 */
package com.cydetec.common.vr.rtc;

public interface LiveManagerInterface extends SdkInterface {

    void registerSdkInterface(String sdkInterfaceName, SdkInterface sdkInterface);

    @Override
    void onPause();

    @Override
    void onResume();

    @Override
    void onDestory();

    @Override
    boolean isIdleState();

    @Override
    boolean isConnectEstablished();

    @Override
    boolean isSpeakerMode();
}
