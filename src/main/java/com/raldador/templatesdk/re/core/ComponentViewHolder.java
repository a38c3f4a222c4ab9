/*
 * Wraps one rendered view with its type, id, content-type flag bits and layout rect, and keeps
 * child holders that are linked back through parent. The child views are attached into this
 * holder's view only on the first constructView call, recursively. The holder also carries
 * optional content, an action callback, a swipe component, a safe-area guide and a shrink value
 * that a linear parent uses.
 */
package com.raldador.templatesdk.re.core;

import android.view.View;
import android.view.ViewGroup;

import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.element.YTNELinearLayout;
import com.raldador.templatesdk.re.layout.Rect;
import com.raldador.templatesdk.re.renderer.Component;

import java.util.ArrayList;
import java.util.List;

@REKeep
public class ComponentViewHolder implements Destroyable {

    private final View rootView;

    private final List<ComponentViewHolder> subviews = new ArrayList<>();
    private boolean constructed = false;

    private final Rect rect;
    private String type;
    private String id;
    private final int contentType;
    private Object content;
    private com.raldador.templatesdk.util.ActionCallback<String, String> action;
    /**
     * Passed to YTNELinearLayout.addSubview when the parent view is that layout, and ignored by
     * other parents.
     */
    private int shrink;

    public ComponentViewHolder(View rootView, String type, String id, int contentType, Rect rect) {
        this.rootView = rootView;
        this.type = type;
        this.id = id;
        this.contentType = contentType;
        this.rect = rect;
    }
    private Component swipe;
    public ComponentViewHolder(View rootView, String type, String id, int contentType, Rect rect,Component swipe) {
        this.rootView = rootView;
        this.type = type;
        this.id = id;
        this.contentType = contentType;
        this.rect = rect;
        this.swipe = swipe;
    }
    private ComponentViewHolder parent;
    private String safeAreaGuide;

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }
    public void setSafeAreaGuide(String safeAreaGuide) {
        this.safeAreaGuide = safeAreaGuide;
    }

    /**
     * Only records the link; the child's view is not attached until constructView.
     */
    public void addSubview(ComponentViewHolder holder) {
        holder.parent = this;
        subviews.add(holder);
    }

    public View constructView() {

        // The flag makes later calls return the view without adding the children again, since
        // Android rejects adding a view that already has a parent. If the view is not a ViewGroup,
        // the child holders are never attached.
        if (!constructed) {
            constructed = true;
            if (view() instanceof ViewGroup) {
                if (!subviews.isEmpty()) {
                    for (ComponentViewHolder holder : subviews) {
                        if (view() instanceof YTNELinearLayout) {
                            ((YTNELinearLayout) view()).addSubview(holder.constructView(), holder.shrink);
                        } else {
                            ((ViewGroup) view()).addView(holder.constructView());
                        }
                    }
                }
            }
        }

        return view();
    }

    public View view() {
        return rootView;
    }

    public Rect getRect() {
        return rect;
    }
    /**
     * Returns null unless a swipe component exists, has swipe settings, and has a direction other
     * than -1.
     */
    public Component getSwipe() {
        if (swipe==null){
            return null;
        }else if (swipe.getSwipe() == null){
            return null;
        }else if (swipe.getSwipe().getDirection()==-1){
            return null;
        }
        return swipe;
    }
    public void setContent(Object content) {

        this.content = content;
    }

    @Override
    public void destroy() {

        // Destroys the subtree and clears the child list, but leaves the constructed flag as it
        // is.
        for (ComponentViewHolder holder : subviews) {
            holder.destroy();
        }

        subviews.clear();
    }

    public String getType() {

        return type;
    }

    public String getId() {


        return id;
    }

    public int getContentType() {

        return contentType;
    }

    public com.raldador.templatesdk.util.ActionCallback<String, String> getAction() {

        return action;
    }

    public void setAction(com.raldador.templatesdk.util.ActionCallback<String, String> action) {
        this.action = action;
    }

    public ComponentViewHolder getParent() {

        return parent;
    }

    public String getSafeAreaGuide() {

        return safeAreaGuide;
    }

    /**
     * Bit flags combined in contentType; for example, 6 means ClickAction (2) plus Video (4), so
     * both report true and OnlyShow reports false.
     */
    public enum ActionFlag {

        OnlyShow(1),
        ClickAction(1 << 1),
        Video(1 << 2), SubAction(1 << 3)
        , Changeable(1 << 4);

        public int flagValue;

        ActionFlag(int flagValue) {

            this.flagValue = flagValue;
        }

        public final boolean hasFlag(int flags) {

            // True only when every bit of this flag is set in flags.
            return (flagValue & flags) == flagValue;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getContent() {
        T t = null;
        try {
            // Generic erasure makes this cast unchecked, so the catch never sees a mismatch; a
            // content of the wrong type fails with ClassCastException where the caller assigns the
            // result.
            t = (T) content;
        } catch (Exception e) {

        }

        return t;
    }

    /**
     * Prefixes both type and id with "f_", so "close" becomes "f_close", which is a separate
     * registry key. Each call adds another prefix.
     */
    public void duplicate() {
        type = "f_" + type;
        id = "f_" + id;
    }

}
