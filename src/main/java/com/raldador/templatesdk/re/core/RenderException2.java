package com.raldador.templatesdk.re.core;

/**
 * A template or component that cannot be rendered.
 */
public class RenderException2 extends RuntimeException {
    public RenderException2(String message) {
        super(message);
    }

    public RenderException2(String message, Throwable cause) {
        super(message, cause);
    }
}
