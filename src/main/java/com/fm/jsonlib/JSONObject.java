/*
 * Wraps org.json.JSONObject under a project package and adds only two constructors; all parsing
 * and serialization come from the parent class.
 */
package com.fm.jsonlib;

/**
 * The JSON object used between the player and the server (org.json underneath).
 */
public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
        super();
    }

    /**
     * Parses the text; throws org.json.JSONException (unchecked) on bad JSON.
     */
    public JSONObject(String json) {
        super(json);
    }
}
