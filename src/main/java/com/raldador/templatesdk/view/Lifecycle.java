/*
 * start sets up and destroy undoes it, as ClickBinding shows.
 */
package com.raldador.templatesdk.view;

/**
 * A listener or tracker that an ad starts with its view and destroys with it.
 */
public interface Lifecycle {
    void start();

    void destroy();
}
