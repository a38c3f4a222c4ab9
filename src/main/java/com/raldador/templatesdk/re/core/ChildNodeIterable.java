/*
 * Wraps one template node of type T so that a template tree can be walked generically.
 * getTemplateRoot turns the wrapped node into a RenderNode using the subclass's type, id and
 * config accessors. Iterating yields one wrapper per child, each built by buildRoot with the same
 * RenderRequest, so callers can recurse down the tree.
 */
package com.raldador.templatesdk.re.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * To iterate on the template's component nodes.
 *
 */
public abstract class ChildNodeIterable<T> implements Iterable<ChildNodeIterable<T>> {

    private final T source;
    private final RenderRequest renderContext;

    public ChildNodeIterable(T source, RenderRequest context) {

        this.source = source;
        this.renderContext = context;
    }

    protected abstract String getType(T t);

    protected abstract String getId(T t);

    protected abstract ComponentConfig getConfig(T t);

    public final ComponentTreeRenderer.RenderNode getTemplateRoot() {

        return new ComponentTreeRenderer.RenderNode(getType(source), getId(source), getConfig(source));
    }

    protected abstract List<T> getChildren(T t);

    protected abstract ChildNodeIterable<T> buildRoot(T t, RenderRequest context);

    /**
     * A new list is built on every call, so the children are read again and wrapped afresh each
     * time an iteration starts.
     */
    @Override
    public Iterator<ChildNodeIterable<T>> iterator() {

        List<ChildNodeIterable<T>> subs = new ArrayList<>();
        for (T t : getChildren(source)) {
            subs.add(buildRoot(t, renderContext));
        }
        return subs.iterator();
    }
}
