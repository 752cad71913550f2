/*
 * Holds the five install-referrer utm_ values and renders them as one JSON object whose keys come
 * from Referrer.EXPECTED_PARAMETERS.
 */
package com.rallerio.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The five utm_ values of the install referrer, as Referrer stores them.
 */
public class UtmSourceInfo {
    /**
     * Every value starts as "", so keys never set still appear in toJson with an empty string.
     */
    private String utmSource = "";
    private String utmMedium = "";
    private String utmTerm = "";
    private String utmContent = "";
    private String utmCampaign = "";

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public void setUtmMedium(String utmMedium) {
        this.utmMedium = utmMedium;
    }

    public void setUtmTerm(String utmTerm) {
        this.utmTerm = utmTerm;
    }

    public void setUtmContent(String utmContent) {
        this.utmContent = utmContent;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    /**
     * A JSON object keyed by the utm_ parameter names.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            // Keys are taken by position, so the array must list source, medium, term, content and
            // campaign in that order; a value set to null through its setter drops its key, since
            // org.json's put removes a mapping on null.
            json.put(Referrer.EXPECTED_PARAMETERS[0], utmSource);
            json.put(Referrer.EXPECTED_PARAMETERS[1], utmMedium);
            json.put(Referrer.EXPECTED_PARAMETERS[2], utmTerm);
            json.put(Referrer.EXPECTED_PARAMETERS[3], utmContent);
            json.put(Referrer.EXPECTED_PARAMETERS[4], utmCampaign);
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
