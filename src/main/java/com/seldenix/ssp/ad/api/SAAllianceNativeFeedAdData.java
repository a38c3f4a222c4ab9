/*
 * Wraps an SANativeFeedAdData and exposes it through a flatter API. Most getters forward to the
 * matching material accessor, and a few reshape the result, turning numbers into strings and an
 * enum into its ordinal. registerPACAViews turns the ad's interaction callbacks into
 * NMNativeADEventListener calls. The wrapped object is fixed at construction, and destroy passes
 * the release through to it.
 */
package com.seldenix.ssp.ad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.seldenix.ssp.ad.api.n.SANativeFeedAdData;
import com.seldenix.ssp.ad.bean.Material;
import com.seldenix.ssp.ad.core.impl.NativeFeedAdImpl;

import java.util.ArrayList;
import java.util.List;

public class SAAllianceNativeFeedAdData {

	private final SANativeFeedAdData feedAdData;

	public SAAllianceNativeFeedAdData(SANativeFeedAdData feedAdData) {
		this.feedAdData = feedAdData;
	}

	public String getECPM() {
		return feedAdData.getEcpm();
	}

	/**
	 * Gives a material only for a NativeFeedAdImpl whose baseAd and its adData are both set;
	 * otherwise returns null.
	 */
	public Material getMaterial() {
		if (feedAdData instanceof NativeFeedAdImpl){
			NativeFeedAdImpl feedAd = (NativeFeedAdImpl) feedAdData;
			if (feedAd.baseAd != null && feedAd.baseAd.adData != null) {
				return feedAd.baseAd.adData.getMaterial();
			}

		}

		return null;
	}

	public void setAdContainerClickable(boolean clickable) {
		feedAdData.setAdContainerClickable(clickable);
	}

	public void registerPACAViews(Activity activity, View adView,
								  ArrayList<View> views, NMNativeADEventListener listener) {
		// The third argument is passed as null. Only show and click are forwarded, to onAdExposed
		// and onAdClicked, and a null listener simply drops them.
		feedAdData.registerInteractionView(activity, adView, null, views,
				new SANativeFeedAdData.InteractionListener() {
					@Override
					public void onAdShow() {
						if (listener != null) {
							listener.onAdExposed();
						}
					}

					@Override
					public void onAdClick() {
						if (listener != null) {
							listener.onAdClicked();
						}
					}

					// Errors and download-popup changes are not passed on to the listener.
					@Override
					public void onAdError(int errorCode, String errorMsg) {

					}

					@Override
					public void onDownloadPopChange(boolean show) {

					}
				});
	}

	public int getLdpType() {
		// The ordinal depends on the declaration order of the reaction-type enum, so reordering
		// its constants changes the numbers returned.
		return feedAdData.getReactionType().ordinal();
	}

	public String getApkName() {
		return feedAdData.getMaterialApkName();
	}

	public String getAppPublisher() {
		return feedAdData.getMaterialAppPublisher();
	}

	public String getVersionName() {
		return feedAdData.getMaterialVersionName();
	}

	public String getAppIntro() {
		return feedAdData.getMaterialAppIntro();
	}

	public String getPermissionUrl() {
		return feedAdData.getMaterialPermissionUrl();
	}

	public String getPrivacyUrl() {
		return feedAdData.getMaterialPrivacyUrl();
	}

	public String getVideoUrl() {
		return feedAdData.getMaterialVideoUrl();
	}

	public List<String> getImgUrl() {
		return feedAdData.getMaterialImgUrl();
	}

	public String getMainImageWidth() {
		// The int is turned into text by concatenation; for example, 640 becomes "640".
		return feedAdData.getMaterialMainImageWidth() + "";
	}

	public String getMainImageHeight() {
		return feedAdData.getMaterialMainImageHeight() + "";
	}

	public String getDesc() {
		return feedAdData.getMaterialDesc();
	}

	public String getTitle() {
		return feedAdData.getMaterialTittle();
	}

	public String getIconUrl() {
		return feedAdData.getMaterialIconUrl();
	}

	/**
	 * The context argument is not used, and the bitmap comes from the ad data.
	 */
	public Bitmap getLogoBitmap(final Context context) {
		return feedAdData.getSALogoBitmap();
	}

	public Bitmap getLogoBitmapNoText(final Context context) {
		return feedAdData.getSALogoBitmapWithoutText();
	}

	/**
	 * Each call builds a new NMPlayerView over the same ad data.
	 */
	public NMPlayerView getNmApAdVideo(final Context context) {
		return new NMPlayerView(context, feedAdData);
	}


	public void destroy() {
		// The null check skips the release when the wrapper was built with null ad data.
		if (feedAdData != null) {
			feedAdData.destroy();
		}
	}
}
