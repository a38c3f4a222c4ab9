/*
 * Callbacks for video status, quartile progress and play time, plus the mute button's new state.
 */
package com.raldador.templatesdk.ad.api;

import com.raldador.templatesdk.re.video.TVideoController;

/**
 * Hears a template ad's video and its mute button.
 */
public interface VideoInteractionListener {
    void onMutedButtonClick(boolean muted);

    void onVideoStatusDidChange(TVideoController.Status status);

    void onVideoProgressDidChange(TVideoController.Progress progress);

    void onVideoPlayTimeDidChange(int time);
}
