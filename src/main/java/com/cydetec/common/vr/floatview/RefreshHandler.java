/*
 * Runs a LoopTask callback after a delay on the handler's looper, optionally repeating with the
 * same delay. autoStart posts the first message and stores the loop flag and delay, and
 * handleMessage reads them to repost.
 */
package com.cydetec.common.vr.floatview;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class RefreshHandler extends Handler {

    private static final int REFRESH = 1000;

    private boolean mLoop = false;
    /**
     * Held weakly so the handler does not keep the task alive; once it is collected, no further
     * messages are posted.
     */
    private WeakReference<LoopTask> mTaskWeakReference;
    private long mDelay = 0;

    RefreshHandler(LoopTask loopTask) {
        mTaskWeakReference = new WeakReference<>(loopTask);
    }

    public void autoStart(long delayMillis, boolean loop) {
        sendEmptyMessageDelayed(REFRESH, delayMillis);
        this.mLoop = loop;
        this.mDelay = delayMillis;
    }

    @Override
    public void handleMessage(Message msg) {
        LoopTask loopTask = mTaskWeakReference.get();
        if (loopTask != null) {
            if (msg.what == REFRESH) {
                loopTask.onLoopOver();
            }
            // Reposts only while the task is still reachable, using the delay from autoStart.
            if (mLoop) {
                sendEmptyMessageDelayed(REFRESH, mDelay);
            }
        }
    }
}
