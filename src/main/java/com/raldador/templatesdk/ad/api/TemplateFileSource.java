/*
 * A single lookup that returns a template file's text by file name and macros.
 */
package com.raldador.templatesdk.ad.api;

import java.util.Map;

/**
 * Supplies a template file by name; null or empty falls back to the bundled asset.
 */
public interface TemplateFileSource {
    String getTemplateFile(String fileName, Map<String, String> macros);
}
