/*
 * Holds the ID every parsed resource gets; parsing fails the answer when the id is missing.
 */
package com.samsung.android.penup.model;

/**
 * The common parent of the resources the PENUP API gives: each has an ID.
 */
public class Resource {
    private String mId;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }
}
