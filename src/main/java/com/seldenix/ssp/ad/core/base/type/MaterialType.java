/*
 * Plain two-value tag; no behaviour is attached to either constant.
 */
package com.seldenix.ssp.ad.core.base.type;

/**
 * 原生信息流广告的素材类型：有视频地址为视频，否则为图片
 */
public enum MaterialType {
    IMAGE,
    VIDEO
}
