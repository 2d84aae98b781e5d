/*
 * Argument guards for API calls: each check either returns quietly or throws
 * IllegalArgumentException, and the message starts with the name the caller passed, so the error
 * names the bad argument. Only checkPageToken reports through its return value instead.
 */
package com.samsung.android.penup.internal;

import android.net.Uri;

import java.io.File;

/**
 * Checks the arguments of the API calls; a bad argument throws IllegalArgumentException at the
 * call itself.
 */
public class Validator {
    private static final int MIN_MAX_RESULTS = 1;
    private static final int MAX_MAX_RESULTS = 100;

    private Validator() {
    }

    public static void checkNull(Object object, String name) {
        if (object == null) {
            throw new IllegalArgumentException(name + " must not be null.");
        }
    }

    public static void checkNullOrEmpty(String string, String name) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be null or empty.");
        }
    }

    /**
     * Both bounds are inclusive: 1 and 100 pass, while 0 or 101 throw.
     */
    public static void checkMaxResults(int maxResults, String name) {
        if (maxResults < MIN_MAX_RESULTS || maxResults > MAX_MAX_RESULTS) {
            throw new IllegalArgumentException(name + " must be between " + MIN_MAX_RESULTS
                    + " and " + MAX_MAX_RESULTS + ".");
        }
    }

    /**
     * True when the token can be sent as the "after" parameter; a null or empty token asks for the
     * first page.
     */
    public static boolean checkPageToken(String pageToken) {
        return pageToken != null && !pageToken.isEmpty();
    }

    /**
     * The image is read from the URI's path, so the path must name a readable file.
     */
    public static void checkFileValidation(Uri uri, String name) {
        // getPath() drops the scheme and authority, so only a URI whose path is a filesystem path
        // can pass; a URI with no path gives null and is rejected.
        String path = uri.getPath();
        if (path == null || !new File(path).isFile() || !new File(path).canRead()) {
            throw new IllegalArgumentException(name + " must be the URI of a readable file.");
        }
    }

    public static void checkLength(String string, int maxLength, String name) {
        // string must be non-null: length() on null throws NullPointerException, not this method's
        // IllegalArgumentException. A string of exactly maxLength characters passes.
        if (string.length() > maxLength) {
            throw new IllegalArgumentException(name + " must be at most " + maxLength
                    + " characters long.");
        }
    }
}
