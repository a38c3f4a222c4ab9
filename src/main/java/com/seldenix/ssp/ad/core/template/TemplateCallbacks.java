/*
 * Declares the three listener interfaces that TemplateEventDispatcher calls: one for user actions
 * such as click, close, skip and mute, one for visibility and show time, and one for video
 * playback. Callers implement the ones they need and assign them to the dispatcher's fields; a
 * listener left unset is skipped.
 */
package com.seldenix.ssp.ad.core.template;

import android.graphics.Point;
import android.os.Bundle;

public interface TemplateCallbacks {

  interface ActionListener {
    void onClick(String action, Point downPoint, Point upPoint, Bundle bundle);
    void onClose(Bundle bundle);
    void onSkip(Bundle bundle);
    void onSixElements(String elements);
    void onMute(boolean isMute);
    void onReplay();
  }

  interface ShowEventListener {
    void onFocus(Bundle bundle);
    void onHidden();
    void onVisibleRatio(float v);
    void onShowTime(long timeMs, Bundle bundle);
  }

  interface VideoEventListener {
    void onReady(Bundle bundle);
    void onFinish();
    void onPlaying();
    void onPause();
    void onProgress(int percent);
    void onPlayTime(int timeMs);
    void onError(int code);
    void onVideoClick();
  }
}
