/*
 * A generic one-argument callback; ClickBinding uses it to pass a component id.
 */
package com.raldador.templatesdk.util;

public interface Callback<T> {
    void accept(T t);
}
