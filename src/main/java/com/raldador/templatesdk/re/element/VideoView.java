/*
 * Builds a video player from a VideoConfig. A controller is created, and its video view, filling
 * the frame, gets the background and shape. Muting defaults to on and looping to off. When the
 * JSON holds an interactionSet object, a VideoInteractionView overlay is added on top. Its sound
 * toggle, progress strip and time label are shown per flags, its progress colors are applied, and
 * an ending card is built only if haveEndingCard is true and endingCardSet exists.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raldador.templatesdk.util.ThemeColor;
import com.raldador.templatesdk.re.renderer.Component;
import com.raldador.templatesdk.re.renderer.VideoRenderer;
import com.raldador.templatesdk.re.video.TVideoController;
import com.raldador.templatesdk.re.video.widget.BaseVideoView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoView extends FrameLayout {

    private VideoInteractionView interactionView;

    /**
     * Created in the constructor from the config content. It supplies the video view and receives
     * every playback setting.
     */
    private final TVideoController videoController;

    public VideoView(Context context, VideoRenderer.VideoConfig videoConfig) {
        super(context);
        videoController = new TVideoController(context, videoConfig.getContent());
        BaseVideoView videoView = videoController.getVideoView();
        videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (videoConfig.getBackground() != null) {
            videoView.setBackgroundColor(videoConfig.getBackground().resolveColor());
        }
        addView(videoView);

        JSONObject endingCardSet = videoConfig.json.optJSONObject("endingCardSet");
        // The ending card needs both the flag and the object. Either missing means no card.
        boolean haveEndingCard = videoConfig.json.optBoolean("haveEndingCard", false) && endingCardSet != null;
        JSONObject interactionSet = null;
        try {
            // getJSONObject throws when the key is missing or not an object. The exception leaves
            // interactionSet null, and then no overlay is created.
            interactionSet = videoConfig.json.getJSONObject("interactionSet");
        } catch (JSONException e) {

        }
        JSONObject progressSet = null;
        if (interactionSet != null) {
            try {
                progressSet = interactionSet.getJSONObject("progressSet");
            } catch (JSONException e) {

            }
        }

        // Defaults are muted and not looping when the keys are absent.
        boolean muted = videoConfig.json.optBoolean("muted", true);
        boolean looping = videoConfig.json.optBoolean("looping", false);

        Component.Shape shape = videoConfig.getShape();
        if (shape != null) {
            videoView.setRoundRectShape(shape.radius);
        }
        videoController.setMuted(muted);
        videoController.setLooping(looping);
        // All three flags default to false, so an empty interactionSet adds an overlay with every
        // control hidden.
        if (interactionSet != null) {
            makeDefaultVideoInteractionView();
            boolean soundControl = interactionSet.optBoolean("soundControl", false);
            boolean hasProgress = interactionSet.optBoolean("progress", false);
            boolean hasTimeText = interactionSet.optBoolean("timeText", false);
            interactionView.soundControl.setVisibility(soundControl ? VISIBLE : GONE);
            interactionView.progressBar.setVisibility(hasProgress ? VISIBLE : GONE);
            interactionView.timeLabel.setVisibility(hasTimeText ? VISIBLE : GONE);
            if (progressSet != null) {
                // When parsing yields no color, the drawable keeps its own color.
                ThemeColor backgroundColor = ThemeColor.parse(progressSet.opt("backgroundColor"));
                if (backgroundColor != null) {
                    interactionView.progressDrawable.setBackgroundColor(backgroundColor.resolveColor());
                }
                ThemeColor progressColor = ThemeColor.parse(progressSet.opt("progressColor"));
                if (progressColor != null) {
                    interactionView.progressDrawable.setProgressColor(progressColor.resolveColor());
                }
            }
            // The ending card is configured only inside the overlay, so it needs interactionSet as
            // well.
            if (haveEndingCard) {
                interactionView.configPlayFinishView(endingCardSet);
            }
        }
    }

    public VideoInteractionView getInteractionView() {
        return interactionView;
    }

    public TVideoController getVideoController() {
        return videoController;
    }

    /**
     * Each call creates a new overlay, adds it on top and passes it to addReceiver. The field
     * keeps only the latest overlay.
     */
    public void makeDefaultVideoInteractionView() {
        interactionView = new VideoInteractionView(getContext());
        interactionView.setVideoController(videoController);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        interactionView.setLayoutParams(params);
        // The overlay implements the controller's interaction listener, and this registration lets
        // the controller deliver status and time changes to it.
        videoController.addReceiver(interactionView);
        addView(interactionView);
    }

    /**
     * Flags are single bits and can be OR-ed, so TITLE | APP_ICON = 0x06. DEFAULT equals CTA
     * alone.
     */
    public static final class FINISH_VIEW_OPTIONS {
        public static final int CTA = 0x01;
        public static final int TITLE = 0x02;
        public static final int APP_ICON = 0x04;
        public static final int DEFAULT = CTA;
    }

    private static final String TAG = "VideoView";

    public void setupVideoUrl(String videoUrl) {
        videoController.setupVideoUrl(videoUrl);
    }
}
