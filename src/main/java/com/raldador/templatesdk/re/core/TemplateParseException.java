package com.raldador.templatesdk.re.core;

/**
 * A template that cannot be parsed.
 */
public class TemplateParseException extends Exception {
    public TemplateParseException(String message) {
        super(message);
    }

    public TemplateParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
