/*
 * Template-level renderer base that checks the request's template against the model class a
 * subclass declares, resolves a Context, creates a container view and hands all three to the
 * subclass's renderTemplate. The Context comes from the request when it carries one, and otherwise
 * from the holder given at construction. A failed type check or an unresolved context ends in
 * RenderFailedException before any view is created.
 */
package com.raldador.templatesdk.re.core;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base template renderer that checks the request's model type and resolves the rendering context.
 */
public abstract class BaseTemplateRenderer<T> implements RenderFactory {

	private final Class<T> modelClass;

    private final AppContextHolder contextHolder;

	public BaseTemplateRenderer(AppContextHolder contextHolder) {

		// getModelClass runs inside this constructor, before a subclass's own fields are
		// initialised, so an override must not depend on them.
		modelClass = getModelClass();
        
        this.contextHolder = contextHolder;
	}

	protected abstract Class<T> getModelClass();

    @SuppressWarnings("unchecked")
    @Override
    public final ComponentTreeRenderer render(RenderRequest request) throws RenderFailedException {
        // isInstance is false for a null template, so a missing template and a template of the
        // wrong class both fail as "invalid template".
        T model = modelClass.isInstance(request.template) ? (T) request.template : null;
        if (model == null) {
            throw new RenderFailedException("invalid template");
        } else {

            Context context = null;
            // The holder is consulted only when the request has no context reference at all; if
            // the request's reference yields null, there is no fallback to the holder and
            // rendering fails.
            if (request != null && request.context != null) {
                context = request.context.get();
            } else if (contextHolder != null && contextHolder.context != null) {
                context = contextHolder.context.get();
            }
            if (context == null) {
                throw new RenderFailedException("invalid rendering context");
            } else {
                ViewGroup container = createContainer(context);
                return renderTemplate(context, container, model, request);
            }
        }
    }

    /**
     * The default container is a FrameLayout that matches its parent in both dimensions;
     * subclasses may override this to supply another container.
     */
    protected ViewGroup createContainer(Context context) {

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

	protected abstract ComponentTreeRenderer renderTemplate(Context context, ViewGroup container, T model, RenderRequest request) throws RenderFailedException;
}
