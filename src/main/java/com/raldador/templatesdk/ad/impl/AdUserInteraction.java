/*
 * Names the user actions a rendered ad can report, and interaction maps string ids onto them.
 */
package com.raldador.templatesdk.ad.impl;

public enum AdUserInteraction {

    /**
     * 点击广告区域
     */
    ClickAd,
    /**
     * 点击广告关闭按钮。
     */
    Close,
    /**
     * 点击广告跳过按钮
     */
    Skip,

    /**
     * 点击广告按钮
     */
    CallToAction,
    /**
     * 甩一甩
     */
    Shake,
    /**
     *  旋转
     */
    Rotate,
    /**
     *  扫一扫
     */
    Sweep,
    /**
     *  点击隐私
     */
    ClickPrivacy,
    /**
     *  点击基础信息
     */
    ClickFoundation,
    /**
     *  点击权限
     */
    ClickPermission,
    /**
     * 点击声音
     */
    Mute,


    /**
     * app 下载广告。下载按钮点击事件
     */
    CtaDownload
    ;

    /**
     * Unknown ids give null. Rotate and Sweep have no id here, so this method never returns them.
     * A null id throws NullPointerException, as any switch on a String does.
     */
    public static AdUserInteraction interaction(String id) {
        switch (id) {
            // 点击区域上报
            case "area":
                return ClickAd;
            // 点击关闭上报
            case "close":
                return Close;
            // 点击跳过 / 倒计时结束跳过
            case "countSkip":
            // Both ids give the same constant, so the result alone does not show which one fired.
            case "skip":
                return Skip;
            // 点击按钮上报
            case "cta":
                return CallToAction;
            // 点击声音上报
            case "mute":
                return Mute;

            // 点击隐私上报
            case "privacy":
                return ClickPrivacy;
            // 点击基础上报
            case "foundation":
                return ClickFoundation;
            // 点击权限上报
            case "permission":
                return ClickPermission;

            // 摇一摇上报
            case "shake":
                return Shake;
            // 点击下载上报
            case "ctaDownload":
                return CtaDownload;
        }
        return null;
    }

}
