/*
 * Checked exception for OAID failures, built either from a message or by wrapping the exception
 * that caused the failure.
 */
package com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid;

/**
 * Error handed to {@link OaidCallback#onOAIDGetError(Exception)} when an OAID lookup fails.
 */
public class YTOAIDException extends Exception {
    public YTOAIDException(String message) {
        super(message);
    }

    public YTOAIDException(Throwable cause) {
        super(cause);
    }
}
