/*
 * Renders a JSON template string into a ComponentTreeRenderer. It parses the tree with
 * TemplateParser, appends every top-level component under the root in iteration order, and then
 * sets an ActionConfig built from the same string as the tree's impressionTracker. The result is
 * also kept in the template field, which is replaced on every render.
 */
package com.seldenix.ssp.ad.template;

import android.content.Context;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.action.ActionConfig;
import com.raldador.templatesdk.re.core.AppContextHolder;
import com.raldador.templatesdk.re.core.BaseTemplateRenderer;
import com.raldador.templatesdk.re.core.ChildNodeIterable;
import com.raldador.templatesdk.re.core.ComponentTreeRenderer;
import com.raldador.templatesdk.re.core.ComponentTreeRenderer.RenderNode;
import com.raldador.templatesdk.re.core.RenderException;
import com.raldador.templatesdk.re.core.RenderFailedException;
import com.raldador.templatesdk.re.core.RenderRequest;

public final class TemplateRenderer extends BaseTemplateRenderer {

    private ComponentTreeRenderer template;

    public TemplateRenderer(AppContextHolder appContextHolder) {
        super(appContextHolder);
    }

    @Override
    public Class<String> getModelClass() {
        return String.class;
    }

    private ComponentTreeRenderer buildTemplate(String value, RenderRequest renderRequest) throws RenderFailedException {

        try {
            TemplateParser parser = new TemplateParser(value,renderRequest);
            // getTemplateRoot must run before the loop, because the parser yields no children
            // until its root is built.
            RenderNode root = parser.getTemplateRoot();

            for (ChildNodeIterable childNodeIterable : (Iterable<ChildNodeIterable>) parser) {
                parser.appendNode(root, childNodeIterable);
            }

            this.template = new ComponentTreeRenderer(root);

        } catch (Exception e) {
            // the parser throws RenderException without declaring it
            if (!(e instanceof RenderException)) {
                // Exceptions other than RenderException propagate unchanged. Only parse errors
                // become RenderFailedException.
                throw e;
            }
            throw new RenderFailedException("invalid template",e);
        }

        // Actions are parsed only after the tree builds successfully, and their failures are
        // reported separately as invalid template actions.
        try {
            this.template.impressionTracker = new ActionConfig(value);
        } catch (Exception e) {
            throw new RenderFailedException("invalid template actions",e);
        }
        return this.template;
    }

    @Override
    public ComponentTreeRenderer renderTemplate(Context context, ViewGroup container, Object templateJson, RenderRequest metadata) throws RenderFailedException {

        return buildTemplate((String) templateJson, metadata);
    }
}
