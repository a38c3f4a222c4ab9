package com.raldador.templatesdk.ad.api;

import android.view.View;

import com.seldenix.ssp.ad.callback.ShowListener;
import com.raldador.templatesdk.re.core.ComponentViewHolder;
import com.raldador.templatesdk.re.core.ComponentConfig;

/**
 * Every method except getElement and replaceElementToContainer has an empty default body. An ad
 * type that does not override one silently ignores that call.
 */
public interface BaseAdInterface {

    /**
     * 设置视频交互事件监听
     */
    default void setVideoInteractionListener(VideoInteractionListener listener) {

    }

    /**
     * 设置展示状态监听
     */
    default void setFocusListener(ShowListener listener) {

    }

    default void setMuted(boolean m) {
    }

    default void setMutedControlEnable(boolean enableControl) {
    }

    /**
     * 注册时间显示控制动作
     */
    default void registerTimeVisibilityAction(String viewId, long delayTime, boolean visible) {

    }

    /**
     * 注册时间位移控制动作
     *
     * @param offsetX   距离初始位置X轴偏移
     * @param offsetY   距离初始位置y轴偏移
     * @param duration  滑动时间
     */
    default void registerTimeTranslateAction(String viewId, long delayTime, int offsetX, int offsetY, int duration) {

    }

    /**
     * 为预留元素设置组件视图资源
     */
    default void setCustomViewSource(CustomViewSource source) {
    }

    /**
     * 为预留元素提供组件视图资源
     */
    interface CustomViewSource {

        /**
         * Called with a reserved element's holder and config. Returns the holder to use for that
         * element.
         */
        ComponentViewHolder accept(ComponentViewHolder holder, ComponentConfig config);
    }

    /**
     * 获取指定元素
     *
     * @param elementType 组件元素类型,参考{@link AdElementType}
     * @param <T>         子类型
     * @return 元素对象
     */
    <T extends View> T getElement(String elementType, Class<T> clazz);

    /**
     * 替换元素到广告容器内
     *
     * @param elementType 组件元素类型,参考{@link AdElementType}
     */
    void replaceElementToContainer(String elementType);

}
