/*
 * Adds a name to the inherited ID; the name is null when the answer omits it.
 */
package com.samsung.android.penup.model;

/**
 * A collection of artworks: its ID and its name.
 */
public class CollectionResource extends Resource {
    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
