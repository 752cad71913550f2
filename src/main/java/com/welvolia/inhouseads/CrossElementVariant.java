/*
 * Reads one ad variant out of its config JSON with opt getters, so a missing key gives a default
 * instead of an exception: "" for strings, 0 for numbers and false for loop_video.
 */
package com.welvolia.inhouseads;

import org.json.JSONObject;

/**
 * One variant of a promoted app's ad; roll_out is its weight among the app's variants.
 */
public class CrossElementVariant {
    public int roll_out;
    public String app_link;
    public String market_link;
    public String image_link;
    public String video_link;
    public String icon_link;
    public String loading_type;
    public String close_location;
    public int vleft;
    public int vtop;
    public int vright;
    public int vbottom;
    public boolean loop_video;

    public CrossElementVariant(JSONObject json) {
        // A variant without roll_out gets weight 0.
        roll_out = json.optInt("roll_out", 0);
        app_link = json.optString("app_link", "");
        market_link = json.optString("market_link", "");
        image_link = json.optString("image_link", "");
        video_link = json.optString("video_link", "");
        icon_link = json.optString("icon_link", "");
        loading_type = json.optString("loading_type", "");
        close_location = json.optString("close_location", "");
        // Each of the four v-prefixed values defaults to 0 on its own when absent.
        vleft = json.optInt("vleft", 0);
        vtop = json.optInt("vtop", 0);
        vright = json.optInt("vright", 0);
        vbottom = json.optInt("vbottom", 0);
        // optBoolean also accepts the strings "true" and "false" in any case.
        loop_video = json.optBoolean("loop_video", false);
    }
}
