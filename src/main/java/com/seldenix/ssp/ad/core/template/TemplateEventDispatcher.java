/*
 * Routes template events to the listener registered for their kind. dispatchEvent first calls
 * handle, so the event parses its bundle into fields. It then picks a branch by the event's
 * runtime class and switches again on the action. It calls the matching method on actionListener,
 * showListener or videoListener when that listener is set. Unknown actions or statuses produce no
 * call, and a null listener is skipped silently.
 */
package com.seldenix.ssp.ad.core.template;

import android.graphics.Point;

import java.util.Objects;

public final class TemplateEventDispatcher {
  public TemplateCallbacks.ActionListener actionListener;

  public TemplateCallbacks.ShowEventListener showListener;

  public TemplateCallbacks.VideoEventListener videoListener;

  public final void dispatchEvent(TemplateAction event) {
    if (event == null) {
      return;
    }
    event.handle();
    if (event instanceof TemplateClickEvent) {
      TemplateClickEvent clickEvent = (TemplateClickEvent) event;
      // The five click-like actions report the action name and the down and up touch points,
      // whatever the touchType.
      switch (clickEvent.action) {
        case "click":
        case "cta":
        case "adContainer":
        case "ctaContainer":
        case "interaction":
          if (this.actionListener != null) {
            this.actionListener.onClick(clickEvent.action, new Point(clickEvent.downX, clickEvent.downY), new Point(clickEvent.upX, clickEvent.upY), clickEvent.bundle);
          }
          break;
        case "sixElements":
          // For sixElements, close, skip, mute and replay, an event whose touchType is touch_down
          // is dropped, so only the release of a touch reaches the listener; a missing touchType
          // does not count as touch_down.
          if (!Objects.equals("touch_down", clickEvent.bundle.getString("touchType"))) {
            if (this.actionListener != null) {
              this.actionListener.onSixElements(clickEvent.getElements());
            }
            break;
          }
          break;
        case "close":
          if (!Objects.equals("touch_down", clickEvent.bundle.getString("touchType"))) {
            if (this.actionListener != null) {
              this.actionListener.onClose(clickEvent.bundle);
            }
            break;
          }
          break;
        case "skip":
          if (!Objects.equals("touch_down", clickEvent.bundle.getString("touchType"))) {
            if (this.actionListener != null) {
              this.actionListener.onSkip(clickEvent.bundle);
            }
            break;
          }
          break;
        case "mute":
          if (!Objects.equals("touch_down", clickEvent.bundle.getString("touchType"))) {
            if (this.actionListener != null) {
              // A selected value of 1 means muted; any other value, including a missing key that
              // defaults to 0, reports unmuted.
              this.actionListener.onMute(clickEvent.bundle.getInt("selected", 0) == 1);
            }
            break;
          }
          break;
        default:
          // Actions not matched above are matched again by the event's getName(); ad_click_cover
          // is reported as a click without the touch_down check.
          if ("replay".equals(clickEvent.getName())) {
            if (!Objects.equals("touch_down", clickEvent.bundle.getString("touchType"))) {
              if (this.actionListener != null) {
                this.actionListener.onReplay();
              }
              break;
            }
          } else if ("ad_click_cover".equals(clickEvent.getName())) {
            if (this.actionListener != null) {
              this.actionListener.onClick(clickEvent.getName(), new Point(clickEvent.downX, clickEvent.downY), new Point(clickEvent.upX, clickEvent.upY), clickEvent.bundle);
            }
          }
          break;
      }
    } else if (event instanceof ShowEvent) {
      ShowEvent showEvent = (ShowEvent) event;
      switch (event.action) {
        case "showStatusDidChange":
          if (this.showListener != null) {
            // A hasFocus of true is reported as onFocus, and false as onHidden.
            if (showEvent.hasFocus) {
              showListener.onFocus(showEvent.bundle);
            } else {
              showListener.onHidden();
            }
          }
          break;
        case "showTimeDidChange":
          if (this.showListener != null) {
            // handle filled showEvent.time from the bundle's time entry.
            this.showListener.onShowTime(showEvent.time, event.bundle);
          }
          break;
        case "showVisibleRatioChange":
          if (this.showListener != null) {
            this.showListener.onVisibleRatio(showEvent.visibleRatio);
          }
          break;
      }
    } else if (event instanceof TemplateVideoEvent) {
      TemplateVideoEvent videoEvent = (TemplateVideoEvent) event;
      switch (event.action) {
        case "statusDidChange":
          if (this.videoListener != null) {
            // UNKNOWN, which handle keeps for unmapped status codes, produces no callback.
            switch (videoEvent.status) {
              case READY:
                this.videoListener.onReady(event.bundle);
                break;
              case PLAYING:
                this.videoListener.onPlaying();
                break;
              case PAUSE:
                this.videoListener.onPause();
                break;
              case FINISH:
                this.videoListener.onFinish();
                break;
              case ERROR:
                // handle fills errorCode only for status ERROR.
                this.videoListener.onError(videoEvent.errorCode);
                break;
            }
          }
          break;
        case "progressDidChange":
          if (this.videoListener != null) {
            this.videoListener.onProgress(videoEvent.progress);
          }
          break;
        case "playTimeDidChange":
          if (this.videoListener != null) {
            this.videoListener.onPlayTime(videoEvent.playTime);
          }
          break;
        case "videoClick":
          if (this.videoListener != null) {
            this.videoListener.onVideoClick();
          }
          break;
      }
    }
  }
}
