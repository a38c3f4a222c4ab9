/*
 * A checked render failure that carries a numeric code with the message and cause.
 */
package com.raldador.templatesdk.ad.api;

/**
 * A render that failed; code 1 is a template that could not be rendered.
 */
public class RenderException extends Exception {
    public final int code;

    public RenderException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
