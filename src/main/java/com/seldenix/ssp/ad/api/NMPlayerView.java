/*
 * Bridges a native feed ad's video to a listener supplied by the caller. showVideo attaches the
 * ad's video to a given container and registers this view for playback callbacks, which are then
 * relayed to mListener. Playback controls pass straight through to the wrapped ad data. The
 * current position is cached from progress callbacks rather than queried.
 */
package com.seldenix.ssp.ad.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.seldenix.ssp.ad.api.n.SANativeFeedAdData;
import com.seldenix.ssp.ad.core.impl.NativeFeedAdImpl;

public class NMPlayerView extends View implements SANativeFeedAdData.VideoListener {
	private final SANativeFeedAdData adData;
	public NMAPAdNativeVideoViewListener mListener = null;

	/**
	 * Holds the last progress reported through onVideoProgressChange; it stays 0 until showVideo
	 * has registered this view and the ad reports progress.
	 */
	private long currentPosition = 0;

	public NMPlayerView(Context context, SANativeFeedAdData adData) {
		super(context);
		this.adData = adData;
	}

	/**
	 * Anything other than a ViewGroup is ignored. The cast requires adData to be a
	 * NativeFeedAdImpl, and the listener is registered only after the video has been attached.
	 */
	public void showVideo(View playerView) {
		if (!(playerView instanceof ViewGroup)) {
			return;
		}

		((NativeFeedAdImpl) adData).attachVideoView(null, (ViewGroup) playerView);
		adData.registerVideoListener(this);
	}

	public long getVideoDuration() {
		return adData.getVideoDuration();
	}

	public long getVideoCurrentPosition() {
		return currentPosition;
	}

	public boolean startVideo() {
		// 启动视频，并非是重新播放视频
		adData.playVideo();
		return true;
	}

	public boolean pauseVideo() {
		adData.pauseVideo();
		return true;
	}

	public void resumeVideo() {
		adData.playVideo();
	}

	public void replayVideo() {
		adData.replayVideo();
	}

	public void stopVideo() {
		adData.stopVideo();
	}

	public float getVolume() {
		return 0;
	}

	public void setVolume(float gain) {
		adData.setVideoVolume(gain,gain);
	}

	public void setVolumeWithoutReport(float gain) {
		adData.setVideoVolume(gain,gain);
	}

	/**
	 * Muting sets both channels to gain 0, and unmuting sets both to 1.
	 */
	public void setVideoMute(boolean mute) {
		adData.setVideoVolume(mute ? 0 : 1,mute ? 0: 1);
	}

	public void videoIsPrepared() {

	}

	public void setNMApAdNativeVideoviewListener(NMAPAdNativeVideoViewListener listener) {
		mListener = listener;
	}

	@Override
	public void onVideoReady() {
		if (mListener != null) {
			mListener.onVideoReady();
		}
	}

	@Override
	public void onVideoStart() {
		if (mListener != null) {
			mListener.onVideoStart();
		}
	}

	@Override
	public void onVideoPause() {
		if (mListener != null) {
			mListener.onVideoPause();
		}
	}

	/**
	 * The end of playback reaches the listener as onVideoCompleted.
	 */
	@Override
	public void onVideoEnd() {
		if (mListener != null) {
			mListener.onVideoCompleted();
		}
	}

	/**
	 * Only the error code is passed on; the message is dropped.
	 */
	@Override
	public void onVideoError(int errorCode, String errorMsg) {
		if (mListener != null) {
			mListener.onVideoError(errorCode);
		}
	}

	@Override
	public void onVideoProgressChange(long progress) {
		currentPosition = progress;
	}

	public interface NMAPAdNativeVideoViewListener {
		public void onVideoLoading();

		public void onVideoReady();

		public void onVideoStart();

		public void onVideoPause();

		public void onVideoResume();

		public void onVideoCompleted();

		public void onVideoStop();

		public void onVideoError(int errorCode);
	}
}
