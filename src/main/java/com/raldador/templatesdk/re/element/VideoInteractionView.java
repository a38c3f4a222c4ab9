/*
 * Overlay laid over a video. During playback it shows a container with a bottom progress strip, a
 * sound toggle and a remaining-time label. When the controller reports Finish, it hides that
 * container and shows an optional ending card with icon, title and CTA views rendered from JSON,
 * plus a replay button. Status and play-time callbacks from the controller drive the progress,
 * time text and which layer is visible. setVideoController must be called before taps or callbacks
 * arrive, because those handlers use the controller.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldador.templatesdk.util.LayoutBuilder;
import com.raldador.templatesdk.re.core.ComponentConfig;
import com.raldador.templatesdk.re.layout.DpUtils;
import com.raldador.templatesdk.re.renderer.CtaRenderer;
import com.raldador.templatesdk.re.renderer.ImageRenderer;
import com.raldador.templatesdk.re.renderer.TextRenderer;
import com.raldador.templatesdk.re.video.TVideoController;
import com.raldador.templatesdk.re.video.style.ViewRoundRectOutlineProvider;

import org.json.JSONObject;

public class VideoInteractionView extends FrameLayout implements TVideoController.TInteractionListener {
    /**
     * These fields are package-private; VideoView reads soundControl, progressBar, timeLabel and
     * progressDrawable directly. The three ending-card views stay null until a card is built.
     */
    ImageView appIconImageView;

    TextView ctaTextView;

    TextView appTitleTextView;

    TextView timeLabel;

    StateButton soundControl;

    FrameLayout playFinishView;

    YTNELinearLayout playFinishStackView;

    FrameLayout container;

    FrameLayout progressBar;

    FrameLayout replayControlView;

    LinearProgressDrawable progressDrawable;
    /**
     * Remains null until setVideoController is called. The click handlers and both time and status
     * callbacks dereference it.
     */
    private TVideoController videoController;

    public void setVideoController(TVideoController videoController) {
        this.videoController = videoController;
    }

    public VideoInteractionView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Holds every playback control, so hiding this one frame hides them all at Finish.
        container = new FrameLayout(getContext());
        container.setLayoutParams(LayoutBuilder.matchParent());
        addView(container);
        progressBar = new FrameLayout(getContext());
        LayoutBuilder progressBuilder = new LayoutBuilder(getContext());
        progressBuilder.width = LayoutParams.MATCH_PARENT;
        progressBuilder.height = 4;
        progressBar.setLayoutParams(progressBuilder.setGravity(Gravity.BOTTOM).buildLayoutParams());
        // The drawable's max is replaced with the video duration once the status turns Ready.
        progressDrawable = new LinearProgressDrawable(1);
        progressBar.setBackground(progressDrawable);
        container.addView(progressBar);
        soundControl = new StateButton(getContext());
        // Icons are looked up by resource name. The SELECTED image represents muted, since the
        // click handler mutes exactly when the button is selected.
        soundControl.setImageResource(getContext().getApplicationContext().getResources().getIdentifier("icon_shengyin", "drawable", getContext().getPackageName()), StateButton.State.NORMAL);
        soundControl.setImageResource(getContext().getApplicationContext().getResources().getIdentifier("icon_jingyin", "drawable", getContext().getPackageName()), StateButton.State.SELECTED);
        soundControl.setLayoutParams(new LayoutParams(DpUtils.dpToPx(getContext(), 28), DpUtils.dpToPx(getContext(), 28)));
        container.addView(soundControl);
        // Toggles the selected state first, then mutes the controller to match it. The button
        // starts unselected, whatever the controller's initial muted flag is.
        soundControl.setOnClickListener(v -> {
            soundControl.setSelected(!soundControl.isSelected());
            videoController.setMuted(soundControl.isSelected());
        });
        timeLabel = new TextView(getContext());
        LayoutParams params2 = new LayoutParams(DpUtils.dpToPx(getContext(), 38), DpUtils.dpToPx(getContext(), 18));
        timeLabel.setTextColor(Color.parseColor("#ffffff"));
        timeLabel.setTextSize(11f);
        timeLabel.setGravity(Gravity.CENTER);
        // Pins the label to the bottom-end corner, over the progress strip.
        params2.gravity = Gravity.BOTTOM | Gravity.END;
        timeLabel.setBackgroundColor(Color.parseColor("#47000000"));
        timeLabel.setLayoutParams(params2);
        container.addView(timeLabel);
    }

    public void configPlayFinishView(JSONObject config) {
        // Options are found by substring, so "icon,cta" gives APP_ICON | CTA = 0x05. An empty
        // string gives 0.
        String endingCardOptions = config.optString("endingCardOptions", "");
        int options = 0;
        boolean iconOptions = endingCardOptions.contains("icon");
        boolean titleOptions = endingCardOptions.contains("title");
        boolean ctaOptions = endingCardOptions.contains("cta");
        if (iconOptions) {
            options |= VideoView.FINISH_VIEW_OPTIONS.APP_ICON;
        }
        if (titleOptions) {
            options |= VideoView.FINISH_VIEW_OPTIONS.TITLE;
        }
        if (ctaOptions) {
            options |= VideoView.FINISH_VIEW_OPTIONS.CTA;
        }

        // With no options, nothing is rebuilt, and any card built earlier stays in place.
        if (options != 0) {
            configPlayFinishView(config, options);
        }
    }

    private void configPlayFinishView(JSONObject config, int options) {
        // Each part is built only when both its option bit and its config object are present.
        JSONObject ctaComponentConf = config.optJSONObject("ctaSet");
        JSONObject titleComponentConf = config.optJSONObject("titleSet");
        JSONObject iconComponentConf = config.optJSONObject("iconSet");

        // The previous card is removed first, so repeated calls never stack cards, and its parts
        // are dropped with it.
        if (playFinishView != null) {
            removeView(playFinishView);
            playFinishView.removeView(playFinishStackView);
            playFinishView = null;
            playFinishStackView = null;
            appIconImageView = null;
            appTitleTextView = null;
            ctaTextView = null;
        }

        playFinishView = new FrameLayout(getContext());
        playFinishView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        playFinishStackView = new YTNELinearLayout(getContext(), YTNELinearLayout.Orientation.Vertical, YTNELinearLayout.Distribution.Fill, YTNELinearLayout.Alignment.Center, 6);
        if ((options & VideoView.FINISH_VIEW_OPTIONS.APP_ICON) != 0 && iconComponentConf != null) {
            try {
                // Render errors, including a failed cast, are swallowed, so that part is simply
                // left out of the card.
                appIconImageView = (ImageView) new ImageRenderer("image").render(getContext(), null, new ComponentConfig(iconComponentConf)).constructView();
            } catch (Exception e) {
            }
            if (appIconImageView != null) {
                playFinishStackView.addSubview(appIconImageView);
            }
        }

        if ((options & VideoView.FINISH_VIEW_OPTIONS.TITLE) != 0 && titleComponentConf != null) {
            try {
                appTitleTextView = (TextView) new TextRenderer("text").render(getContext(), null, new ComponentConfig(titleComponentConf)).constructView();
            } catch (Exception e) {
            }
            if (appTitleTextView != null) {
                playFinishStackView.addSubview(appTitleTextView);
            }
        }

        if ((options & VideoView.FINISH_VIEW_OPTIONS.CTA) != 0 && ctaComponentConf != null) {
            View ctaView = null;
            try {
                ctaView = new CtaRenderer("cta").render(getContext(), null, new ComponentConfig(ctaComponentConf)).constructView();
            } catch (Exception e) {
            }
            if (ctaView != null) {
                // A CTA view that is not a TextView is still shown, but getCtaTextView then
                // returns null.
                ctaTextView = ctaView instanceof TextView ? (TextView) ctaView : null;
                playFinishStackView.addSubview(ctaView);
            }
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        playFinishStackView.setLayoutParams(params);
        // The stack is wrapped in a centered wrap-content frame so the card contents sit in the
        // middle of the overlay.
        FrameLayout container = new FrameLayout(getContext());
        LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER;
        container.setLayoutParams(containerParams);
        playFinishView.addView(container);
        container.addView(playFinishStackView);

        // The replay button is 47×18 dp with 9 dp rounded corners, inset 4 dp from the bottom-end
        // corner.
        replayControlView = makeReplayControl();
        replayControlView.setClipToOutline(true);
        replayControlView.setOutlineProvider(new ViewRoundRectOutlineProvider(DpUtils.dpToPx(getContext(), 9)));
        LayoutBuilder replayBuilder = new LayoutBuilder(getContext());
        replayBuilder.width = DpUtils.dpToPx(replayBuilder.context, 47);
        replayBuilder.height = DpUtils.dpToPx(replayBuilder.context, 18);
        LayoutBuilder replayGravityBuilder = replayBuilder.setGravity(Gravity.BOTTOM | Gravity.END);
        replayGravityBuilder.rightMargin = DpUtils.dpToPx(replayGravityBuilder.context, 4);
        replayGravityBuilder.bottomMargin = DpUtils.dpToPx(replayGravityBuilder.context, 4);
        replayControlView.setLayoutParams(replayGravityBuilder.buildLayoutParams());
        replayControlView.setOnClickListener(v -> {
            videoController.replay();
        });
        playFinishView.addView(replayControlView);
        addView(playFinishView);
        // The card starts hidden and is shown only by onStatusDidChange on Finish.
        playFinishView.setVisibility(GONE);
    }

    private FrameLayout makeReplayControl() {
        FrameLayout containerView = new FrameLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(getContext().getApplicationContext().getResources().getIdentifier("nmadssp_icon_replay", "drawable", getContext().getPackageName()));
        LayoutParams imageParams = new LayoutParams(DpUtils.dpToPx(getContext(), 12), DpUtils.dpToPx(getContext(), 12));
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        // The icon sits at 6 dp and is 12 dp wide, so the text at 19 dp starts 1 dp after it.
        imageParams.leftMargin = DpUtils.dpToPx(getContext(), 6);
        imageView.setLayoutParams(imageParams);
        containerView.addView(imageView);
        TextView textView = new TextView(getContext());
        textView.setText("重播");
        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setTextSize(11f);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        textParams.leftMargin = DpUtils.dpToPx(getContext(), 19);
        textView.setLayoutParams(textParams);
        containerView.addView(textView);
        containerView.setBackgroundColor(Color.parseColor("#a0000000"));
        return containerView;
    }

    @Override
    public void onStatusDidChange(TVideoController.Status status) {
        // At Ready, a positive duration sets the progress max and shows the full length. For
        // example, 95000 gives 95 seconds, shown as "01:35". A duration of zero or less leaves
        // both untouched.
        if (status == TVideoController.Status.Ready) {
            int duration = videoController.getDuration();
            if (duration > 0) {
                progressDrawable.setMax(duration);
                updateTimeStatus(duration / 1000);
            }
        }
        if (status == TVideoController.Status.Finish) {
            container.setVisibility(View.GONE);
            if (playFinishView != null) {
                playFinishView.setVisibility(View.VISIBLE);
            }
        } else {
            container.setVisibility(View.VISIBLE);
            if (playFinishView != null) {
                playFinishView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onProgressDidChange(TVideoController.Progress progress) {
    }

    @Override
    public void onPlayTimeDidChange(int time) {
        // Progress uses the same units as the duration that was given to setMax.
        progressDrawable.setProgress(time);
        // remaining time in seconds
        int duration = videoController.getDuration() - time;
        // Integer division truncates. With a duration of 30000 and a time of 12500, 17500 remains
        // and "00:17" is shown.
        updateTimeStatus(duration / 1000);
    }

    /**
     * Minutes are not capped at 59. For example, 3725 seconds shows as "62:05", and %02d pads
     * single digits with a zero.
     */
    private void updateTimeStatus(int duration) {
        int minutes = duration / 60;
        int seconds = duration % 60;
        timeLabel.setText(String.format("%02d:%02d", minutes, seconds));
    }

    public StateButton getSoundControl() {
        return soundControl;
    }

    public TextView getTimeLabel() {
        return timeLabel;
    }

    /**
     * Null until an ending card has built this part. Also null when its render failed.
     */
    public ImageView getAppIconImageView() {
        return appIconImageView;
    }

    public TextView getAppTitleTextView() {
        return appTitleTextView;
    }

    public TextView getCtaTextView() {
        return ctaTextView;
    }

    public FrameLayout getPlayFinishView() {
        return playFinishView;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public FrameLayout getProgressBar() {
        return progressBar;
    }
}
