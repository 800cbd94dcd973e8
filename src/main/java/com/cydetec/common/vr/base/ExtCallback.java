/*
 * Abstract hook whose subclasses supply extra data as a string.
 */
package com.cydetec.common.vr.base;

public abstract class ExtCallback {
    public abstract String extData();
}
