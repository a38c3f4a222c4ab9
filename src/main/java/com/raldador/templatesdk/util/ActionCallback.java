/*
 * A generic callback that takes two values and returns nothing.
 */
package com.raldador.templatesdk.util;

public interface ActionCallback<A, B> {
    void accept(A a, B b);
}
