/*
 * Plain holder for an artwork's fields beyond the inherited ID. ResponseCallback fills it and
 * leaves each text field null when the answer omits it.
 */
package com.samsung.android.penup.model;

/**
 * An artwork: its title and description, the collection it is posted in, and whether others may
 * download it.
 */
public class ArtworkResource extends Resource {
    private String mTitle;
    private String mDescription;
    private String mCollectionId;
    private boolean mDownloadable;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getCollectionId() {
        return mCollectionId;
    }

    public void setCollectionId(String collectionId) {
        mCollectionId = collectionId;
    }

    /**
     * False unless the answer carries isDownloadable as true, since parsing defaults it to false.
     */
    public boolean getDownloadable() {
        return mDownloadable;
    }

    public void setDownloadable(boolean downloadable) {
        mDownloadable = downloadable;
    }
}
