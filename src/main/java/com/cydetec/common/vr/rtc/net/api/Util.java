/*
 * Throws NullPointerException with the given message when the object is null, and otherwise
 * returns it unchanged.
 */
package com.cydetec.common.vr.rtc.net.api;

final class Util {

    private Util() {
    }

    static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
