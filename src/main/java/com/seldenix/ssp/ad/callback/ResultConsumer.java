/*
 * Single-method generic consumer, usable as a lambda that takes one result.
 */
package com.seldenix.ssp.ad.callback;

public interface ResultConsumer<T> {
    void accept(T data);
}
