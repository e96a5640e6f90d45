/*
 * Stand-in for the Facebook SDK's GraphResponse: the JSON answer of a stand-in GraphRequest.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mJsonObject;

    GraphResponse(JSONObject jsonObject) {
        mJsonObject = jsonObject;
    }

    /** The answered node; null when the request could not be answered. */
    public JSONObject getJSONObject() {
        return mJsonObject;
    }
}
