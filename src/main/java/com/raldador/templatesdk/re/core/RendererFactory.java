/*
 * Builds a RenderFactory that uses the given AppContextHolder.
 */
package com.raldador.templatesdk.re.core;

public interface RendererFactory {
    RenderFactory getRenderer(AppContextHolder appHolder);
}
