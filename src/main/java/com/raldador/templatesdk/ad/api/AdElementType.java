/*
 * String keys that name the elements of an ad template. BaseAdViewHolder passes them to
 * ComponentTreeRenderer.getElementView to look up views, and its click handler compares a holder's
 * type against mute and reports callToAction as the target for custom click views. Some constant
 * names differ from their values: appIconImage is "appIcon" and callToAction is "cta". Lookups,
 * comparisons and reported click targets all use the value, so a template must use that string.
 */
package com.raldador.templatesdk.ad.api;

/**
 * 广告组件类型
 *
 */

public final class AdElementType
{
    // 作为一个自定义容器使用
    public static final String adContainer          = "adContainer";
    public static final String ctaContainer          = "ctaContainer";
    public static final String logoContainer          = "logoContainer";

    // ====以下属于一般常用======================================================
    // 广告标题文案
    public static final String title               = "title";
    // 文案描述文案
    public static final String desc                 = "desc";
    // 图片广告主体
    public static final String mainImage            = "mainImage";
    // 广告图标
    public static final String appIconImage          = "appIcon";
    // 视频播放主体
    public static final String mediaContainer         = "mediaContainer";
    // 点击动作文案/按钮
    public static final String callToAction          = "cta";
    // 行业资质文案/图片
    public static final String logo               = "logo";
    // 默认Logo
    public static final String defaultLogo          = "defaultLogo";
    // 关闭图标
    public static final String close               = "close";
    // 浮动关闭图标
    public static final String f_close               = "f_close";
    // 跳过按钮
    public static final String countSkip           = "countSkip";
    // 浮动跳过按钮
    public static final String f_countSkip           = "f_countSkip";
    // 广告倒计时
    public static final String countText           = "countText";
    // 可展开文本
    public static final String expandableText        = "expandableText";
    // 静音控制
    public static final String mute               = "mute";

    // ====以下属于开屏常用======================================================
    // 下载条
    public static final String ctaDownload        = "ctaDownload";
    // 摇一摇开屏摇晃图片
    public static final String shake              = "shake";
    // 摇一摇开屏背景
    public static final String shakeBackground      = "shakeBackground";

    // ====以下属于特殊广告样式常用======================================================
    // 信息流六要素
    public static final String sixElements          = "sixElements";
}
