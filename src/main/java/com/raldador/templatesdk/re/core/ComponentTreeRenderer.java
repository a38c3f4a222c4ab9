/*
 * Turns a tree of RenderNodes into views and then routes actions to them. The first render call
 * checks the tree's depth, builds every holder recursively and registers each one through a
 * listener into lookup tables by id, by type and by capability flag, and finally attaches the
 * views. Later calls go through those tables: time ticks, progress triggers and click events fetch
 * Actions from impressionTracker and apply them to the target holder's view, and setAction hands a
 * callback to sub-action holders. acceptor and containerIds must be set before render, and
 * impressionTracker before any dispatch.
 */
package com.raldador.templatesdk.re.core;

import android.content.Context;
import android.view.View;

import com.seldenix.ssp.ad.action.Action;
import com.seldenix.ssp.ad.action.ActionConfig;
import com.raldador.templatesdk.re.layout.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ComponentTreeRenderer implements Destroyable {

    private final RenderNode root;

    public ComponentTreeRenderer(RenderNode root) {

        this.root = root;
    }

    /**
     * Counts the nodes on the longest root-to-leaf path, with a leaf counting as 1; for example, a
     * root whose only child has one child gives 3.
     */
    private int computeDepth(RenderNode node) {
        if (node.children.isEmpty()) {
            return 1;
        } else {
            int depth = 1;
            for (RenderNode child : node.children) {
                int childMax = computeDepth(child);
                if (childMax + 1 > depth) {
                    depth = childMax + 1;
                }
            }
            return depth;
        }
    }

    /**
     * Non-null once the holders are built; while it stays set, render only returns the cached root
     * view.
     */
    public ComponentViewHolder rootHolder = null;
    /**
     * Supplies the time, progress and click actions. The dispatch methods call it without a null
     * check, so it must be assigned before them.
     */
    public ActionConfig impressionTracker;
    /**
     * Optional hook: for each built child it may return an extra holder, which is added next to
     * that child.
     */
    public ComponentAcceptor acceptor;
    /**
     * Holders are built only on the first call. After that the cached root view is returned, and
     * context and parentSize are ignored.
     */
    public final View render(Context context, Size parentSize) throws RenderFailedException {

        if (null != rootHolder) {
            return rootHolder.constructView();
        }

        // The depth is checked before anything is built, so a tree 11 levels deep fails without
        // creating any view.
        int buildDepth = computeDepth(root);

        if (buildDepth > 10) {
            throw new RenderFailedException("maximum rendering depth exceeded");
        }

        // parentSize is dereferenced here, so it must be non-null on the first call.
        TemplateLog.error("enderer.render, p.w = " + parentSize.width + ", p.h = " + parentSize.height);

        // build holders
        rootHolder = root.build(context, parentSize, containerIds, holder -> {
            // The listener runs once per built holder, with a parent reported before its children.
            // A later holder with the same id or type overwrites the earlier entry, and because
            // the flags are bits one holder can land in several lists.
            holdersById.put(holder.getId(), holder);
            typeIdMap.put(holder.getType(), holder.getId());
            if (ComponentViewHolder.ActionFlag.ClickAction.hasFlag(holder.getContentType())) {
                holders.add(holder);
            }
            if (ComponentViewHolder.ActionFlag.Changeable.hasFlag(holder.getContentType())) {
                TemplateLog.error("Changeable: " + holder.getContentType());
                // A Changeable holder receives time updates only if it is a
                // ComponentTimeActionViewHolder; any other holder with that flag is ignored here.
                if (holder instanceof ComponentTimeActionViewHolder<?>) {
                    ComponentTimeActionViewHolder<?> timeHolder = (ComponentTimeActionViewHolder<?>) holder;
                    timeActionHolders.add(timeHolder);
                }
            }
            if (ComponentViewHolder.ActionFlag.SubAction.hasFlag(holder.getContentType())) {
                TemplateLog.error("SubAction: " + holder.getContentType());
                subActionHolders.add(holder);
            }
            if (ComponentViewHolder.ActionFlag.Video.hasFlag(holder.getContentType())) {
                TemplateLog.error("Video: " + holder.getContentType());
                // Only the last Video-flagged holder reported is kept.
                videoHolder = holder;
            }
            if (holder.getSafeAreaGuide() != null) {
                safeAreaHolders.add(holder);
            }
        }, acceptor);
        // The root is appended whatever its flags are.
        holders.add(rootHolder);
        TemplateLog.info("start to prepare event listener");

        // constructView attaches each child view to its parent recursively.
        return rootHolder.constructView();
    }

    public final List<ComponentViewHolder> holders = new ArrayList<>();
    private final List<ComponentViewHolder> subActionHolders = new ArrayList<>();
    public final List<ComponentViewHolder> safeAreaHolders = new ArrayList<>();
    private final List<ComponentTimeActionViewHolder<?>> timeActionHolders = new ArrayList<>();
    private final Map<String, ComponentViewHolder> holdersById = new HashMap<>();
    private final Map<String, String> typeIdMap = new HashMap<>();
    /**
     * Types in this list render as generic containers instead of through the registry, and
     * getElementView prefixes them with "container/". Fill it before render.
     */
    public List<String> containerIds = new ArrayList<>();

    public ComponentViewHolder videoHolder;

    /**
     * Resolves the element's type to a holder id through typeIdMap, then looks up the holder. For
     * example, "banner" listed in containerIds is first turned into "container/banner". An unknown
     * key leaves the holder null; the resulting exception is caught and logged and null is
     * returned. A view that is not of viewType also gives null.
     */
    @SuppressWarnings("unchecked")
    public final <T extends View> T getElementView(String elementId, Class<T> viewType) {

        View view = null;

        if (containerIds.contains(elementId)) {
            elementId = "container/".concat(String.valueOf(elementId));
        }

        String targetId = typeIdMap.get(elementId);

        try {
            ComponentViewHolder holder = holdersById.get(targetId);
            View found = holder.view();
            if (found != null && viewType.isInstance(found)) {
                view = found;
            }
        } catch (Exception e) {
            String error = "getElementView : " + elementId + ", error:" + e + ", typeIdMap: " + typeIdMap + ", holderMap: " + holdersById;
            TemplateLog.error(error);
        }

        return (T) view;
    }

    @Override
    public final void destroy() {

        // Requires a prior render, since rootHolder is dereferenced. It destroys the holder
        // subtree and clears rootHolder, so the next render builds again.
        rootHolder.destroy();
        rootHolder = null;
    }

    public interface ComponentAcceptor {

        ComponentViewHolder accept(ComponentViewHolder holder, ComponentConfig config);
    }

    /**
     * Pushes the second to every time-aware holder first, then applies the tracker actions
     * scheduled for that second. Actions whose target id has no holder are skipped.
     */
    public final void onTimeChanged(int curSecond) {

        for (ComponentTimeActionViewHolder<?> holder : timeActionHolders) {
            holder.update(curSecond);
        }
        List<Action> impLists = impressionTracker.getTimeActions(curSecond);
        if (impLists != null && !impLists.isEmpty()) {
            for (Action item : impLists) {
                ComponentViewHolder holder = holdersById.get(item.getTarget());
                if (null != holder) {
                    item.apply(holder.view());
                }
            }
        }
    }

    public final void dispatchTrigger(String event) {

        // Same routing as onTimeChanged, but for actions keyed by a progress event name.
        List<Action> impLists = impressionTracker.getProgressActions(event);
        if (impLists != null && !impLists.isEmpty()) {
            for (Action item : impLists) {
                ComponentViewHolder holder = holdersById.get(item.getTarget());
                if (null != holder) {
                    item.apply(holder.view());
                }
            }
        }
    }


    public final void dispatchEvent(String event) {

        // Same routing, but for actions keyed by a click event name.
        List<Action> impLists = impressionTracker.getClickActions(event);
        if (impLists != null && !impLists.isEmpty()) {
            for (Action item : impLists) {
                ComponentViewHolder holder = holdersById.get(item.getTarget());
                if (null != holder) {
                    item.apply(holder.view());
                }
            }
        }
    }

    public final void setAction(com.raldador.templatesdk.util.ActionCallback<String, String> action) {

        // Only SubAction-flagged holders receive the callback, and that list is filled during
        // render, so call this afterwards.
        for (ComponentViewHolder holder : subActionHolders) {
            holder.setAction(action);
        }
    }

    public final ComponentViewHolder getHolder(String id) {

        return holdersById.get(id);
    }

    public final String getTypeId(String type) {

        // Returns the id of the last holder registered for this type, or null.
        return typeIdMap.get(type);
    }

    /**
     * One node of the component tree: its type picks the renderer, and its config is passed to
     * that renderer.
     */
    public static final class RenderNode {//节点

        private final ComponentConfig config;

        /**
         * Package-visible so that computeDepth can walk the tree.
         */
        final List<RenderNode> children = new ArrayList<>();//子节点

        private final String type;
        private final String id;

        public RenderNode(String type, String id, ComponentConfig config) {

            this.id = id;
            this.type = type;
            this.config = config;
        }

        public final void addChild(ComponentTreeRenderer.RenderNode child) {

            children.add(child);
        }

        /**
         * Container types are checked first, then the registry, and an unknown type fails. Each
         * child is built against this holder's own rect size rather than against the incoming
         * parentSize. If a child fails, this holder's subtree is destroyed and the exception is
         * rethrown up the recursion.
         */
        public final ComponentViewHolder build(Context context, Size parentSize, List<String> containerIds, AspectListener listener, ComponentAcceptor acceptor) throws RenderFailedException {
            ComponentRenderer renderer = null;
            if (containerIds.contains(type)) {
                renderer = ComponentRenderers.containerRenderer(type);
            } else {
                renderer = ComponentRenderers.renderer(type);
            }
            if (renderer == null) {//创建不了渲染器
                throw new RenderFailedException("invalid component with id: " + type);
            }
            ComponentViewHolder holder = renderer.render(context, parentSize, config);
            listener.aspect(holder);
            parentSize = holder.getRect().size();

            try {
                for (RenderNode child : children) {
                    ComponentViewHolder subholder = child.build(context, parentSize, containerIds, listener, acceptor);
                    holder.addSubview(subholder);
                    if (null != acceptor) {
                        // The acceptor sees each built child together with that child's config. A
                        // non-null result is added as another subview after the child and is
                        // reported to the listener.
                        subholder = acceptor.accept(subholder, child.config);
                        if (null != subholder) {
                            holder.addSubview(subholder);
                            listener.aspect(subholder);
                        }
                    }
                }
            } catch (RenderFailedException exception) {
                holder.destroy();
                throw exception;
            }
            return holder;
        }

        /**
         * Callback invoked with each holder as the tree is built.
         */
        interface AspectListener {

            void aspect(ComponentViewHolder holder);
        }
    }
}
