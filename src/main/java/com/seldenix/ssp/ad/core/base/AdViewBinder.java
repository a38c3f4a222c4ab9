/*
 * Static helpers that fill a template ad view holder from a BaseAd's material and then update it
 * while the ad is on screen. bindAd sets the six-element app info block, title, description,
 * interaction animation, call-to-action label and app icon. loadMedia separately fetches the main
 * image, blurred backgrounds, group images and video through the image and video loaders. The
 * remaining helpers react to runtime events: download progress relabels the call-to-action, and
 * others pause or resume video, stop interaction views or tear the holder down. Most entry points
 * return at once when the holder, ad or ad data is null, and views looked up by string id may be
 * absent.
 */
package com.seldenix.ssp.ad.core.base;

import android.graphics.Bitmap;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenix.ssp.ad.bean.Material;
import com.seldenix.ssp.ad.bean.SAAllianceAdData;
import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.codec.BitmapBlurUtil;
import com.seldenix.ssp.ad.codec.ContextStateChecker;
import com.seldenix.ssp.ad.core.base.type.AdLdpType;
import com.seldenix.ssp.ad.core.base.type.AdStatus;
import com.seldenix.ssp.ad.core.base.type.AdType;
import com.seldenix.ssp.ad.core.base.type.DownloadStatus;
import com.seldenix.ssp.ad.core.internal.SDKThreadDispatcher;
import com.seldenix.ssp.ad.core.log.SDKLogRecord;
import com.seldenix.ssp.ad.core.log.SDKLogReporter;
import com.seldenix.ssp.ad.core.template.TemplateManager;
import com.seldenix.ssp.ad.download.DownloadManager;
import com.seldenix.ssp.ad.file.ApkInstaller;
import com.seldenix.ssp.ad.file.VideoLoader;
import com.seldenix.ssp.ad.image2.ImageLoader;
import com.seldenix.ssp.ad.utils.ListUtils;
import com.raldador.templatesdk.ad.api.BaseAdViewHolder;
import com.raldador.templatesdk.ad.api.content.ProgressContent;
import com.raldador.templatesdk.ad.api.content.SixElements;
import com.raldador.templatesdk.ad.api.content.TextContent;
import com.raldador.templatesdk.re.element.InteractionView;
import com.raldador.templatesdk.re.element.SixElementsView;
import com.raldador.templatesdk.re.element.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static utility for binding ad data to the template view.
 */

public final class AdViewBinder {
    /**
     * Binds text and app elements only; images and video come from loadMedia, which is a separate
     * call. The order is six-element block, title, description, interaction start, call-to-action,
     * then icon. A null material still works: the six-element block is hidden, text binders use
     * their fixed defaults or hide their view, and the icon uses the text fallback.
     */
    public static void bindAd(BaseAdViewHolder viewHolder, BaseAd adContext) {
        if (viewHolder == null || adContext == null || adContext.adData == null) return;

        SAAllianceAdData adData = adContext.adData;
        Material material = adData.getMaterial();

        bindSixElements(material, viewHolder);

        bindTitle(viewHolder, adContext);

        // Passing true lets non-native, non-banner ads show the fixed default description when the
        // material has none.
        bindDesc(viewHolder, adContext, true);

        // The interaction animation starts during binding; endInteraction or hideInteraction stop
        // it later.
        InteractionView interactionView = viewHolder.getInteractionView();
        if (interactionView != null) {
            interactionView.start();
        }

        bindCallToAction(viewHolder, adContext);

        bindAppIcon(viewHolder, adContext);

    }

    // load media source of infographic and video ads.
    public static void loadMedia(BaseAdViewHolder viewHolder, BaseAd adContext) {
        if (viewHolder == null || adContext == null || adContext.adData == null) return;

        SAAllianceAdData adData = adContext.adData;
        Material material = adData.getMaterial();

        // load main image
        if (material != null && !ListUtils.isEmpty(material.getImgurl())) {
            ImageView mainImageView = viewHolder.getMainImageView();
            if (mainImageView != null) {
                // Only the first URL feeds the main image, and loadBlurBackground reuses that same
                // first URL.
                ImageLoader.getInstance().loadImage(material.getImgurl().get(0), mainImageView);
            }
            // Reward ads get no blurred background; every other ad type blurs the first image.
            if (adContext.adType != AdType.REWARD) {
                // add background blur
                loadBlurBackground(viewHolder, adContext);
            }

        }

        // load group image
        if (material != null && !ListUtils.isEmpty(material.getImgurl())) {
            // This runs whenever at least one URL exists, so the first URL can appear in the main
            // image, the blur background and group slot 0 together.
            bindGroupImages(material, viewHolder);
        }

        //load video
        VideoView videoView = viewHolder.getVideoView();
        // The loader fetches the video file asynchronously; the view must be set up on the UI
        // thread, so the callback posts its work there.
        if (videoView != null && material != null && material.getVideourl() != null) {
            VideoLoader.getInstance().loadVideo(material.getVideourl(), new DownloadCallback() {
                @Override
                public void onSuccess(Object result) {
                    File videoFile = (File) result;
                    SDKThreadDispatcher.getInstance().runOnUiThread(() -> {
                        try {
                            videoView.setupVideoUrl(videoFile.getAbsolutePath());
                            // Status is read when the file arrives, not when loading began: a draw
                            // ad that is no longer SHOWING gets its URL set but playback is not
                            // started.
                            if (adContext.adType == AdType.DRAW) {
                                // draw 廣告需判讀停留在當前片頁面才進行播放
                                if (adContext.status == AdStatus.SHOWING) {
                                    videoView.getVideoController().start();
                                }
                            }else{
                                videoView.getVideoController().start();
                            }

                        } catch (Exception e) {
                            // Failures while preparing or starting playback are logged as error
                            // records with code 004 instead of propagating on the UI thread.
                            SDKLogRecord record = SDKLogRecord.buildErrorRecord(e, "004", "TemplateViewHolderUtils: load video");
                            SDKLogReporter.getInstance().push(record);
                        }

                    });
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {

                }
            });
        }


    }

    /**
     * load the blurred background image.
     */
    private static void loadBlurBackground(BaseAdViewHolder viewHolder, BaseAd adContext) {
        // Callers must only invoke this when the material has at least one image URL, because the
        // material and the first list entry are read without checks.
        if (viewHolder == null || adContext == null || adContext.adData == null) return;

        SAAllianceAdData adData = adContext.adData;

        View blurView = viewHolder.getViewById("blur_background");
        if (blurView instanceof ImageView) {
            ImageView blurBgView = (ImageView) blurView;
            ImageLoader.getInstance().loadImageAsBitmap(adData.getMaterial().getImgurl().get(0), blurBgView);
        }

    }

    /**
     * Sets the blurred background from the video's first frame. The frame grab and blur run on the
     * dispatcher's pool so decoding stays off the UI thread; only setImageBitmap is posted back.
     */
    public static void setBlurFrameBackground(BaseAdViewHolder viewHolder) {
        if (viewHolder == null) return;

        VideoView videoView = viewHolder.getVideoView();
        View blurView = viewHolder.getViewById("blur_background");
        if (videoView != null && blurView instanceof ImageView) {
            ImageView blurBgView = (ImageView) blurView;
            SDKThreadDispatcher.getInstance().getPool().execute(() -> {
                // grab the first frame and blur it on a worker thread
                Bitmap frameBitmap = videoView.getVideoController().getFrameBitmap(0);
                // Nothing is posted when no frame is available or ContextStateChecker reports the
                // video view's context as invalid.
                if (frameBitmap != null && !ContextStateChecker.isContextInvalid(videoView.getContext())) {
                    // Bitmaps in any other config are copied into a mutable ARGB_8888 bitmap
                    // before blurring.
                    if (frameBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                        frameBitmap = frameBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    Bitmap finalFrameBitmap = BitmapBlurUtil.blurBitmap(videoView.getContext(), frameBitmap);
                    // The blurred result is kept in a separate local because the lambda needs an
                    // effectively final value and frameBitmap is reassigned above.
                    SDKThreadDispatcher.getInstance().runOnUiThread(() -> blurBgView.setImageBitmap(finalFrameBitmap));
                }

            });

        }
    }

    /**
     * A non-empty icon URL loads into the icon view and hides the text icon view; otherwise
     * bindFallbackIcon shows the app name as text. Nothing happens when the holder has no icon
     * view, even if a text icon view exists.
     */
    public static void bindAppIcon(BaseAdViewHolder viewHolder, BaseAd adContext) {
        if (viewHolder == null || adContext == null || adContext.adData == null) return;

        SAAllianceAdData adData = adContext.adData;
        Material material = adData.getMaterial();
        ImageView appIconImageView = viewHolder.getAppIconImageView();
        View textIconView = viewHolder.getViewById("ad_text_icon_view");

        if (appIconImageView != null) {
            if (material != null && !TextUtils.isEmpty(material.getIconurl())) {
                ImageLoader.getInstance().loadImage(material.getIconurl(), appIconImageView);

                if (textIconView != null) {
                    textIconView.setVisibility(View.GONE);
                }
            } else {
                bindFallbackIcon(appIconImageView, textIconView, material, adContext);
            }
        }

    }

    // bind text
    private static void bindTitle(BaseAdViewHolder viewHolder, BaseAd adContext) {
        if (viewHolder == null || adContext == null || adContext.adData == null) return;

        SAAllianceAdData adData = adContext.adData;
        Material material = adData.getMaterial();

        TextView titleTextView = viewHolder.getTitleTextView();
        if (titleTextView != null) {
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            String title = null;

            // Native and banner titles fall back from title to description to app name to a fixed
            // default. Other types skip the description step and use a different default. Example:
            // a native ad with an empty title and description "Great deals" shows "Great deals" as
            // its title.
            if(adContext.adType == AdType.NATIVE || adContext.adType == AdType.BANNER){
                if (material != null && !TextUtils.isEmpty(material.getTitle())) {
                    title = material.getTitle();
                } else if (material != null && !TextUtils.isEmpty(material.getDesc())) {
                    title = material.getDesc();
                } else if (material != null && !TextUtils.isEmpty(material.getApkname())) {
                    title = material.getApkname();
                } else {
                    title = "还在犹豫吗？快来试试吧！"; // 保底
                }
            }else {
                if (material != null && !TextUtils.isEmpty(material.getTitle())) {
                    title = material.getTitle();
                } else if (material != null && !TextUtils.isEmpty(material.getApkname())) {
                    title = material.getApkname();
                } else {
                    title = "今日推荐"; // 保底
                }
            }


            if(title != null){
                titleTextView.setText(title);
            }else {
                titleTextView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Native and banner ads only show a description when ldpType is AdLdpType.APP_DOWNLOAD.
     */
    public static void bindDesc(BaseAdViewHolder viewHolder, BaseAd adContext, boolean displayDefault) {
        if (viewHolder == null || adContext == null || adContext.adData == null) return;

        SAAllianceAdData adData = adContext.adData;
        Material material = adData.getMaterial();

        TextView descTextView = viewHolder.getDescTextView();
        if (descTextView != null) {
            descTextView.setEllipsize(TextUtils.TruncateAt.END);
            // 描述
            String desc = null;

            // For native and banner ads the description view shows the app name rather than the
            // material description, and only for APP_DOWNLOAD; every other case leaves desc null
            // and hides the view.
            if(adContext.adType == AdType.NATIVE || adContext.adType == AdType.BANNER){
                // 下載類廣告展示應用名
                if (adContext.ldpType == AdLdpType.APP_DOWNLOAD){
                    if (material != null && !TextUtils.isEmpty(material.getApkname())) {
                        desc = material.getApkname();
                    }
                }
            }else {
                // Other ad types prefer the material description; with displayDefault false and no
                // description, the view is hidden.
                if (material != null && !TextUtils.isEmpty(material.getDesc())) {
                    desc = material.getDesc();
                } else if (displayDefault) {
                    // 保底
                    desc = "点击查看详情";
                }
            }


            if(desc != null){
                descTextView.setText(desc);
            }else {
                descTextView.setVisibility(View.GONE);
            }

        }
    }

    public static void bindCallToAction(BaseAdViewHolder viewHolder, BaseAd adContext) {
        if (viewHolder == null || adContext == null || adContext.adData == null) return;

        SAAllianceAdData adData = adContext.adData;
        Material material = adData.getMaterial();

        View callToActionView = viewHolder.getCallToActionView();
        if (callToActionView instanceof TextContent) {
            TextContent textView = (TextContent) callToActionView;
            String text;

            // The starting label depends only on ad type; it is kept when material is null or
            // ldpType is neither DEEP_LINK nor APP_DOWNLOAD.
            if (adContext.adType == AdType.DRAW) {
                text = "查看详情";
            } else {
                text = "查看";
            }

            if (material != null) {
                if (adContext.ldpType == AdLdpType.DEEP_LINK) {
                    // For deep-link ads only draw ads get a different label, and only when
                    // DownloadManager accepts the deep-link URL for the market; non-draw ads keep
                    // the same short label either way.
                    if (DownloadManager.getInstance().canOpenMarket(adContext.getDeepLinkUrl())) {
                        if (adContext.adType == AdType.DRAW) {
                            text = "去下载";
                        } else {
                            text = "查看";
                        }
                    }
                } else if (adContext.ldpType == AdLdpType.APP_DOWNLOAD) {
                    // App-download label priority: an app found by package name and deep link gets
                    // the open label; otherwise DownloadManager reporting the download URL
                    // available gives the install label; otherwise a download label worded
                    // differently for draw ads.
                    if (ApkInstaller.getInstance().isAppAvailable(material.getPackagename(), adContext.getDeepLinkUrl())) {
                        text = "打开";
                    } else {
                        if (DownloadManager.getInstance().isAvailable(adContext.getDownloadUrl())) {
                            text = "安装";
                        } else {
                            if (adContext.adType == AdType.DRAW) {
                                text = "点击下载";
                            } else {
                                text = "下载";
                            }
                        }
                    }
                }
            }

            // Later download events overwrite this label through updateDownloadStatus.
            textView.update(text);
        }
    }

    /**
     * refresh the call-to-action view for the download task status.
     */
    public static void updateDownloadStatus(BaseAdViewHolder viewHolder, DownloadStatus taskStatus, long downloadByte, long totalByte) {
        // Each status needs a matching view interface: DOING only updates a ProgressContent, and
        // FINISH, PAUSE and CANCEL only a TextContent, so a view that implements just one
        // interface ignores the other statuses. Any other status, including null, changes nothing.
        if (viewHolder == null) return;

        View callToActionView = viewHolder.getCallToActionView();
        if (callToActionView == null) return;

        if (taskStatus == DownloadStatus.FINISH) {
            if (callToActionView instanceof TextContent) {
                TextContent textView = (TextContent) callToActionView;
                textView.update("安装");
            }
        } else if (taskStatus == DownloadStatus.DOING) {
            if (callToActionView instanceof ProgressContent) {
                ProgressContent progressView = (ProgressContent) callToActionView;
                // Progress is passed as raw byte counts, e.g. 5,242,880 of 10,485,760 bytes;
                // turning that into a fraction is left to the view.
                progressView.update(downloadByte, totalByte);
            }
        } else if (taskStatus == DownloadStatus.PAUSE) {
            if (callToActionView instanceof TextContent) {
                TextContent textView = (TextContent) callToActionView;
                textView.update("继续");
            }
        } else if (taskStatus == DownloadStatus.CANCEL) {
            if (callToActionView instanceof TextContent) {
                TextContent textView = (TextContent) callToActionView;
                textView.update("下载");
            }
        }
    }

    /**
     * 绑定组图图片（最多3张）
     *
     */
    private static void bindGroupImages(Material material, BaseAdViewHolder viewHolder) {
        // The material and its URL list are read without null checks; loadMedia only calls this
        // after confirming the list is non-empty.
        if (viewHolder == null) return;

        // 查找所有组图ImageView
        List<ImageView> groupImageViews = new ArrayList<>();
        // Slots are collected in id order 0 to 2, and the three lists stay aligned by adding null
        // for a missing image or blur view, so index i names the same slot in each list. A missing
        // container drops its slot and shifts later slots down: without container_0, container_1
        // becomes index 0 and shows URL 0.
        List<View> containers = new ArrayList<>();
        List<ImageView> blurImageViews = new ArrayList<>();
        View container0 = viewHolder.getViewById("group_image_container_0");
        if (container0 != null) {
            containers.add(container0);
            View imageView0 = viewHolder.getViewById("group_image_0");
            if (imageView0 instanceof ImageView) {
                groupImageViews.add((ImageView) imageView0);
            } else {
                groupImageViews.add(null);
            }
            View blurView0 = viewHolder.getViewById("blur_background_0");
            if (blurView0 instanceof ImageView) {
                blurImageViews.add((ImageView) blurView0);
            } else {
                blurImageViews.add(null);
            }
        }

        View container1 = viewHolder.getViewById("group_image_container_1");
        if (container1 != null) {
            containers.add(container1);
            View imageView1 = viewHolder.getViewById("group_image_1");
            if (imageView1 instanceof ImageView) {
                groupImageViews.add((ImageView) imageView1);
            } else {
                groupImageViews.add(null);
            }

            View blurView1 = viewHolder.getViewById("blur_background_1");
            if (blurView1 instanceof ImageView) {
                blurImageViews.add((ImageView) blurView1);
            } else {
                blurImageViews.add(null);
            }
        }

        View container2 = viewHolder.getViewById("group_image_container_2");
        if (container2 != null) {
            containers.add(container2);
            View imageView2 = viewHolder.getViewById("group_image_2");
            if (imageView2 instanceof ImageView) {
                groupImageViews.add((ImageView) imageView2);
            } else {
                groupImageViews.add(null);
            }

            View blurView2 = viewHolder.getViewById("blur_background_2");
            if (blurView2 instanceof ImageView) {
                blurImageViews.add((ImageView) blurView2);
            } else {
                blurImageViews.add(null);
            }
        }

        // 绑定图片或隐藏
        for (int i = 0; i < containers.size(); i++) {
            View container = containers.get(i);
            ImageView imageView = groupImageViews.get(i);
            ImageView blurView = blurImageViews.get(i);
            // A slot is shown only when it has an image view and a non-null URL at its index; with
            // two URLs and three slots, the third container is hidden. If a blur view exists it
            // loads the same URL.
            if (imageView != null && material.getImgurl().size() > i && material.getImgurl().get(i) != null) {
                container.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(material.getImgurl().get(i), imageView);
                if(blurView != null) {
                    ImageLoader.getInstance().loadImageAsBitmap(material.getImgurl().get(i), blurView);
                }
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All six fields must be non-empty; a single empty field, such as the privacy URL, hides the
     * whole six-element block.
     */
    public static boolean hasCompleteAppInfo(Material material) {
        if (material == null) {
            return false;
        }

        return !TextUtils.isEmpty(material.getApkname()) &&
                !TextUtils.isEmpty(material.getAppPublisher()) &&
                !TextUtils.isEmpty(material.getVersionName()) &&
                !TextUtils.isEmpty(material.getPrivacyUrl()) &&
                !TextUtils.isEmpty(material.getPermissionUrl()) &&
                !TextUtils.isEmpty(material.getAppIntro());
    }

    /**
     * The material may be null, which hasCompleteAppInfo treats as incomplete. The anonymous
     * adapter reads the material fields each time a getter is called instead of copying them at
     * bind time.
     */
    private static void bindSixElements(Material material, BaseAdViewHolder viewHolder) {
        SixElementsView sixElementsView = viewHolder.getSixElementView();
        if (sixElementsView == null) {
            return;
        }

        if (hasCompleteAppInfo(material)) {
            sixElementsView.configContent(new SixElements() {
                @Override
                public String getAppName() {
                    return material.getApkname();
                }

                @Override
                public String getAuthorName() {
                    return material.getAppPublisher();
                }

                @Override
                public String getAppVersionName() {
                    return material.getVersionName();
                }

                @Override
                public String getPrivacyUrl() {
                    return material.getPrivacyUrl();
                }

                @Override
                public String getAppPermissionUrl() {
                    return material.getPermissionUrl();
                }

                @Override
                public String getAppFunctionUrl() {
                    return material.getAppIntro();
                }
            });
            ((View) sixElementsView).setVisibility(View.VISIBLE);
        } else {
            ((View) sixElementsView).setVisibility(View.GONE);
        }
    }

    /**
     * Destroys the view holder and reports any failure.
     */
    public static void destroyHolder(BaseAdViewHolder viewHolder) {
        if (viewHolder == null) return;
        // Exceptions thrown by destroy are caught and reported with code 004, so teardown failures
        // do not reach the caller.
        try {
            viewHolder.destroy();
        } catch (Exception e) {
            SDKLogRecord record = SDKLogRecord.buildErrorRecord(e, "004", "TemplateViewHolderUtils: destroyViewHolder");
            SDKLogReporter.getInstance().push(record);
        }
    }

    /**
     * close animation.
     */
    public static void endInteraction(BaseAdViewHolder viewHolder) {
        if (viewHolder == null) return;

        // Stops and hides the interaction animation, then shows the view with id b_b_s_101; that
        // view is only touched when an interaction view exists.
        InteractionView interactionView = viewHolder.getInteractionView();
        if (interactionView != null) {
            interactionView.end();
            interactionView.setVisibility(View.GONE);
            View handView = viewHolder.getViewById("b_b_s_101");
            if (handView != null) {
                handView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 隐藏交互控件
     */
    public static void hideInteraction(BaseAdViewHolder viewHolder) {
        // Unlike endInteraction, this hides the b_b_s_101 view as well, and does so even when
        // there is no interaction view.
        if (viewHolder == null) return;

        InteractionView interactionView = viewHolder.getInteractionView();
        if (interactionView != null) {
            interactionView.end();
            interactionView.setVisibility(View.GONE);
        }
        View handView = viewHolder.getViewById("b_b_s_101");
        if (handView != null) {
            handView.setVisibility(View.GONE);
        }
    }

    /**
     * resume video playback.
     */
    public static void resumeVideo(BaseAdViewHolder viewHolder) {
        // Does nothing when the holder has no video view or controller, so holders without video
        // ignore the call.
        if (viewHolder == null) return;

        if (viewHolder.getVideoView() != null && viewHolder.getVideoView().getVideoController() != null) {
            viewHolder.getVideoView().getVideoController().resume();
        }
    }

    /**
     * Uses the same guards as resumeVideo, calling pause instead.
     */
    public static void pauseVideo(BaseAdViewHolder viewHolder) {
        if (viewHolder == null) return;

        if (viewHolder.getVideoView() != null && viewHolder.getVideoView().getVideoController() != null) {
            viewHolder.getVideoView().getVideoController().pause();
        }
    }

    /**
     * Returns the variant name only when a matching JSON template is registered, otherwise the
     * base name; a null or empty variant returns the base unchanged. The registry key always
     * carries the template_ prefix and .json suffix: base "banner" with variant "v2" checks
     * "template_banner_v2.json" and returns "banner_v2" if it is present.
     */
    public static String resolveTemplateName(String baseTemplate, String variant) {
        if(TextUtils.isEmpty(variant)){
            return baseTemplate;
        }
        String variantTemplate = baseTemplate + "_" + variant;
        String resolved;
        // When the name already contains the prefix, no second prefix is added: "template_banner"
        // with "v2" checks "template_banner_v2.json".
        if(variantTemplate.contains("template_")){
            String checkTemplate = variantTemplate + ".json";
            if(TemplateManager.getInstance().hasTemplate(checkTemplate)){
                resolved = variantTemplate;
            }else{
                resolved = baseTemplate;
            }
        }else{
            String checkTemplate = "template_" + variantTemplate + ".json";
            if(TemplateManager.getInstance().hasTemplate(checkTemplate)){
                resolved = variantTemplate;
            }else{
                resolved = baseTemplate;
            }
        }
        return resolved;
    }

    /**
     * 无icon地址时，使用ad_text_icon_view显示应用名
     *
     * @param appIconImageView icon ImageView
     * @param textIconView     文本显示 View（TextView）
     */
    private static void bindFallbackIcon(ImageView appIconImageView, View textIconView,
                                         Material material, BaseAd adContext) {
        // The fallback only works when the text icon view is a TextView; otherwise the method
        // returns and the icon view is left unchanged.
        if (!(textIconView instanceof TextView)) return;

        TextView textView = (TextView) textIconView;
        String text;
        if (material != null && !TextUtils.isEmpty(material.getApkname())) {
            text = material.getApkname();
            // Names longer than four characters are cut to their first four and split two per
            // line, so "ABCDEFG" becomes "AB", a line break, then "CD". Names of four characters
            // or fewer are kept whole.
            if (text.length() > 4) {
                text = text.substring(0, 2) + "\n" + text.substring(2, 4);
            }
        } else {
            text = "今日\n推荐";
        }


        // The length includes the inserted line break, so a split name (5 characters) and the
        // fixed default both turn single-line mode off; a four-character name that was not split
        // does too.
        if(text.length() >= 4){
            textView.setSingleLine(false);
        }

        textView.setText(text);
        textView.setVisibility(View.VISIBLE);

        // Draw ads hide the image icon at once; other types keep it until the layout pass below
        // has measured it.
        if (adContext != null && adContext.adType == AdType.DRAW) {
            appIconImageView.setVisibility(View.GONE);
        }

        appIconImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the resize runs at most once. It waits for
                // layout because the icon's width and height are 0 until it has been measured. If
                // either is still 0 at that pass, the method returns and the text view keeps its
                // own size.
                appIconImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width = appIconImageView.getWidth();
                int height = appIconImageView.getHeight();
                if (width <= 0 || height <= 0) return;

                // When the text view has no layout params, new wrap_content params are created and
                // then overwritten with the icon's size.
                ViewGroup.LayoutParams params = textView.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                // The text view takes the icon's exact pixel size and uniform auto-size text, so
                // the name fills the icon's box before the icon is hidden.
                params.width = width;
                params.height = height;
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                textView.setLayoutParams(params);
                // setPadding takes raw pixels, not dp.
                textView.setPadding(4, 4, 4, 4);
                textView.requestLayout();
                appIconImageView.setVisibility(View.GONE);
            }
        });
    }

}
