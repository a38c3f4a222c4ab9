/*
 * Holds the lifecycle state of a shown template: handle copies the one field named by the action
 * from the bundle, and TemplateEventDispatcher reads it afterwards.
 */
package com.seldenix.ssp.ad.core.template;

import android.os.Bundle;

public final class ShowEvent extends TemplateAction {
  boolean hasFocus;
  long time;
  float visibleRatio;
  public ShowEvent(String action, Bundle bundle) {
    super(action, bundle);
  }
  @Override
  public final void handle() {
    switch (action) {
      case "showStatusDidChange":
        this.hasFocus = this.bundle.getBoolean("hasFocus");
        break;
      case "showTimeDidChange":
        // The bundle value is read as an int and widened to long; a missing key gives 0.
        this.time = this.bundle.getInt("time");
        break;
      case "showVisibleRatioChange":
        this.visibleRatio = this.bundle.getFloat("ratio");
        break;
    }
  }
}
