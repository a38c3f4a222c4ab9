package com.raldador.templatesdk.ad.impl;

import java.util.ArrayList;
import java.util.List;

public final class TemplateVersions {
    /**
     * Read by TemplateLoader, which falls back to an asset template for these versions, and by
     * isCompatibleVersion, which TemplateViewRenderer uses to refuse them.
     */
    public static final List<String> INCOMPATIBLE_VERSIONS = new ArrayList<String>() {{
        add("1.0.0");
        add("1.0.1");
    }};

    // A missing or empty version counts as incompatible
    public static boolean isCompatibleVersion(String version) {
        if (version == null || version.isEmpty()) {
            return false;
        }
        if (!INCOMPATIBLE_VERSIONS.contains(version)) {
            return true;
        }
        return false;
    }
}
