/*
 * Converts any object into a JSONObject through a lazily created single instance.
 */
package com.fm.libcore4all.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fm.jsonlib.JSONObject;

public class JsonUtils {

    private static volatile JsonUtils jsonUtils = null;

    public static JsonUtils getInstance() {
        if (jsonUtils == null) {
            jsonUtils = new JsonUtils();
        }
        return jsonUtils;
    }

    private JsonUtils() {
    }

    /**
     * Round trip through a JSON string, so the result follows the mapper's settings; a failure to
     * serialise or to parse is thrown to the caller.
     */
    public JSONObject convertToJsonObject(ObjectMapper mapper, Object object) throws Exception {
        return new JSONObject(mapper.writeValueAsString(object));
    }
}
