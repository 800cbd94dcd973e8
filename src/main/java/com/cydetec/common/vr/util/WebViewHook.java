/*
 * Uses reflection on android.webkit.WebViewFactory to tell whether a WebView provider exists,
 * returning false as soon as getProvider or a static field of the provider interface type yields
 * null. The three caught reflection exceptions are logged and fall through to true.
 */
package com.cydetec.common.vr.util;

import com.cydetec.common.vr.log.VrLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebViewHook {

    private final static String PROVIDER = "android.webkit.WebViewFactoryProvider";

    public static boolean checkWebViewInit() {
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            VrLog.log("WebViewHook => factoryClass: " + factoryClass);
            if (factoryClass != null) {
                Method[] methods = factoryClass.getDeclaredMethods();
                for (Method method : methods) {
                    String name = method.getName();
                    // Matched by name alone; invoke(null) with no arguments works only for a
                    // static, parameterless method.
                    if (name.equals("getProvider")) {
                        method.setAccessible(true);
                        Object invoke = method.invoke(null);
                        VrLog.log("WebViewHook => method: " + method.getName() + " invoke: " + invoke);
                        if (invoke == null) {
                            return false;
                        }
                    }
                }

                Field[] declaredFields = factoryClass.getDeclaredFields();
                for (Field field : declaredFields) {
                    Class<?> type = field.getType();
                    String name = field.getName();
                    VrLog.log("WebViewHook =>" + "name: " + name + ", type: " + type);
                    // Only fields whose declared type is exactly the provider interface are read,
                    // and get(null) likewise needs them static.
                    if (type.isInterface() && type.getName().equals(PROVIDER)) {
                        field.setAccessible(true);
                        Object value = field.get(null);

                        if (value == null) {
                            VrLog.log("WebViewHook =>" + "return false");
                            return false;
                        }
                    }
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();

            VrLog.log("WebViewHook => exception: " + e.getLocalizedMessage());
        }
        // Reached when every checked value was non-null, or when a caught exception stopped the
        // checks early.
        return true;
    }
}
