/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk.g;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** A dictionary read from JSON text; malformed text gives an empty one. */
public class f {
    public final JSONObject values;

    public f(String json) {
        JSONObject parsed = new JSONObject();
        try {
            parsed = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            Log.w("f", "not a JSON object: " + json);
        }
        values = parsed;
    }
}
