/*
 * Single-method callback handed a result string when an action finishes.
 */
package com.calroto.android.vrsdk;

import androidx.annotation.Keep;

@Keep
public interface RsFinishBlock {
    /**
     * @param result 执行结果
     */
    void onFinished(String result);
}
