package com.seldenix.ssp.ad.core.base;

/**
 * What BaseAd tells the ad object that shows it, as the shown template reports. Each ad type
 * overrides the hooks it acts on.
 */
public interface AdActionListener {

    /** 广告曝光：模板获得焦点并可见 */
    default void onAdShown() {
    }

    /** 曝光后再次获得焦点，如从落地页或其他应用返回 */
    default void onAdResume() {
    }

    /** 广告失去焦点 */
    default void onAdHide() {
    }

    /** 广告被点击 */
    default void onAdClicked() {
    }

    /** 点击后将执行广告的点击动作（打开应用、落地页或下载） */
    default void onPlayEnd() {
    }

    /** 已打开落地页或应用详情页 */
    default void onAdLeave() {
    }

    /** 已通过deeplink打开第三方应用 */
    default void onDeepLinkOpened() {
    }

    /** 跳过按钮 */
    default void onAdSkip() {
    }

    /** 关闭按钮 */
    default void onCloseRequested() {
    }

    /** 已展示时长，单位: 毫秒 */
    default void onPlayProgress(long timeMs) {
    }

    /** 展示出错 */
    default void onShowError(int code, String msg) {
    }

    /** 素材加载失败 */
    default void onMaterialError(int code, String msg) {
    }
}
