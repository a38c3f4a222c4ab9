/*
 * A single check, which Layout runs on each of its non-null parts.
 */
package com.raldador.templatesdk.re.core;

/**
 * A template part that can tell whether its values are usable.
 */
public interface Validatable {
    boolean validate();
}
