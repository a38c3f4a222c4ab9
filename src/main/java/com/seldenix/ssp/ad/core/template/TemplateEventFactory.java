/*
 * Maps an event type string to its event class: click to TemplateClickEvent, lifecycle to
 * ShowEvent, video to TemplateVideoEvent.
 */
package com.seldenix.ssp.ad.core.template;

import android.os.Bundle;

public final class TemplateEventFactory {
  public static TemplateAction createEvent(String type, String action, Bundle bundle) {
    TemplateAction event = null;
    switch (type) {
      case "click":
        event = new TemplateClickEvent(action, bundle);
        break;
      case "lifecycle":
        event = new ShowEvent(action, bundle);
        break;
      case "video":
        event = new TemplateVideoEvent(action, bundle);
        break;
    }
    // Any other type returns null, which dispatchEvent ignores; a null type throws
    // NullPointerException from the String switch.
    return event;
  }
}
