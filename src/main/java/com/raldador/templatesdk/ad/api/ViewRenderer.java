/*
 * A single call that renders a template with macros into a BaseAdViewHolder, or throws this
 * package's coded RenderException.
 */
package com.raldador.templatesdk.ad.api;

import android.content.Context;

import java.util.Map;

/**
 * Turns a template into views, sized in dp.
 */
public interface ViewRenderer {
    BaseAdViewHolder render(String template, Context context, int width, int height, Map<String, String> macros) throws RenderException;
}
