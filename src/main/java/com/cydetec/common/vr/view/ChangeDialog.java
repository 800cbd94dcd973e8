/*
 * Fixes the order in which a dialog is built: onCreate sets the subclass's layout resource and
 * only then calls initView. makeChange updates the content afterwards.
 */
package com.cydetec.common.vr.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * 内容可变的弹窗：子类提供布局、初始化控件并接收内容变化
 */
public abstract class ChangeDialog extends Dialog {

    public ChangeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initLayout());
        // If initView ran before setContentView, findViewById would find none of the layout's
        // views.
        initView();
    }

    /** 初始化控件，在 setContentView 之后调用 */
    protected abstract void initView();

    /** 弹窗布局 */
    public abstract int initLayout();

    /** 更新弹窗内容 */
    public abstract void makeChange(String change);
}
