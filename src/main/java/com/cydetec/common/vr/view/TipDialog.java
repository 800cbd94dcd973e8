/*
 * Shows a text message in a dialog that can close itself after a delay. makeChange stores the
 * text, initView copies it into the description view, and durationDismissWithCallBack schedules
 * hiding, dismissal and an optional callback.
 */
package com.cydetec.common.vr.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calroto.vr.R;

public class TipDialog extends ChangeDialog{
    private TextView mDes;
    private Handler mHandler = new Handler();
    private String mText = "";
    public TipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void initView() {
        mDes = findViewById(R.id.cl_down_loading_des);
        mDes.setText(mText);
    }

    @Override
    public int initLayout() {
        return R.layout.cl_dialog_down_finish;
    }

    @Override
    public void makeChange(String change) {
        // Only the stored string changes here, so the new text shows only if initView runs after
        // this.
        if (!TextUtils.equals(mText,change))
            mText = change;
    }

    /**
     * The duration is in seconds and is converted to milliseconds, so 3 waits 3000 ms; the
     * callback may be null.
     */
    public void durationDismissWithCallBack(int duration, DissMissCallBack callBack) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDes.setVisibility(View.GONE);
                dismiss();
                if (callBack!=null)
                    callBack.call();
            }
        },duration*1000);
    }

    public interface DissMissCallBack{
        void call();
    }
}
