/*
 * Plain holder of the three values sent with an addInstalled report; all fields start null.
 */
package com.welvolia.inhouseads;

/**
 * Payload of the backend's addInstalled report.
 */
public class DataInstalled {
    public String adsID;
    public String bundleID;
    public String OS;
}
