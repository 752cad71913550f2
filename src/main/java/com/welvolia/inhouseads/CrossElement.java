/*
 * Builds one promoted app from its config JSON, reading bundle_id and app_name with "" as fallback
 * and turning each object in the variants array into a CrossElementVariant.
 */
package com.welvolia.inhouseads;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One promoted app of the config, with its ad variants.
 */
public class CrossElement {
    public String bundle_id;
    public String app_name;
    public ArrayList<CrossElementVariant> variants = new ArrayList<CrossElementVariant>();

    public CrossElement(JSONObject json) {
        bundle_id = json.optString("bundle_id", "");
        app_name = json.optString("app_name", "");
        // A missing variants array leaves the list empty rather than null, and non-object entries
        // are skipped, so indices in variants can differ from positions in the JSON.
        JSONArray items = json.optJSONArray("variants");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null)
                    variants.add(new CrossElementVariant(item));
            }
        }
    }
}
