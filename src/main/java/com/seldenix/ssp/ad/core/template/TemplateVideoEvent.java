/*
 * Parses a video event's bundle into playback fields (status, progress, play time and error code),
 * which TemplateEventDispatcher reads after handle runs.
 */
package com.seldenix.ssp.ad.core.template;

import android.os.Bundle;

public final class TemplateVideoEvent extends TemplateAction {
  enum Status {
    UNKNOWN,
    PLAYING,   //播放
    PAUSE,     //暂停
    READY,     //视频准备好
    FINISH,    //播放结束
    ERROR
  }
  Status status = Status.UNKNOWN;
  int progress = 0;
  int playTime;
  //错误码
  int errorCode = 0;
  public TemplateVideoEvent(String action, Bundle bundle) {
    super(action, bundle);
  }
  @Override
  public final void handle() {
    switch (action) {
      case "statusDidChange":
        int statusInt = this.bundle.getInt("status");
        // The numeric codes do not follow the enum order: 1 is READY, 2 PLAYING, 3 PAUSE, 4 FINISH
        // and 5 ERROR. 0 sets UNKNOWN, and any other value leaves the initial UNKNOWN. For code 3
        // the dispatcher calls onPause.
        switch (statusInt) {
          case 0:{
            this.status = Status.UNKNOWN;
            break;
          }
          case 1:{
            this.status = Status.READY;
            break;
          }
          case 2:{
            this.status = Status.PLAYING;
            break;
          }
          case 3:{
            this.status = Status.PAUSE;
            break;
          }
          case 4:{
            this.status = Status.FINISH;
            break;
          }
          case 5:{
            this.status = Status.ERROR;
            // errorCode is read only with status 5; a missing key gives 0.
            this.errorCode = this.bundle.getInt("errorCode");
            break;
          }
        }
        break;
      case "progressDidChange":
        this.progress = this.bundle.getInt("progress");
        break;
      case "playTimeDidChange":
        this.playTime = this.bundle.getInt("time");
        break;
      case "videoClick":
        // videoClick carries no data, and the action alone leads the dispatcher to call
        // onVideoClick.
        break;
    }
  }
}
