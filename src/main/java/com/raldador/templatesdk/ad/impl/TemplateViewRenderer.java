/*
 * Renders a template string into a view holder, rejecting empty or incompatibly versioned
 * templates before any rendering work. Unlike TemplateLoader it does not substitute placeholders
 * itself: the macros map travels with the RenderRequest to the native renderer.
 */
package com.raldador.templatesdk.ad.impl;

import android.content.Context;

import com.raldador.templatesdk.ad.api.BaseAdViewHolder;
import com.raldador.templatesdk.ad.api.RenderException;
import com.raldador.templatesdk.ad.api.RenderSDK;
import com.raldador.templatesdk.ad.api.ViewRenderer;
import com.raldador.templatesdk.re.core.AppContextHolder;
import com.raldador.templatesdk.re.core.ComponentTreeRenderer;
import com.raldador.templatesdk.re.core.RenderRequest;
import com.raldador.templatesdk.re.core.RenderType;
import com.raldador.templatesdk.re.layout.Size;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class TemplateViewRenderer implements ViewRenderer {

    @Override
    public BaseAdViewHolder render(String template, Context context, int width, int height, Map<String, String> macros) throws RenderException {
        // Any failure, including JSON parse errors and the version check, reaches the caller as
        // RenderException code 1 carrying the original message and cause.
        try {
            return createView(template, context, width, height, macros);
        } catch(Exception e) {
            throw new RenderException(1, e.getMessage(), e);
        }
    }

    private BaseAdViewHolder createView(String template, Context context, int width, int height, Map<String, String> macros) throws Exception {
        if (template == null || template.isEmpty()) {
            throw new Exception("template is null");
        }

        RenderRequest request = new RenderRequest();

        JSONObject jsonObject = new JSONObject(template);
        // getString throws when the key is absent, so a template without a version fails here;
        // isCompatibleVersion then refuses an empty version or any listed one.
        String version = jsonObject.getString("version");
        if (!TemplateVersions.isCompatibleVersion(version)) {
            throw new Exception("loadAdTemplate: template version incompatible :" + version);
        }
        request.template = template;
        request.macros = macros;

        AppContextHolder appContextHolder = new AppContextHolder();
        // The render engine holds the application only weakly, while the caller's context and size
        // are used for the actual render below.
        appContextHolder.context = new WeakReference<>(RenderSDK.getApplication());

        ComponentTreeRenderer componentTreeRenderer = RenderType.NATIVE.factory.getRenderer(appContextHolder).render(request);
        componentTreeRenderer.render(context, Size.of(width, height));
        return new BaseAdViewHolder(componentTreeRenderer);
    }
}
