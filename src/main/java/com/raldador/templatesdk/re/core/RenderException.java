/*
 * A checked exception with a message and an optional cause, separate from the api package's coded
 * RenderException.
 */
package com.raldador.templatesdk.re.core;

/**
 * A template that cannot be parsed.
 */
public class RenderException extends Exception {
    public RenderException(String message) {
        super(message);
    }

    public RenderException(String message, Throwable cause) {
        super(message, cause);
    }
}
