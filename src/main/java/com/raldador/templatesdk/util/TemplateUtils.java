/*
 * Helpers for templates: reading an asset as text, escaping a value for a JSON string and merging
 * two JSON objects.
 */
package com.raldador.templatesdk.util;

import android.app.Application;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class TemplateUtils {

    /**
     * readLine drops line terminators, so lines are joined with no separator; on a read error the
     * trace is printed and the text read so far, possibly empty, is returned.
     */
    public static String readAsset(Application application, String templateFileName) {
        StringBuilder builder = new StringBuilder();
        if (application == null) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(application.getAssets().open(templateFileName)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * The value as the content of a JSON string, without the quotes: a\"b for a"b, so that it can
     * stand inside a quoted template value.
     */
    public static String jsonStringContent(String value) {
        String quoted = JSONObject.quote(value);
        // JSONObject.quote wraps the escaped text in double quotes; dropping the first and last
        // character leaves only the content.
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Shallow merge on a copy of jsonOne: {"a":1,"b":2} with {"b":3} gives {"a":1,"b":3}, and a
     * nested object from jsonOther replaces the old one whole.
     */
    public static JSONObject mergeJson(JSONObject jsonOne, JSONObject jsonOther) throws JSONException {
        JSONObject results = new JSONObject(jsonOne.toString());
        Iterator<String> iterator = jsonOther.keys();
        while(iterator.hasNext()) {
            String key = iterator.next();
            results.put(key, jsonOther.get(key));
        }
        return results;
    }
}
