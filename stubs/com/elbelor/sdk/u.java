/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk;

/** A reward granted by an ad: type, name, quantity, campaign id. */
public class u {
    private final String type;
    private final String name;
    private final int quantity;
    private final String campaignId;

    public u(String type, String name, int quantity, String campaignId) {
        this.type = type;
        this.name = name;
        this.quantity = quantity;
        this.campaignId = campaignId;
    }

    public String a() {
        return type;
    }

    public String b() {
        return name;
    }

    public int c() {
        return quantity;
    }

    public String d() {
        return campaignId;
    }
}
