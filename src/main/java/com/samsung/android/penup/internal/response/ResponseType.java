/*
 * Tags a request's answer: the flag makes ResponseCallback read result either as an array plus
 * cursor or as one object, and the constant picks the model class.
 */
package com.samsung.android.penup.internal.response;

/**
 * What a request answers with: one resource or a list of them, and of which kind.
 */
public enum ResponseType {
    ARTWORK(false),
    ARTWORK_LIST(true),
    ARTIST(false),
    ARTIST_LIST(true),
    COLLECTION(false),
    COLLECTION_LIST(true),
    NEW_COLLECTION(false);

    private final boolean mList;

    ResponseType(boolean list) {
        mList = list;
    }

    public boolean isResponseListType() {
        return mList;
    }
}
