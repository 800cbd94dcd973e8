/*
 * Callback that RefreshHandler runs when its delayed refresh message arrives.
 */
package com.cydetec.common.vr.floatview;

interface LoopTask {
    void onLoopOver();
}
