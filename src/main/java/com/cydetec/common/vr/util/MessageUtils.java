/*
 * Builds Android Message objects taken from the shared pool via Message.obtain, putting the int
 * key in what and an optional payload in the data Bundle under "value", plus an optional "logicId"
 * string. The getters read the payload back and fall back to "" or false when the message is null.
 */
package com.cydetec.common.vr.util;

import android.os.Bundle;
import android.os.Message;

public class MessageUtils {
    public static <T> Message fillMsg(int key, T value) {
        Message ms = Message.obtain();
        ms.what = key;
        Bundle bundle = new Bundle();
        // Only String, Boolean and Integer are stored; null or any other type leaves the Bundle
        // empty, though it is still attached.
        if (value instanceof String) {
            bundle.putString("value", (String) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean("value", (Boolean) value);
        } else if (value instanceof Integer) {
            bundle.putInt("value", (Integer) value);
        }
        ms.setData(bundle);
        return ms;
    }

    public static Message fillMsg(int key) {
        Message ms = Message.obtain();
        ms.what = key;
        return ms;
    }

    public static Message fillMsgWithLogicId(String logicId, int key) {
        Message ms = Message.obtain();
        ms.what = key;
        Bundle bundle = new Bundle();
        bundle.putString("logicId", logicId);
        ms.setData(bundle);
        return ms;
    }

    public static <T> Message fillMsgWithLogicId(String logicId, int key, T value) {
        // The value Bundle is built first, then "logicId" is added to that same Bundle, so both
        // keys travel together.
        Message ms = fillMsg(key, value);
        Bundle bundle = ms.getData();
        bundle.putString("logicId", logicId);
        ms.setData(bundle);
        return ms;
    }

    public static String getMsgVal(Message message) {
        if (message == null) {
            return "";
        }

        Bundle bundle = message.getData();
        if (bundle != null) {
            // Returns "" when no String sits under "value", for example when the payload was a
            // Boolean or an Integer.
            return bundle.getString("value", "");
        }

        return "";
    }

    public static boolean getMsgValBoolean(Message message) {
        if (message == null) {
            return false;
        }

        Bundle bundle = message.getData();
        if (bundle != null) {
            // getBoolean gives false when "value" is absent.
            return bundle.getBoolean("value");
        }

        return false;
    }
}
