/*
 * A single callback that replaces the shown text with a new string.
 */
package com.raldador.templatesdk.ad.api.content;

/**
 * A view whose text the ad sets, such as a call-to-action label.
 */
public interface TextContent {
    void update(String text);
}
