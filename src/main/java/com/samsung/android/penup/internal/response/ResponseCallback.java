/*
 * Parses one JSON answer and completes exactly one callback. The object is built for either a
 * single-resource or a list callback, and from either raw JSON or a result made on the device.
 * run() parses with org.json and maps every parse failure, including a null answer, to code 1000.
 * parseResource picks the model class from the ResponseType, and deliver routes the outcome to
 * whichever callback the constructor stored.
 */
package com.samsung.android.penup.internal.response;

import com.samsung.android.penup.ResourceCallback;
import com.samsung.android.penup.ResourceListCallback;
import com.samsung.android.penup.ResponseResult;
import com.samsung.android.penup.model.ArtistResource;
import com.samsung.android.penup.model.ArtworkResource;
import com.samsung.android.penup.model.CollectionResource;
import com.samsung.android.penup.model.Resource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's answer into a ResponseResult and the resource, or the list and its cursor,
 * and hands them to the callback. It runs on the handler of the thread that made the request.
 *
 * The answers it reads:
 * <pre>
 * an error        {"code": 3001, "message": "..."}
 * one resource    {"code": 0, "message": "OK", "result": {resource}}
 * a list          {"code": 0, "message": "OK", "result": [{resource}, ...], "cursor": "..."}
 *                 cursor: the "after" token of the next page, left out on the last page
 * artwork         {"id": "...", "title": "...", "description": "...", "collectionId": "...",
 *                  "isDownloadable": true}
 * artist          {"id": "..."}
 * collection      {"id": "...", "name": "..."}
 * </pre>
 * Code 0 is success. An answer that is missing or does not parse gives code 1000.
 */
public class ResponseCallback implements Runnable {
    private static final String JSON_CODE = "code";
    private static final String JSON_MESSAGE = "message";
    private static final String JSON_RESULT = "result";
    private static final String JSON_CURSOR = "cursor";
    private static final String JSON_ID = "id";
    private static final String JSON_TITLE = "title";
    private static final String JSON_DESCRIPTION = "description";
    private static final String JSON_COLLECTION_ID = "collectionId";
    private static final String JSON_IS_DOWNLOADABLE = "isDownloadable";
    private static final String JSON_NAME = "name";

    /**
     * Set only by the JSON constructors. The ResponseResult constructors leave it and
     * mResponseType null, and run never reads them because it returns early when mResponseResult
     * is set.
     */
    private String mJson;
    private ResponseType mResponseType;
    private ResponseResult mResponseResult;
    /**
     * Exactly one of the two callback fields is non-null, whichever one the constructor took;
     * deliver tests the list one first.
     */
    private ResourceCallback<? extends Resource> mResourceCallback;
    private ResourceListCallback<? extends Resource> mResourceListCallback;

    public ResponseCallback(String json, ResponseType responseType, ResourceListCallback<? extends Resource> callback) {
        mJson = json;
        mResponseType = responseType;
        mResourceListCallback = callback;
    }

    public ResponseCallback(String json, ResponseType responseType, ResourceCallback<? extends Resource> callback) {
        mJson = json;
        mResponseType = responseType;
        mResourceCallback = callback;
    }

    /**
     * For a result made on the device; the callback gets no resource.
     */
    public ResponseCallback(ResponseResult responseResult, ResourceListCallback<? extends Resource> callback) {
        mResponseResult = responseResult;
        mResourceListCallback = callback;
    }

    public ResponseCallback(ResponseResult responseResult, ResourceCallback<? extends Resource> callback) {
        mResponseResult = responseResult;
        mResourceCallback = callback;
    }

    @Override
    public void run() {
        if (mResponseResult != null) {
            deliver(mResponseResult, null, null, null);
            return;
        }

        ResponseResult responseResult;
        Resource resource = null;
        List<Resource> resourceList = null;
        String cursor = null;
        try {
            if (mJson == null) {
                // Thrown so that a missing answer takes the same code-1000 path as malformed JSON.
                throw new JSONException("no answer");
            }
            JSONObject json = new JSONObject(mJson);
            // A missing code throws and gives 1000; a missing message gives a null message.
            responseResult = new ResponseResult(json.getInt(JSON_CODE), optString(json, JSON_MESSAGE));
            // On a failure code nothing is parsed, so the callback gets the server's code and
            // message with a null resource or list.
            if (responseResult.isSuccess()) {
                if (mResponseType.isResponseListType()) {
                    JSONArray array = json.getJSONArray(JSON_RESULT);
                    resourceList = new ArrayList<Resource>();
                    for (int i = 0; i < array.length(); i++) {
                        // A single bad item fails the whole answer: if the second item lacks an
                        // id, getString throws and the catch drops the list built so far.
                        resourceList.add(parseResource(array.getJSONObject(i)));
                    }
                    cursor = optString(json, JSON_CURSOR);
                    // An empty cursor would ask for the first page again, so it ends the list too.
                    if (cursor != null && cursor.isEmpty()) {
                        cursor = null;
                    }
                } else {
                    resource = parseResource(json.getJSONObject(JSON_RESULT));
                }
            }
        } catch (JSONException e) {
            responseResult = new ResponseResult(1000, "The internal server error occurred.");
            // Reset so that nothing parsed before the exception reaches the callback alongside
            // code 1000.
            resource = null;
            resourceList = null;
            cursor = null;
        }
        deliver(responseResult, resource, resourceList, cursor);
    }

    @SuppressWarnings("unchecked")
    private void deliver(ResponseResult responseResult, Resource resource, List<Resource> resourceList, String cursor) {
        if (mResourceListCallback != null) {
            ((ResourceListCallback<Resource>) mResourceListCallback).onCompleted(responseResult, resourceList, cursor);
        } else {
            ((ResourceCallback<Resource>) mResourceCallback).onCompleted(responseResult, resource);
        }
    }

    private Resource parseResource(JSONObject json) throws JSONException {
        // Every branch requires an id, so a resource without one fails the answer; the other
        // fields are optional. The default branch builds collections for COLLECTION,
        // COLLECTION_LIST and NEW_COLLECTION.
        switch (mResponseType) {
            case ARTWORK:
            case ARTWORK_LIST:
                ArtworkResource artwork = new ArtworkResource();
                artwork.setId(json.getString(JSON_ID));
                artwork.setTitle(optString(json, JSON_TITLE));
                artwork.setDescription(optString(json, JSON_DESCRIPTION));
                artwork.setCollectionId(optString(json, JSON_COLLECTION_ID));
                // A missing isDownloadable reads as false.
                artwork.setDownloadable(json.optBoolean(JSON_IS_DOWNLOADABLE, false));
                return artwork;
            case ARTIST:
            case ARTIST_LIST:
                ArtistResource artist = new ArtistResource();
                artist.setId(json.getString(JSON_ID));
                return artist;
            default:
                CollectionResource collection = new CollectionResource();
                collection.setId(json.getString(JSON_ID));
                collection.setName(optString(json, JSON_NAME));
                return collection;
        }
    }

    /**
     * The value as a string, or null when it is left out or null.
     */
    private static String optString(JSONObject json, String key) throws JSONException {
        // isNull is true both for an absent key and for JSON null, so each becomes Java null
        // rather than the text "null".
        return json.isNull(key) ? null : json.getString(key);
    }
}
