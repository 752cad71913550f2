/*
 * Plain holder of four strings describing one side of an interaction, each set once by the
 * constructor in the order os, version, appName, link.
 */
package com.welvolia.inhouseads;

/**
 * Details of one side of an interaction.
 */
public class DataInterractElementInfo {
    public String os;
    public String version;
    public String appName;
    public String link;

    public DataInterractElementInfo(String os, String version, String appName, String link) {
        this.os = os;
        this.version = version;
        this.appName = appName;
        this.link = link;
    }
}
