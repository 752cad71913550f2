/*
 * Parses the whole cross-promotion config in one constructor pass, using opt getters so absent
 * keys give 0, 0.0 or "" rather than an exception, and builds a CrossElement for each object in
 * cross_items.
 */
package com.welvolia.inhouseads;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The cross-promotion config loaded from the backend. JSON keys are the field names; missing
 * strings read as "". caps is kept in seconds: a caps_type of "hours" turns hours into seconds.
 */
public class InHouseCrossData {
    /**
     * Stays false only until the constructor finishes; every constructed instance ends with it
     * true.
     */
    public boolean isInitial = false;
    public int index_update;
    public int roll_out;
    public String caps_type;
    public float caps;
    public String type;
    public float time_delay_show;
    public float time_wait_ads;
    public float time_wait_video;
    public String region;
    public String server_link;
    public ArrayList<CrossElement> cross_items = new ArrayList<CrossElement>();

    public InHouseCrossData(JSONObject json) {
        index_update = json.optInt("index_update", 0);
        roll_out = json.optInt("roll_out", 0);
        caps_type = json.optString("caps_type", "");
        caps = (float) json.optDouble("caps", 0);
        // The unit check ignores case: caps 2 with caps_type "Hours" becomes 7200, while any other
        // caps_type, an empty one included, leaves caps as read.
        if (caps_type.toLowerCase().equals("hours"))
            caps = caps * 3600;
        type = json.optString("type", "");
        time_delay_show = (float) json.optDouble("time_delay_show", 0);
        time_wait_ads = (float) json.optDouble("time_wait_ads", 0);
        time_wait_video = (float) json.optDouble("time_wait_video", 0);
        region = json.optString("region", "");
        server_link = json.optString("server_link", "");
        JSONArray items = json.optJSONArray("cross_items");
        // Missing cross_items leaves an empty list, and non-object entries are dropped.
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null)
                    cross_items.add(new CrossElement(item));
            }
        }
        isInitial = true;
    }
}
