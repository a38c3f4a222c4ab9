/*
 * Static registry that maps component type strings to renderer instances. The static initialiser
 * builds one renderer per entry of the class table through reflection, passing the type key to a
 * public String constructor. Each renderer is then stored under the key it reports from
 * interested(), in an unmodifiable map. renderer(type) returns that shared instance, while
 * containerRenderer builds a new AreaRenderer on every call for types that a template declares as
 * containers.
 */
package com.raldador.templatesdk.re.core;

import com.raldador.templatesdk.re.compat.REKeep;
import com.raldador.templatesdk.re.renderer.AreaRenderer;
import com.raldador.templatesdk.re.renderer.ButtonRenderer;
import com.raldador.templatesdk.re.renderer.CtaRenderer;
import com.raldador.templatesdk.re.renderer.ImageRenderer;
import com.raldador.templatesdk.re.renderer.InteractionRenderer;
import com.raldador.templatesdk.re.renderer.LinearLayoutRenderer;
import com.raldador.templatesdk.re.renderer.LogoRenderer;
import com.raldador.templatesdk.re.renderer.SixElementsRenderer;
import com.raldador.templatesdk.re.renderer.TextRenderer;
import com.raldador.templatesdk.re.renderer.VideoRenderer;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@REKeep
public class ComponentRenderers {

    /**
     * Several keys share one renderer class, but each key gets its own instance, constructed with
     * that key.
     */
    private static final Map<String, Class<?>> rendererClasses = new HashMap<String, Class<?>>() {
        {
            put("adContainer", AreaRenderer.class);

            put("ctaContainer", AreaRenderer.class);

            put("container", AreaRenderer.class);

            put("linearContainer", LinearLayoutRenderer.class);

            put("logoContainer", AreaRenderer.class);

            put("video", VideoRenderer.class);

            put("text", TextRenderer.class);

            put("image", ImageRenderer.class);

            put("f_close", ButtonRenderer.class);

            put("close", ButtonRenderer.class);

            put("skip", ButtonRenderer.class);

            put("cta", CtaRenderer.class);

            put("sixElements", SixElementsRenderer.class);

            put("f_countSkip", ButtonRenderer.class);

            put("countSkip", ButtonRenderer.class);

            put("logo", ImageRenderer.class);

            put("defaultLogo", ImageRenderer.class);

            put("mainImage", ImageRenderer.class);

            put("mediaContainer", AreaRenderer.class);

            put("title", TextRenderer.class);

            put("desc", TextRenderer.class);

            put("appIcon", ImageRenderer.class);

            put("mute", ButtonRenderer.class);

            put("countText", TextRenderer.class);

            put("expandableText", TextRenderer.class);

            put("ctaDownload", CtaRenderer.class);

            put("shake", ImageRenderer.class);

            put("shakeBackground", AreaRenderer.class);

            put("ad_logo", LogoRenderer.class);

            put("interaction", InteractionRenderer.class);

        }
    };

    private static final Map<String, ComponentRenderer> renderersByType;

    static {

        Map<String, ComponentRenderer> map = new HashMap<String, ComponentRenderer>();

        // Entries are stored under renderer.interested(), not under the table key. If two
        // renderers report the same key, the later one replaces the earlier, and HashMap iteration
        // order decides which one that is.
        for (Map.Entry<String, Class<?>> entry : rendererClasses.entrySet()) {

            ComponentRenderer renderer = createRenderer(entry.getValue(), entry.getKey());

            // A class whose construction fails is skipped, so renderer() returns null for its
            // type.
            if (null != renderer) {
                map.put(renderer.interested(), renderer);
            }
        }

        renderersByType = Collections.unmodifiableMap(map);
    }

    private static ComponentRenderer createRenderer(Class<?> rendererClass, String id) {

        try {
            // id.getClass() is String.class, so the class needs a public constructor that takes a
            // single String. Any failure, whether a missing constructor, an exception from the
            // constructor or a failed cast, is swallowed and yields null.
            Constructor<?> constructor = rendererClass.getConstructor(id.getClass());
            return (ComponentRenderer) constructor.newInstance(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the shared instance built at class load, or null for a type that is not registered.
     */
    public static ComponentRenderer renderer(String type) {

        return renderersByType.get(type);
    }

    public static ComponentRenderer containerRenderer(String id) {
        // A new instance is built on every call and never cached. For example, the id "banner"
        // yields "container/banner", and a null id yields "container/null".
        return createRenderer(AreaRenderer.class, "container/".concat(String.valueOf(id)));
    }
}
