package com.samsung.android.penup.model;

/**
 * An artist, known by its ID.
 */
public class ArtistResource extends Resource {
}
