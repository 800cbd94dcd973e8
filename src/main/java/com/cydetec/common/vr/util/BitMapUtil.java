package com.cydetec.common.vr.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BitMapUtil {

    /**
     * 释放 ImageView 持有的图片：Glide 加载的图片交还 Glide（不能 recycle，Glide 会复用），
     * 其他图片去掉引用由 GC 回收
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Glide.with(imageView.getContext().getApplicationContext()).clear(imageView);
        imageView.setImageDrawable(null);
    }
}
