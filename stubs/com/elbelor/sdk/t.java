/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk;

/** A purchase requested by an ad: name, product id, quantity, campaign id, content id. */
public class t {
    private final String name;
    private final String productId;
    private final int quantity;
    private final String campaignId;
    private final String contentId;

    public t(String name, String productId, int quantity, String campaignId, String contentId) {
        this.name = name;
        this.productId = productId;
        this.quantity = quantity;
        this.campaignId = campaignId;
        this.contentId = contentId;
    }

    public String a() {
        return name;
    }

    public String b() {
        return productId;
    }

    public int c() {
        return quantity;
    }

    public String d() {
        return campaignId;
    }

    public String e() {
        return contentId;
    }
}
