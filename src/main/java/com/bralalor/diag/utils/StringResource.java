/*
 * A lazily created single instance resolves string resources through a context supplied by
 * setContext, which must be called before any getString because both getters dereference that
 * context.
 */
package com.bralalor.diag.utils;

import android.content.Context;

public class StringResource {

    private static StringResource sInstance;
    private Context context;

    private StringResource() {
    }

    public static StringResource get() {
        if (sInstance == null) {
            sInstance = new StringResource();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }
}
