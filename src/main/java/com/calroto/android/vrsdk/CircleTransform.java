/*
 * Package-local subclass of Glide's CircleCrop; all cropping comes from CircleCrop and the
 * constructor only calls super.
 */
package com.calroto.android.vrsdk;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * 圆形图片变换，由 Glide 的 CircleCrop 完成裁剪
 */
class CircleTransform extends CircleCrop {

    CircleTransform(Context context) {
        super();
    }
}
