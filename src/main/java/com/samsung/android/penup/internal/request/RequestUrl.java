/*
 * Assembles a request URL by appending URL-encoded path segments to the base URL constant and then
 * adding query parameters one at a time. The constants name the path segments and query keys and
 * values. getUrlString returns the text built so far, so parameters must be added before it is
 * read.
 */
package com.samsung.android.penup.internal.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestUrl {

    public static final String BASE_URL = "https://apis.penup.com/v0/";

    public static final String PATH_ME = "me";
    public static final String PATH_ARTWORK = "artwork";
    public static final String PATH_FEED = "feed";
    public static final String PATH_COLLECTION = "collection";
    public static final String PATH_FOLLOWING = "following";
    public static final String PATH_FOLLOWER = "follower";
    public static final String PATH_POPULAR = "popular";
    public static final String PATH_TAG = "tag";
    public static final String PATH_ARTIST = "artist";
    public static final String PATH_PROFILE = "profile";


    public static final String QUERY_FIELD_CLIENT_ID = "clientId";
    public static final String QUERY_FIELD_ACCESS_TOKEN = "access_token";
    public static final String QUERY_FIELD_SCOPE = "scope";
    public static final String QUERY_FIELD_LIMIT = "limit";
    public static final String QUERY_FILED_TYPE = "type";
    public static final String QUERY_FIELD_AFTER = "after";
    public static final String QUERY_FIELD_FILTER = "filter";

    public static final String QUERY_VALUE_POST = "post";
    public static final String QUERY_VALUE_REPOST = "repost";
    public static final String QUERY_VALUE_COLLECTION = "collection";
    public static final String QUERY_VALUE_ARTIST = "artist";
    public static final String QUERY_VALUE_TAG = "tag";

    private static final String CHARSET_UTF_8 = "utf-8";

    /**
     * Tracks whether "?" has been written, so later parameters are joined with "&".
     */
    private boolean mQueryString = false;
    private StringBuilder mRequestUrl = new StringBuilder(BASE_URL);

    /**
     * Each segment is UTF-8 form-encoded and followed by "/", and the final slash is removed.
     * ("me", "artwork") ends in "me/artwork". With no segments, the base URL's own trailing slash
     * is removed.
     */
    public RequestUrl(String... paths){
        String nextPath;
        for (String path : paths){
            try {
                // URLEncoder form-encoding turns a space into "+" and a "/" into "%2F", so one
                // argument can never split into two segments.
                nextPath = URLEncoder.encode(path, CHARSET_UTF_8);
                mRequestUrl.append(nextPath);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mRequestUrl.append("/");
        }
        mRequestUrl.deleteCharAt(mRequestUrl.length() - 1);
    }

    /**
     * Null or empty values are skipped with no key written. Keys and values are appended as given,
     * without encoding.
     */
    public void addQueryString(String key, String value){
        if (value == null || value.isEmpty()){
            return;
        }

        // Example: adding limit=20 and then after=x yields "...?limit=20&after=x".
        if (!mQueryString){
            mRequestUrl.append("?");
            mQueryString = true;
        } else {
            mRequestUrl.append("&");
        }
        mRequestUrl.append(key);
        mRequestUrl.append("=");
        mRequestUrl.append(value);
    }

    public String getUrlString() {
        return mRequestUrl.toString();
    }
}
