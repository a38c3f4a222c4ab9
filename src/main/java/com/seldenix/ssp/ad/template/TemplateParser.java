/*
 * Parses a JSON template string into component nodes. The root is the object under the "template"
 * key, and every object in a "components" array becomes a child. A component that names an
 * "element" is expanded by loading template_<element>.json, first from the SDK's template file
 * source and then from the app's assets, and merging that file with the component's own keys.
 * Malformed root JSON, and components lacking an id or type, raise RenderException unchecked so it
 * passes through methods that declare no exceptions.
 */
package com.seldenix.ssp.ad.template;

import com.raldador.templatesdk.ad.api.RenderSDK;
import com.raldador.templatesdk.re.core.ChildNodeIterable;
import com.raldador.templatesdk.re.core.ComponentConfig;
import com.raldador.templatesdk.re.core.RenderException;
import com.raldador.templatesdk.re.core.RenderRequest;
import com.raldador.templatesdk.re.core.TemplateLog;
import com.raldador.templatesdk.util.TemplateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateParser extends AbstractTemplateParser {

    public TemplateParser(String value, RenderRequest metadata) {
        super(value, metadata);
    }

    private static ChildNodeIterable<JSONObject> parseRoot(String value, RenderRequest metadata) {
        JSONObject rootObject = null;

        try {
            // optJSONObject yields null when "template" is missing or is not an object, and that
            // null is passed to ComponentParser as is.
            rootObject = new JSONObject(value).optJSONObject("template");
        } catch (JSONException e) {
            throw sneakyThrow(new RenderException("invalid json string",e));
        }
        return new ComponentParser(rootObject,metadata);
    }

    @Override
    protected final ChildNodeIterable buildRoot(Object value, RenderRequest metadata) {
        return parseRoot((String) value, metadata);
    }

    /**
     * Rethrows a checked exception without declaring it, as the overridden methods declare none.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static final class ComponentParser extends ChildNodeIterable {
        public ComponentParser(JSONObject value,RenderRequest metadata) {
            super(value, metadata);
        }

        private static ChildNodeIterable<JSONObject> parseComponent(JSONObject componentObject, RenderRequest metadata) {
            JSONObject defaultBaseConfig = null;
            JSONObject config = componentObject;
            String element = componentObject.optString("element", "");

            if (!element.isEmpty()) {
                // For example, element "button" selects the file template_button.json.
                String elementFileName = "template_" + element + ".json";

                String value = null;
                if (RenderSDK.getTemplateFileSource() != null) {
                    value = RenderSDK.getTemplateFileSource().getTemplateFile(elementFileName, metadata.macros);
                }

                // A null or empty result from the file source falls back to the bundled asset of
                // the same name.
                if (value == null || value.isEmpty()) {
                    value = TemplateUtils.readAsset(RenderSDK.getApplication(), elementFileName);
                }

                try {
                    assert value != null;
                    JSONObject root = new JSONObject(value);
                    defaultBaseConfig = root.getJSONObject("template");

                    // The element key is removed before merging, so it is not carried into the
                    // merge from the component.
                    componentObject.remove("element");

                    // merge local JSON config & default config
                    config = TemplateUtils.mergeJson(componentObject, defaultBaseConfig);

                    TemplateLog.debug("elementFileName: " + elementFileName);
                } catch (JSONException e) {
                    TemplateLog.error("ComponentConfig constructor error: " + e);
                }
            }
            return new ComponentParser(config, metadata);
        }

        @Override
        public ChildNodeIterable buildRoot(Object value, RenderRequest metadata) {

            return parseComponent((JSONObject) value, metadata);
        }

        @Override
        public List getChildren(Object value) {
            // A missing or non-array "components" key makes a leaf. Entries that are not objects
            // are dropped.
            JSONArray childArray = ((JSONObject) value).optJSONArray("components");
            if (childArray == null) {
                return Collections.emptyList();
            }

            List componentList = new ArrayList<>();
            for (int index=0; index < childArray.length(); index++) {
                JSONObject object = childArray.optJSONObject(index);
                if (object != null) {
                    componentList.add(object);
                }
            }
            return componentList;
        }

        @Override
        public ComponentConfig getConfig(Object value) {
            return new ComponentConfig((JSONObject) value);
        }

        @Override
        public String getId(Object value) {
            // optString returns an empty string for a missing key, so an absent id and an empty id
            // are both rejected.
            String id = ((JSONObject) value).optString("id");
            if (id.isEmpty()) {
                throw sneakyThrow(new RenderException("invalid component id value"));
            }
            return id;
        }

        @Override
        public String getType(Object value) {
            // A missing or empty type is rejected the same way.
            String type = ((JSONObject) value).optString("type");
            if (type.isEmpty()) {
                throw sneakyThrow(new RenderException("invalid component id value"));
            }
            return type;
        }
    }
}
