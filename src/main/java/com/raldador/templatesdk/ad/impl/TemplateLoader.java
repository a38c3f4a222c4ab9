/*
 * Turns a NativeAdData into a NativeAdTemplate for four ad formats and hands it back through the
 * caller's listener. Each public load method picks a built-in asset file name, stores it in the
 * shared templateFileName field, then calls loadTemplate with a callback that wraps the result in
 * that format's wrapper type. loadTemplate keeps the ad's own template JSON unless it is missing,
 * empty or has a listed incompatible version, in which case it reads the asset named by
 * templateFileName. fillMacros then replaces placeholder text with the ad's fields before the
 * request is built, all on the calling thread.
 */
package com.raldador.templatesdk.ad.impl;

import android.app.Application;

import com.raldador.templatesdk.ad.api.InterstitialAd;
import com.raldador.templatesdk.ad.api.NativeAdData;
import com.raldador.templatesdk.ad.api.RenderSDK;
import com.raldador.templatesdk.ad.api.TemplateAdLoader;
import com.raldador.templatesdk.re.core.RenderRequest;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.util.TemplateUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateLoader implements TemplateAdLoader {

    /**
     * Written only by the public load methods just before they call loadTemplate, which reads it
     * for the fallback asset name and the log text, so it holds the name chosen by the most recent
     * load call.
     */
    private String templateFileName;

    @Override
    public void loadSplashAd(NativeAdData nativeAdData, SplashAdListener listener) {
        // With no listener there is nowhere to deliver a result, so nothing is loaded and the ad
        // data is not read; the other load methods follow the same rule.
        if (listener == null) {
            return;
        }
        templateFileName = "template_splash.json";
        loadTemplate(nativeAdData, new TemplateCallback() {
            @Override
            public void onLoaded(NativeAdTemplate adTemplate) {
                SplashAdWrapper wrapper = new SplashAdWrapper(adTemplate);
                listener.onSplashAdLoad(wrapper);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    @Override
    public void loadExpressViewAd(NativeAdData nativeAdData, final ExpressViewAdListener listener) {
        if (listener == null) {
            return;
        }
        templateFileName = "template_banner.json";
        loadTemplate(nativeAdData, new TemplateCallback() {
            @Override
            public void onLoaded(NativeAdTemplate adTemplate) {
                ExpressAdWrapper wrapper = new ExpressAdWrapper(adTemplate);
                listener.onExpressViewAdLoad(wrapper);
            }

            @Override
            public void onFailed(int code, String error) {
                listener.onError(code, error);
            }
        });
    }

    @Override
    public void loadRewardAd(NativeAdData nativeAdData, final RewardAdListener listener) {
        if (listener == null) {
            return;
        }
        templateFileName = "template_reward.json";
        loadTemplate(nativeAdData, new TemplateCallback() {
            @Override
            public void onLoaded(NativeAdTemplate adTemplate) {
                RewardAdWrapper wrapper = new RewardAdWrapper(adTemplate);
                listener.onRewardAdLoad(wrapper);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    @Override
    public void loadInterstitialAd(final NativeAdData nativeAdData, InterstitialAd.Template template, final InterstitialAdListener listener) {
        if (listener == null) {
            return;
        }
        // Only rate1_1 selects template_interstitial_1_1.json; any other value, null included,
        // falls to template_interstitial.json.
        if (template == InterstitialAd.Template.rate1_1) {
            templateFileName = "template_interstitial_1_1.json";
        } else {
            templateFileName = "template_interstitial.json";
        }
        loadTemplate(nativeAdData, new TemplateCallback() {
            @Override
            public void onLoaded(NativeAdTemplate adTemplate) {
                InterstitialAdWrapper wrapper = new InterstitialAdWrapper(adTemplate);
                listener.onInterstitialAdLoad(wrapper);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    /**
     * Resolves the template text and reports to the callback either onFailed(0, ...) when no text
     * is left, or onLoaded with a NativeAdTemplate built from the macro-filled text and the ad
     * data.
     */
    private void loadTemplate(NativeAdData nativeAdData, TemplateCallback templateCallback) {
        boolean needReadDefaultTemplate = false;
        RenderRequest request = new RenderRequest();

        String template = nativeAdData.getTemplate();
        // Only a parseable template with a listed version triggers the fallback: version "1.0.1"
        // is in TemplateVersions.INCOMPATIBLE_VERSIONS and sets the flag, while "2.0.0" keeps the
        // given text.
        try {
            if (template != null) {
                JSONObject jsonObject = new JSONObject(template);
                String version = jsonObject.getString("version");
                if (TemplateVersions.INCOMPATIBLE_VERSIONS.contains(version)) {
                    needReadDefaultTemplate = true;
                    TemplateLog.error("loadAdTemplate: template version incompatible :" + version);
                }
            }
        } catch (JSONException e) {
            // not parseable or no version: the given template is kept
        }
        // Null and empty templates also take the asset path; a template that failed to parse above
        // was left as is and is not replaced here.
        if (needReadDefaultTemplate || template == null || template.isEmpty()) {
            TemplateLog.error("模版为空或版本不兼容，使用SDK内置默认模版" + templateFileName);
            // A failed read is only logged, so template keeps its previous value; readAssetFile
            // returns null when the application is null, and TemplateUtils.readAsset returns
            // whatever it read, possibly an empty string, when opening or reading the asset fails.
            try {
                if (templateFileName != null) {
                    template = readAssetFile(RenderSDK.getApplication(), templateFileName);
                }
            } catch (Exception e) {
                TemplateLog.error("loadAdTemplate: e = " + e.getMessage());
            }
        }
        // Only null reaches this failure path; an empty or incompatible template that could not be
        // replaced still goes on to fillMacros and onLoaded.
        if (template == null) {
            String msg = "template is null";
            templateCallback.onFailed(0, msg);
            TemplateLog.error("loadAdTemplate: " + msg);
            return;
        }

        // Placeholders are filled before the request is built, so the NativeAdTemplate receives
        // finished text.
        template = fillMacros(template, nativeAdData);

        request.template = template;
        NativeAdTemplate adTemplate = new NativeAdTemplate(request, nativeAdData);
        templateCallback.onLoaded(adTemplate);
    }

    /**
     * Every known placeholder is replaced: with the ad's value when present, otherwise with the
     * default from defaultMacros. Replacement is literal text, not a regex. The placeholders stand
     * inside the template's JSON strings, so each value goes in as JSON string content.
     */
    private String fillMacros(String template, NativeAdData nativeAdData) {
        // A fresh map per call, so one ad's values never carry over into the defaults of a later
        // load.
        Map<String, String> map = defaultMacros();
        if (nativeAdData.getTitle() != null) {
            map.put("__macro_title_text__", nativeAdData.getTitle());
        }
        if (nativeAdData.getDesc() != null) {
            map.put("__macro_desc_text__", nativeAdData.getDesc());
        }
        if (nativeAdData.getCallToActionText() != null) {
            map.put("__macro_cta_text__", nativeAdData.getCallToActionText());
        }
        if (nativeAdData.getImageUrl() != null) {
            map.put("__macro_image_url__", nativeAdData.getImageUrl());
        }
        if (nativeAdData.getVideoUrl() != null) {
            map.put("__macro_video_url__", nativeAdData.getVideoUrl());
        }
        if (nativeAdData.getLogoUrl() != null) {
            map.put("__macro_logo_url__", nativeAdData.getLogoUrl());
        }
        if (nativeAdData.getCountDown() != null) {
            // The count-down is written through toString, so a count-down of 3000 replaces the
            // placeholder with 3000 instead of the default 5000.
            map.put("__marco_close_count_down__", nativeAdData.getCountDown().toString());
        }
        // When app info is present, its own icon URL is the only source for the icon placeholder
        // and getIconUrl is ignored; the single icon URL is used only when there is no app info at
        // all.
        if (nativeAdData.getAppInfo() != null) {
            NativeAdData.AppInfo appInfo = nativeAdData.getAppInfo();
            if (appInfo.getName() != null) {
                map.put("__macro_app_name__", appInfo.getName());
            }
            if (appInfo.getAuthor() != null) {
                map.put("__macro_app_author__", appInfo.getAuthor());
            }
            if (appInfo.getVersionName() != null) {
                map.put("__macro_app_version__", appInfo.getVersionName());
            }
            if (appInfo.getPrivacyUrl() != null) {
                map.put("__macro_app_privacy_url__", appInfo.getPrivacyUrl());
            }
            if (appInfo.getFunctionUrl() != null) {
                map.put("__macro_app_function_url__", appInfo.getFunctionUrl());
            }
            if (appInfo.getPermissionUrl() != null) {
                map.put("__macro_app_permission_url__", appInfo.getPermissionUrl());
            }
            if (appInfo.getAppIconUrl() != null) {
                map.put("__macro_app_icon_image_url__", appInfo.getAppIconUrl());
            }
        }else if(nativeAdData.getIconUrl() != null){
            //兼容appIcon为单图URL
            map.put("__macro_app_icon_image_url__", nativeAdData.getIconUrl());
        }

        // Each key is replaced everywhere it occurs; for example a title of Say "hi" turns
        // __macro_title_text__ into Say \"hi\", which keeps the surrounding JSON string valid.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                template = template.replace(entry.getKey(), TemplateUtils.jsonStringContent(entry.getValue()));
            }
        }
        return template;
    }

    /**
     * Fallback values for each placeholder: empty text everywhere except the close count-down,
     * which defaults to 5000.
     */
    private Map<String, String> defaultMacros() {
        return new HashMap<String, String>() {{
            put("__macro_image_url__", "");
            put("__macro_video_url__", "");
            put("__macro_app_name__", "");
            put("__macro_app_author__", "");
            put("__macro_app_version__", "");
            put("__macro_app_privacy_url__", "");
            put("__macro_app_permission_url__", "");
            put("__macro_app_function_url__", "");
            put("__macro_desc_text__", "");
            put("__macro_title_text__", "");
            put("__macro_cta_text__", "");
            put("__macro_app_icon_image_url__", "");
            put("__macro_logo_url__", "");
            put("__marco_close_count_down__", "5000");
        }};
    }

    /**
     * Returns null for a null application, which makes loadTemplate report onFailed instead of
     * attempting an asset read.
     */
    private static String readAssetFile(Application application, String templateFileName) {
        if (application == null) {
            TemplateLog.error("application is null");
            return null;
        }
        return TemplateUtils.readAsset(application, templateFileName);
    }

    /**
     * Result channel between loadTemplate and the public load methods; each load method adapts it
     * to its own listener type.
     */
    interface TemplateCallback {
        void onLoaded(NativeAdTemplate adTemplate);

        void onFailed(int code, String msg);
    }
}
