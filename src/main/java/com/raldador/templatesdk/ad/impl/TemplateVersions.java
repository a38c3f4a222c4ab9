package com.raldador.templatesdk.ad.impl;

import java.util.ArrayList;
import java.util.List;

public final class TemplateVersions {
    /**
     * TemplateLoader keeps its own copy of this list; change both together or loading and
     * rendering will disagree.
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
