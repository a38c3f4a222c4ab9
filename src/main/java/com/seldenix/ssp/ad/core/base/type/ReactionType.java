/*
 * Unlike AdLdpType, which has no landing-page constant, the ordinals here equal the server ldptype
 * values.
 */
package com.seldenix.ssp.ad.core.base.type;

/**
 * 原生信息流广告的交互类型，顺序同服务端的ldptype：0 落地页，1 deeplink，2 下载。
 * The ordinal is handed to apps as the ldp type, so the order must not change.
 */
public enum ReactionType {
    LANDING_PAGE,
    DEEP_LINK,
    APP_DOWNLOAD
}
