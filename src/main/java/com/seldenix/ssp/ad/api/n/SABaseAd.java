package com.seldenix.ssp.ad.api.n;

import com.seldenix.ssp.ad.bean.YTAdInfo;
import com.seldenix.ssp.ad.compat.SDKKeep;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;

import java.util.HashMap;

/**
 * 广告基类
 */
@SDKKeep
public interface SABaseAd {
    /**
     * 检查广告是否可用
     */
    public boolean isReady();

    /**
     * 获取广告ecpm
     */
    public String getEcpm();

    /**
     * 销毁广告资源
     */
    public void destroy();

    /**
     * 获取广告信息
     */
    public YTAdInfo getAdInfo();

    /**
     * 竞价成功通知
     */
    public void notifyBiddingWin(float price, CurrencyEnum currency, AdnTypeEnum adnType, HashMap<String, Object> extra);

    /**
     * 竞价失败通知
     */
    public void notifyBiddingLose(float price, CurrencyEnum currency, AdnTypeEnum adnType, LoseReasonEnum loseReason, HashMap<String, Object> extra);
}
