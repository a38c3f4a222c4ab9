/*
 * Declares prepare(), which takes no arguments and returns nothing.
 */
package com.seldenix.ssp.ad.prepare;

/**
 * A record that builds its final form before it is sent.
 */
public interface Preparable {
    void prepare();
}
