/*
 * Plain stand-in for the APICloud engine's call context: the params of one script call, and the
 * script's callback, which success() and error() hand (ret, err) to.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

import java.util.function.BiConsumer;

public class UZModuleContext {
    private final JSONObject params;
    private final BiConsumer<JSONObject, JSONObject> callback;

    public UZModuleContext(JSONObject params, BiConsumer<JSONObject, JSONObject> callback) {
        this.params = params;
        this.callback = callback;
    }

    /** Null when the key is absent. */
    public String optString(String key) {
        return params.has(key) ? params.optString(key) : null;
    }

    public int optInt(String key) {
        return params.optInt(key);
    }

    public int optInt(String key, int defaultValue) {
        return params.optInt(key, defaultValue);
    }

    public long optLong(String key) {
        return params.optLong(key);
    }

    /** The engine keeps the script callback for later calls when delete is false. */
    public void success(JSONObject ret, boolean delete) {
        callback.accept(ret, null);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        callback.accept(ret, err);
    }
}
