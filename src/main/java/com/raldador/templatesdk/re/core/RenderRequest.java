/*
 * A plain mutable set of fields that the caller fills before rendering. The context is held
 * weakly, so a request does not keep it alive.
 */
package com.raldador.templatesdk.re.core;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * What one render needs: the template, its macros and the context that shows it.
 */
public class RenderRequest {
    public String template;
    public Map<String, String> macros;
    public WeakReference<Context> context;
}
