/*
 * A template feed ad that the app embeds. render draws the ad type's template into a frame that
 * takes the scene's width and a height from the scene or from defaultHeightDp, and the app adds
 * getAdView to its layout. Only the lifecycle listener is set to this class, so template events
 * arrive through AdActionListener as exposure, click, close and show errors, each passed on to the
 * app's InteractionListener. The class is not final: BannerAdImpl reuses it and overrides only
 * defaultHeightDp.
 */
package com.seldenix.ssp.ad.core.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seldenix.ssp.ad.api.n.SAExpressFeedAd;
import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.core.base.AdActionListener;
import com.seldenix.ssp.ad.core.base.AdViewBinder;
import com.seldenix.ssp.ad.core.base.BaseAd;
import com.seldenix.ssp.ad.core.base.type.AdStatus;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.utils.Logger;

/**
 * 模板信息流广告实现类：按代码位的宽高渲染本类型的模板（信息流为template_native），交给应用展示，并上报展示、点击与关闭
 *
 * @see BaseAdImpl
 */
public class ExpressFeedAdImpl extends BaseAdImpl implements SAExpressFeedAd, AdActionListener {
    private static final String TAG = "ExpressFeedAd";
    /**
     * The native template puts a 16:9 image above a text strip of this height, in dp; a scene
     * without a height gets the width at that shape.
     */
    private static final int TEXT_STRIP_HEIGHT_DP = 72;

    private SAExpressFeedAd.InteractionListener interactionListener;
    /** 应用拿到的广告视图，包着模板根视图 */
    private FrameLayout adView;
    /** 素材加载失败标志 */
    private boolean materialFailed = false;

    public ExpressFeedAdImpl(BaseAd adData, SAScene scene) {
        super(adData, scene);
        adData.lifecycleListener = this;
    }

    @Override
    public void setInteractionListener(SAExpressFeedAd.InteractionListener listener) {
        this.interactionListener = listener;
    }

    /** 代码位未给高度时的渲染高度 */
    int defaultHeightDp(int widthDp) {
        // Integer math truncates. For width 320, 320 * 9 / 16 = 180, plus 72 gives 252 dp; a width
        // of 0 gives 72.
        return widthDp * 9 / 16 + TEXT_STRIP_HEIGHT_DP;
    }

    /**
     * Renders the template at the scene's express size. The rendered view is wrapped in a frame of
     * that size, which starts reporting its template's events once the app attaches it.
     */
    @Override
    public void render() {
        Logger.logInfo(TAG, "render");
        // As the splash does, the show is reported before the checks.
        baseAd.reportShow();
        if (materialFailed) {
            onRenderFailure(SDKConstants.ERROR_LOAD_MATERIAL, "素材加载失败");
            return;
        }
        Context context = SDKApplicationUtils.getInstance().getContext();
        // Unlike the draw ad, a scene width of 0 is not replaced by the screen's.
        int widthDp = scene.getExpressViewWidth();
        int heightDp = scene.getExpressViewHeight() > 0 ? scene.getExpressViewHeight() : defaultHeightDp(widthDp);
        adView = renderInFrame(context, widthDp, heightDp);
        if (adView == null) {
            onRenderFailure(8194, "渲染失败。");
            return;
        }
        if (interactionListener != null) {
            interactionListener.onAdRenderSuccess();
        }
    }

    private void onRenderFailure(int code, String msg) {
        baseAd.reportShowFailure(code, msg);
        if (interactionListener != null) {
            interactionListener.onAdRenderFailure(code, msg);
        }
    }

    /**
     * null until render() has succeeded.
     */
    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void destroy() {
        AdViewBinder.destroyHolder(viewHolder);
        baseAd.destroy();
    }

    /**
     * 曝光：只在WILL_SHOW到SHOWING时回调一次
     */
    @Override
    public void onAdShown() {
        if (baseAd.status == AdStatus.WILL_SHOW) {
            baseAd.status = AdStatus.SHOWING;
            if (interactionListener != null) {
                interactionListener.onAdShow();
            }
        }
    }

    @Override
    public void onAdClicked() {
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    @Override
    public void onPlayEnd() {
        resumeSetup();
    }

    /**
     * 关闭按钮：上报关闭，移除并销毁广告视图后通知应用
     */
    @Override
    public void onCloseRequested() {
        // Returns at once when already destroyed, so a second close tap neither reports the close
        // nor calls onAdClose again.
        if (baseAd.status == AdStatus.DESTROYED) return;
        baseAd.reportClosed();
        // The frame is taken out of the app's layout before the holder and BaseAd are destroyed,
        // and the app hears onAdClose last.
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        destroy();
        if (interactionListener != null) {
            interactionListener.onAdClose();
        }
    }

    @Override
    public void onShowError(int code, String msg) {
        baseAd.reportShowFailure(code, msg);
        // 曝光后素材加载失败，不回调给监听器
        if (code == 8201) {
            Logger.logDebug(TAG, "曝光后素材加载失败: " + code);
            return;
        }
        if (interactionListener != null) {
            interactionListener.onAdShowFailure(code, msg);
        }
    }

    @Override
    public void onMaterialError(int code, String msg) {
        // Only recorded; the next render() fails with 8198.
        materialFailed = true;
    }
}
