/*
 * Builds a render tree from a model of type T. buildRoot turns the model into a root node of child
 * iterables, and appendNode walks those iterables depth first, adding each node's render node
 * under its parent. The root is built lazily by getTemplateRoot, so iterator returns nothing until
 * that method has been called.
 */
package com.seldenix.ssp.ad.template;

import com.raldador.templatesdk.re.core.ChildNodeIterable;
import com.raldador.templatesdk.re.core.ComponentTreeRenderer.RenderNode;
import com.raldador.templatesdk.re.core.RenderRequest;

import java.util.Collections;
import java.util.Iterator;

public abstract class AbstractTemplateParser<T, U> implements Iterable<ChildNodeIterable<U>> {
    private final T value;

    private final RenderRequest metadata;

    private ChildNodeIterable<U> rootNode = null;

    public AbstractTemplateParser(T value, RenderRequest metadata) {
        this.value = value;
        this.metadata = metadata;
    }

    public final RenderNode getTemplateRoot() {
        // Caching the root means repeated calls return render nodes from one built tree.
        if (rootNode == null) {
            rootNode = this.buildRoot(value, metadata);
        }
        return rootNode.getTemplateRoot();
    }

    final void appendNode(RenderNode parent, ChildNodeIterable<U> node) {
        RenderNode renderNode = node.getTemplateRoot();
        parent.addChild(renderNode);

        for (ChildNodeIterable<U> child : node) {
            appendNode(renderNode, child);
        }
    }

    @Override
    public Iterator<ChildNodeIterable<U>> iterator() {
        if (rootNode == null) {
            return Collections.emptyIterator();
        }
        return rootNode.iterator();
    }

    protected abstract ChildNodeIterable<U> buildRoot(T value, RenderRequest metadata);
}
