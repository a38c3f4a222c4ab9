/*
 * Wraps a tap on a template. The coordinates are copied out only by handle(), while the element id
 * and sub-element are read from the bundle on each call.
 */
package com.seldenix.ssp.ad.core.template;

import android.os.Bundle;

/**
 * A tap on a template element. The action is the element's type; the bundle holds the touch
 * points, the element id and, for a six-elements link, which link.
 */
public final class TemplateClickEvent extends TemplateAction {
  /**
   * These stay zero until handle() runs, and also stay zero for any key missing from the bundle,
   * since Bundle.getInt defaults to 0.
   */
  int downX, downY, upX, upY;

  public TemplateClickEvent(String action, Bundle bundle) {
    super(action, bundle);
  }

  @Override
  public final void handle() {
    downX = bundle.getInt("downX");
    downY = bundle.getInt("downY");
    upX = bundle.getInt("upX");
    upY = bundle.getInt("upY");
  }

  public final String getName() {
    return bundle.getString("id");
  }

  public final String getElements() {
    return bundle.getString("sub");
  }
}
