/*
 * Single-method interface, so a lambda can serve as the listener; AdUserInteraction comes from the
 * template SDK.
 */
package com.seldenix.ssp.ad.callback;

import com.raldador.templatesdk.ad.impl.AdUserInteraction;

/**
 * Hears the user's interactions with a template ad.
 */
public interface AdEventListener {
    void onUserInteraction(AdUserInteraction interaction);
}
