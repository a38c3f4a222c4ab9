package com.seldenix.ssp.ad.utils;

/**
 * Runnable that stores an owner timer and a millisecond value; run has no body.
 */
public final class CountdownTimer2$5 implements Runnable {
    final CountdownTimer2 owner;
    final long millis;

    public CountdownTimer2$5(CountdownTimer2 owner, long millis) {
        this.owner = owner;
        this.millis = millis;
    }

    @Override
    public final void run() {
    }

}
