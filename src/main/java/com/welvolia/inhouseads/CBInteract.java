/*
 * Plain mutable holder pairing an interaction's type code with its element detail, nested inside
 * DataInterract.
 */
package com.welvolia.inhouseads;

/**
 * The interaction of a report: type 0 for an impression, 1 for a click.
 */
public class CBInteract {
    public int type;
    public CBInteractDetail detail;

    public CBInteract(int type, CBInteractDetail detail) {
        this.type = type;
        this.detail = detail;
    }
}
