/*
 * A mutable holder of a weakly referenced context, so holding it does not keep the context alive.
 */
package com.raldador.templatesdk.re.core;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The context a renderer falls back to when the request carries none.
 */
public class AppContextHolder {
    public WeakReference<Context> context;
}
