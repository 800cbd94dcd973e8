/*
 * Reuses WarnConfirmDialog as it is, adding only a Builder whose starting state has the message
 * shown.
 */
package com.cydetec.common.vr.view;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 确认弹窗，布局与 Builder 同 WarnConfirmDialog（WarnConfirmDialog.Builder#create 即创建本类）
 */
public class ConfirmDialog extends WarnConfirmDialog {

    public ConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends WarnConfirmDialog.Builder {

        public Builder(Context context) {
            super(context);
            // 只设置了 message 的弹窗（如悬浮窗权限提示）也要显示 message
            setMessageVisibility(true);
        }
    }
}
