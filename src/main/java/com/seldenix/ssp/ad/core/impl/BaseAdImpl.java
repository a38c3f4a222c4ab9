/*
 * Holds what every ad type shares and turns an ad's BaseAd into a rendered template view.
 * createView fills the template placeholders from the material, renders through the template SDK
 * and sets the status. waitForMaterialThenShow then moves the rendered root into a container and
 * wires a TemplateEventDispatcher, so that template events are handled by BaseAd as action, show
 * and video listener. renderInFrame chains these two for ads the app embeds, while startAdActivity
 * hands the ad to a full-screen activity through AdRegistry. Bidding results and download state
 * are passed on to BaseAd and the view binder.
 */
package com.seldenix.ssp.ad.core.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seldenix.ssp.ad.api.n.SABaseAd;
import com.seldenix.ssp.ad.api.n.SAScene;
import com.seldenix.ssp.ad.bean.Material;
import com.seldenix.ssp.ad.bean.YTAdInfo;
import com.seldenix.ssp.ad.core.base.AdViewBinder;
import com.seldenix.ssp.ad.core.base.BaseAd;
import com.seldenix.ssp.ad.core.base.type.AdLdpType;
import com.seldenix.ssp.ad.core.base.type.AdStatus;
import com.seldenix.ssp.ad.core.base.type.DownloadStatus;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.core.template.TemplateEventDispatcher;
import com.seldenix.ssp.ad.core.template.TemplateEventFactory;
import com.seldenix.ssp.ad.core.template.TemplateManager;
import com.seldenix.ssp.ad.event.AdnTypeEnum;
import com.seldenix.ssp.ad.event.CurrencyEnum;
import com.seldenix.ssp.ad.event.LoseReasonEnum;
import com.raldador.templatesdk.ad.api.BaseAdViewHolder;
import com.raldador.templatesdk.ad.api.RenderSDK;
import com.raldador.templatesdk.re.layout.DpUtils;
import com.raldador.templatesdk.util.TemplateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What every ad type shares: its BaseAd, the scene it was loaded for, and the template view that
 * shows it. The ad registers itself so the SDK's own screens can find it by request id.
 */
public abstract class BaseAdImpl implements SABaseAd {
    /**
     * Shared with the subclasses, which read and set its status and listeners.
     */
    public final BaseAd baseAd;
    public final SAScene scene;
    /**
     * Null before createView, and null again after a failed render.
     */
    public BaseAdViewHolder viewHolder;

    public BaseAdImpl(BaseAd adData, SAScene scene) {
        this.baseAd = adData;
        this.scene = scene;
        adData.enableShake = scene.isEnableShake();
        // Registering in the constructor makes every subclass findable by request id from
        // construction on, before it sets its own listeners on adData.
        AdRegistry.getInstance().register(adData.adRequestId, this);
    }

    @Override
    public boolean isReady() {
        // Only DESTROYED and RENDER_FAIL count as not ready, so a status that is still null,
        // WILL_SHOW or SHOWING is ready.
        return baseAd.status != AdStatus.DESTROYED && baseAd.status != AdStatus.RENDER_FAIL;
    }

    @Override
    public String getEcpm() {
        return baseAd.adData.getPrice();
    }

    @Override
    public YTAdInfo getAdInfo() {
        Material material = baseAd.adData.getMaterial();
        // The click URL follows the landing type. An app download gives its download URL;
        // otherwise a non-empty deep link wins over the landing page ldp.
        String clickUrl = baseAd.ldpType == AdLdpType.APP_DOWNLOAD ? baseAd.getDownloadUrl()
                : !TextUtils.isEmpty(baseAd.getDeepLinkUrl()) ? baseAd.getDeepLinkUrl() : baseAd.adData.ldp;
        // With no material, the images, title and description are all null, but the info is still
        // built with the click URL and request id.
        List<String> urls = material == null ? null : material.getImgurl();
        return new YTAdInfo(urls, clickUrl, material == null ? null : material.getTitle(),
                material == null ? null : material.getDesc(), baseAd.adRequestId);
    }

    @Override
    public void notifyBiddingWin(float price, CurrencyEnum currency, AdnTypeEnum adnTypeEnum, HashMap<String, Object> hashMap) {
        // A win passes a null reason, so its map has no "reason" key.
        baseAd.reportBidding(true, biddingExtra(price, currency, adnTypeEnum, null, hashMap));
    }

    @Override
    public void notifyBiddingLose(float price, CurrencyEnum currency, AdnTypeEnum adnTypeEnum, LoseReasonEnum loseReason, HashMap<String, Object> hashMap) {
        baseAd.reportBidding(false, biddingExtra(price, currency, adnTypeEnum, loseReason, hashMap));
    }

    /**
     * The caller's extras are copied first, so the price, currency, adn and reason keys overwrite
     * any extra of the same name. Currency and adn go in through String.valueOf, so a null enum
     * becomes the text "null". The reason key is added only when a reason is given.
     */
    private static Map<String, Object> biddingExtra(float price, CurrencyEnum currency, AdnTypeEnum adn, LoseReasonEnum reason, Map<String, Object> extra) {
        Map<String, Object> map = new HashMap<>();
        if (extra != null) {
            map.putAll(extra);
        }
        map.put("price", price);
        map.put("currency", String.valueOf(currency));
        map.put("adn", String.valueOf(adn));
        if (reason != null) {
            map.put("reason", reason.name());
        }
        return map;
    }

    /**
     * Renders the ad's template at the given size into viewHolder. On failure viewHolder stays
     * null and the status is RENDER_FAIL; on success it is WILL_SHOW.
     */
    public void createView(Context context, int widthDp, int heightDp) {
        // The template id comes from the ad type's scene, so a scene of "native" gives
        // template_native.
        String templateId = "template_" + baseAd.adType.getScene();
        // Any exception from loading or rendering is caught, logged under code 004 and treated as
        // a failed render.
        try {
            String template = TemplateManager.getInstance().loadTemplate("", templateId, baseAd.adData.getStyleId(), templateMacros());
            viewHolder = RenderSDK.getViewRenderer().render(template, context, widthDp, heightDp, null);
        } catch (Exception e) {
            viewHolder = null;
            SDKLogReporter.getInstance().push(SDKLogRecord.buildErrorRecord(e, "004", "createView " + templateId));
        }
        // A renderer that returns null without throwing also ends in RENDER_FAIL, so callers only
        // need to check viewHolder.
        if (viewHolder == null) {
            baseAd.status = AdStatus.RENDER_FAIL;
            return;
        }
        baseAd.status = AdStatus.WILL_SHOW;
        // Binding happens only after a successful render, once the status is already WILL_SHOW.
        AdViewBinder.bindAd(viewHolder, baseAd);
    }

    /**
     * Renders the ad at this size into a frame of that size, which starts reporting the template's
     * events once the app attaches it; null when the render fails.
     */
    final FrameLayout renderInFrame(Context context, int widthDp, int heightDp) {
        // createView returns nothing, so its result is read back through viewHolder.
        createView(context, widthDp, heightDp);
        if (viewHolder == null) {
            return null;
        }
        FrameLayout frame = new FrameLayout(context);
        // The frame's pixel size is converted from the same dp size the template was rendered at,
        // and the template root fills it.
        frame.setLayoutParams(new ViewGroup.LayoutParams(DpUtils.dpToPx(context, widthDp), DpUtils.dpToPx(context, heightDp)));
        // No activity is passed, so the template's action listener gets null for it on this path.
        waitForMaterialThenShow(frame, null);
        return frame;
    }

    /**
     * The bundled templates' placeholders, filled from the ad's material. The placeholders stand
     * inside the templates' JSON strings, so each value goes in as JSON string content.
     */
    private Map<String, String> templateMacros() {
        Material material = baseAd.adData.getMaterial();
        Map<String, String> macros = new HashMap<>();
        List<String> images = material.getImgurl();
        // String.valueOf turns a missing field into the text "null" rather than an empty string.
        macros.put("__macro_title_text__", String.valueOf(material.getTitle()));
        macros.put("__macro_desc_text__", String.valueOf(material.getDesc()));
        // The call-to-action text depends only on the landing type: the download label for an app
        // download, the view label otherwise.
        macros.put("__macro_cta_text__", baseAd.ldpType == AdLdpType.APP_DOWNLOAD ? "下载" : "查看");
        // Only the first image is used, and a null or empty list gives an empty string.
        macros.put("__macro_image_url__", images == null || images.isEmpty() ? "" : images.get(0));
        macros.put("__macro_video_url__", "");
        macros.put("__macro_logo_url__", "");
        macros.put("__marco_close_count_down__", "5000");
        macros.put("__macro_app_name__", String.valueOf(material.getApkname()));
        macros.put("__macro_app_author__", String.valueOf(material.getAppPublisher()));
        macros.put("__macro_app_version__", String.valueOf(material.getVersionName()));
        macros.put("__macro_app_privacy_url__", String.valueOf(material.getPrivacyUrl()));
        macros.put("__macro_app_function_url__", String.valueOf(material.getAppIntro()));
        macros.put("__macro_app_permission_url__", String.valueOf(material.getPermissionUrl()));
        macros.put("__macro_app_icon_image_url__", String.valueOf(material.getIconurl()));
        // Every value, the fixed ones included, is escaped in place through its entry; only values
        // change, so the HashMap iteration stays valid.
        for (Map.Entry<String, String> entry : macros.entrySet()) {
            entry.setValue(TemplateUtils.jsonStringContent(entry.getValue()));
        }
        return macros;
    }

    /**
     * Puts the rendered view into the container, loads its media and starts reporting the
     * template's events to the ad. The activity may be null.
     */
    public void waitForMaterialThenShow(ViewGroup container, Activity activity) {
        // Without a rendered view, the failure goes to the lifecycle listener as 8194 and the
        // container is left untouched.
        if (viewHolder == null) {
            if (baseAd.lifecycleListener != null) {
                baseAd.lifecycleListener.onShowError(8194, "渲染失败。");
            }
            return;
        }
        // The root is first detached from any earlier parent, because adding a view that already
        // has a parent throws; this lets the view move from one container to another.
        if (viewHolder.getRootView().getParent() instanceof ViewGroup) {
            ((ViewGroup) viewHolder.getRootView().getParent()).removeView(viewHolder.getRootView());
        }
        container.addView(viewHolder.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A new dispatcher is made on each call, with BaseAd as all three of its listeners.
        TemplateEventDispatcher dispatcher = new TemplateEventDispatcher();
        dispatcher.actionListener = baseAd;
        dispatcher.showListener = baseAd;
        dispatcher.videoListener = baseAd;
        // Each raw (type, action, bundle) event from the template is turned into a template event
        // object before it is dispatched.
        viewHolder.setActionListener(true, activity, (type, action, bundle) ->
                dispatcher.dispatchEvent(TemplateEventFactory.createEvent(type, action, bundle)));
        AdViewBinder.loadMedia(viewHolder, baseAd);
    }

    /**
     * Starts the full-screen screen that shows this ad (AdActivity, or its landscape and Android
     * 8.0 forms) with the ad's request id; false when no live activity can start it.
     */
    final boolean startAdActivity(Activity activity) {
        Activity currentActivity = activity;
        // If the given activity is missing or finishing, the application context is used when it
        // happens to be an Activity.
        if (currentActivity == null || currentActivity.isFinishing()) {
            Context context = SDKApplicationUtils.getInstance().getContext();
            if (context instanceof Activity) {
                currentActivity = (Activity) context;
            }
        }
        if (currentActivity == null || currentActivity.isFinishing()) {
            return false;
        }
        // The class is picked on two axes, Android 8.0 or not and rdirection 2 or not, so there
        // are four choices. For example, rdirection 2 on API level 26 gives
        // AdOreoLandscapeActivity.
        Class<?> cls = AdActivity.class;
        // Android 8.0 使用单独的 Activity
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            cls = AdOreoActivity.class;
        }
        if (baseAd.adData.getRdirection() == 2) {
            cls = AdLandscapeActivity.class;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                cls = AdOreoLandscapeActivity.class;
            }
        }
        Intent intent = new Intent(currentActivity, cls);
        // Only the request id is passed; the started activity must look this ad up by "uuid".
        intent.putExtra("uuid", baseAd.adRequestId);
        // The strong hold is set before startActivity, so the ad cannot be collected between the
        // start and the moment the new screen takes it.
        AdRegistry.getInstance().holdUntilTaken(baseAd.adRequestId, this);
        currentActivity.startActivity(intent);
        // Zero animations make the activity switch instant.
        currentActivity.overridePendingTransition(0, 0);
        return true;
    }

    public void resumeSetup() {
        baseAd.resumeSetup();
    }

    public void onDownloadStatusChanged(DownloadStatus status, int progress, long current, long total) {
        // The binder gets only the status and byte counts, not progress. viewHolder is null when
        // no template was rendered, as for the native ad.
        AdViewBinder.updateDownloadStatus(viewHolder, status, current, total);
    }
}
