/*
 * Plain holder tying a bundle id to its element info; one instance describes each side, from and
 * to, of a DataInterract.
 */
package com.welvolia.inhouseads;

/**
 * One side of an interaction: the app that showed the ad, or the promoted app.
 */
public class DataInterractElement {
    public String bundleID;
    public DataInterractElementInfo info;

    public DataInterractElement(String bundleID, DataInterractElementInfo info) {
        this.bundleID = bundleID;
        this.info = info;
    }
}
