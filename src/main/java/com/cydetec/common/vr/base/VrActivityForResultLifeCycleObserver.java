/*
 * Observer with one no-argument hook for each activity lifecycle stage, from create through
 * destroy, plus one for the activity result.
 */
package com.cydetec.common.vr.base;

public interface VrActivityForResultLifeCycleObserver {

    void onVrActivityForResultCreate();
    void onVrActivityForResultNewIntent();
    void onVrActivityForResultRestart();
    void onVrActivityForResultStart();

    void onVrActivityForResultActivityResult();
    void onVrActivityForResultStop();
    void onVrActivityForResultDestroy();
    void onVrActivityForResultPause();
    void onVrActivityForResultResume();
}
