/*
 * Visibility change whose state and target are fixed at construction. The config is null, so
 * isVisible, getTarget and validate are overridden; validate needs only a non-null target.
 */
package com.seldenix.ssp.ad.action;

/**
 * 固定可见性控制
 *
 */
public final class FixedVisibilityAction extends VisibilityAction
{
    private final boolean visible;
    private final String target;

    public FixedVisibilityAction(boolean visible, String target)
    {
        super(null);
        this.visible = visible;
        this.target = target;
    }

    @Override
    protected final boolean isVisible()
    {
        return visible;
    }

    @Override
    public final String getTarget()
    {
        return target;
    }

    @Override
    public final boolean validate()
    {
        return target != null;
    }
}
