/*
 * Abstract FrameLayout base for interaction overlays. It keeps the config it was built with and
 * requires subclasses to implement start() and end() for their animations.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.widget.FrameLayout;

import com.raldador.templatesdk.re.renderer.InteractionRenderer;

public abstract class InteractionView extends FrameLayout {
    private final InteractionRenderer.InteractionConfig conf;

    public InteractionView(Context context, InteractionRenderer.InteractionConfig conf) {
        super(context);
        this.conf = conf;
    }

    public InteractionRenderer.InteractionConfig getConf() {
        return conf;
    }
    /**
     * 开始动画
     */
    public abstract void start();
    /**
     * 结束动画
     */
    public abstract void end();

}
