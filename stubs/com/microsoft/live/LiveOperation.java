package com.microsoft.live;

import org.json.JSONObject;

/**
 * Stand-in for the Live SDK's finished REST call: the JSON the server answered, which holds an
 * "error" object when the call was refused.
 */
public class LiveOperation {

    private final JSONObject result;

    LiveOperation(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return result;
    }
}
