/*
 * Marks something that can be torn down with one destroy call.
 */
package com.raldador.templatesdk.re.core;

public interface Destroyable {
    void destroy();
}
