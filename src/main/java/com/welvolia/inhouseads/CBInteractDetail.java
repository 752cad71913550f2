/*
 * Plain holder wrapping the element name of an interaction, set once by its constructor.
 */
package com.welvolia.inhouseads;

/**
 * The ad element of an interaction: "video" or "image".
 */
public class CBInteractDetail {
    public String element;

    public CBInteractDetail(String element) {
        this.element = element;
    }
}
