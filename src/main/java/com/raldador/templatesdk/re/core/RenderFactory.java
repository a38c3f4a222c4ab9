/*
 * Turns a RenderRequest into a ComponentTreeRenderer, failing with the unchecked
 * RenderFailedException.
 */
package com.raldador.templatesdk.re.core;

public interface RenderFactory {
    ComponentTreeRenderer render(RenderRequest request) throws RenderFailedException;
}
