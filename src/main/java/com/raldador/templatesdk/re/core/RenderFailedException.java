/*
 * The unchecked counterpart of RenderException: it extends RuntimeException, so render paths can
 * throw it without declaring it.
 */
package com.raldador.templatesdk.re.core;

/**
 * A template or component that cannot be rendered.
 */
public class RenderFailedException extends RuntimeException {
    public RenderFailedException(String message) {
        super(message);
    }

    public RenderFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
