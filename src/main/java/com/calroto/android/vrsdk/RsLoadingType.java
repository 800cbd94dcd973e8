/*
 * Loading-indicator styles with the numeric codes 0 and 1, plus a parser from their text form.
 */
package com.calroto.android.vrsdk;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public enum RsLoadingType {

    LOADING_NULL(0),
    LOADING_COMMON(1);


    private final int val;

    RsLoadingType(int val) {
        this.val = val;
    }

    /**
     * "0" gives LOADING_NULL and "1" gives LOADING_COMMON. Null, empty or non-numeric text such as
     * "a", or another number such as "2", gives null, so callers keep their own default.
     */
    public static RsLoadingType convert(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            int typeInt = Integer.parseInt(value);
            switch (typeInt) {
                case 0:
                    return RsLoadingType.LOADING_NULL;
                case 1:
                    return RsLoadingType.LOADING_COMMON;
                default:
                    return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getVal() {
        return val;
    }
}
