package com.fenbevex.golibrary.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a backend reply into a JSONObject. A reply that is not a JSON object gives an empty
 * object, so the caller's own JSONException path (a missing "error" key) handles it.
 */
public class JsonResponseParser {
    private final String response;

    public JsonResponseParser(String response) {
        this.response = response;
    }

    public JSONObject parse() {
        try {
            return new JSONObject(response);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
