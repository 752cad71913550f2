/*
 * Plain holder combining the reporting ad id, the interaction and its two endpoint elements; all
 * fields start null.
 */
package com.welvolia.inhouseads;

/**
 * Payload of the backend's addInteraction report: who saw or clicked which app's ad.
 */
public class DataInterract {
    public String adsID;
    public CBInteract interact;
    public DataInterractElement from;
    public DataInterractElement to;
}
