/*
 * Base class for template events. action and bundle are fixed at construction, and each subclass
 * decides which bundle keys handle() copies out before its fields are read.
 */
package com.seldenix.ssp.ad.core.template;

import android.os.Bundle;

/**
 * One event from a rendered template: its action name and the bundle that came with it.
 * handle() reads the bundle into the subclass's fields.
 */
public abstract class TemplateAction {
  public final String action;
  public final Bundle bundle;

  public TemplateAction(String action, Bundle bundle) {
    this.action = action;
    this.bundle = bundle;
  }

  public abstract void handle();
}
