/*
 * Maps each creative kind to a RendererFactory given as a constructor reference. Every getRenderer
 * call therefore builds a new TemplateRenderer or HtmlComponent from the AppContextHolder it is
 * given.
 */
package com.raldador.templatesdk.re.core;

import com.seldenix.ssp.ad.template.TemplateRenderer;
import com.seldenix.ssp.ad.webview.HtmlComponent;

/**
 * The kinds of creative and the renderer of each: a JSON component template, or HTML in a web view.
 */
public enum RenderType {
    NATIVE(TemplateRenderer::new),
    HTML(HtmlComponent::new);

    public final RendererFactory factory;

    RenderType(RendererFactory factory) {
        this.factory = factory;
    }
}
