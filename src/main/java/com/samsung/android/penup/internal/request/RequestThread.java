/*
 * Runs one network request, or one prebuilt error, off the caller's thread and delivers the result
 * back through a Handler created in the constructor. Each constructor fills a different subset of
 * fields, and run() picks its path from them. A non-null ResponseResult skips the network.
 * Otherwise the HTTP method, and for POST whether an artwork is set, chooses the RequestUtil call.
 * The raw result string or a mapped error becomes a ResponseCallback, which is posted with the
 * list or single callback as the ResponseType says.
 */
package com.samsung.android.penup.internal.request;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.samsung.android.penup.ResourceCallback;
import com.samsung.android.penup.ResourceListCallback;
import com.samsung.android.penup.ResponseResult;
import com.samsung.android.penup.internal.HttpMethod;
import com.samsung.android.penup.internal.response.ResponseCallback;
import com.samsung.android.penup.internal.response.ResponseType;
import com.samsung.android.penup.model.ArtworkResource;
import com.samsung.android.penup.model.CollectionResource;
import com.samsung.android.penup.model.Resource;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

/**
 * intermediary with the network request
 */
public class RequestThread extends Thread {
    private Context mContext;
    private String mRequestUrl;
    private ArtworkResource mArtworkResource = null;
    private String mCollectionName;
    private Uri mImageUri;
    private HttpMethod mHttpMethod;
    private Handler mHandler;
    private ResponseType mResponseType;
    /**
     * When non-null, run() sends this result as an error and makes no request. Only the two
     * internal-error constructors set it.
     */
    private ResponseResult mResponseResult = null;
    private ResourceCallback<? extends Resource> mResourceCallback;
    private ResourceListCallback<? extends Resource> mResourceListCallback;

    /**
     * Constructor for the case of internal Error
     */
    public RequestThread(Context context, ResponseResult responseResult, ResponseType responseType, ResourceCallback<? extends Resource> callback) {
        // Only one of the two callback fields is set, so responseType must match:
        // isResponseListType() has to be false here, or sendErrorResult would post with the null
        // list callback.
        mContext = context;
        mResponseResult = responseResult;
        mResponseType = responseType;
        mResourceCallback = callback;
        // new Handler() binds to the constructing thread's Looper, so callbacks run on that thread
        // and not on this one. The constructor must therefore be called on a thread that has a
        // Looper.
        mHandler = new Handler();
    }

    /**
     * Constructor for the case of internal Error for List
     */
    public RequestThread(Context context, ResponseResult responseResult, ResponseType responseType, ResourceListCallback<? extends Resource> callback) {
        mContext = context;
        mResponseResult = responseResult;
        mResponseType = responseType;
        mResourceListCallback = callback;
        mHandler = new Handler();
    }

    /**
     * Constructor for the case of a single resource
     */
    public RequestThread(Context context, String requestUrl, HttpMethod httpMethod, ResponseType responseType, ResourceCallback<? extends Resource> callback) {
        mContext = context;
        mRequestUrl = requestUrl;
        mHttpMethod = httpMethod;
        mResponseType = responseType;
        mResourceCallback = callback;
        mHandler = new Handler();
    }

    /**
     * Constructor for the case of List
     */
    public RequestThread(Context context, String requestUrl, HttpMethod httpMethod, ResponseType responseType, ResourceListCallback<? extends Resource> callback) {
        mContext = context;
        mRequestUrl = requestUrl;
        mHttpMethod = httpMethod;
        mResponseType = responseType;
        mResourceListCallback = callback;
        mHandler = new Handler();
    }

    /**
     * Constructor for the case uploading artwork
     */
    public RequestThread(Context context, String requestUrl, ArtworkResource artworkResource, Uri imageUri, HttpMethod httpMethod, ResponseType responseType, ResourceCallback<ArtworkResource> callback) {
        // The non-null mArtworkResource set here is what routes a POST in run() to uploadArtwork
        // and not to addCollection.
        mContext = context;
        mRequestUrl = requestUrl;
        mArtworkResource = artworkResource;
        mImageUri = imageUri;
        mHttpMethod = httpMethod;
        mResponseType = responseType;
        mResourceCallback = callback;
        mHandler = new Handler();
    }

    /**
     * Constructor for the case adding a collection
     */
    public RequestThread(Context context, String requestUrl, String collectionName, HttpMethod httpMethod, ResponseType responseType, ResourceCallback<CollectionResource> callback) {
        // mArtworkResource stays null, so a POST built here goes to addCollection with
        // mCollectionName.
        mContext = context;
        mRequestUrl = requestUrl;
        mCollectionName = collectionName;
        mHttpMethod = httpMethod;
        mResponseType = responseType;
        mResourceCallback = callback;
        mHandler = new Handler();
    }

    /**
     * Runs on the new thread after start(). Every path ends in exactly one post to mHandler.
     */
    @Override
    public void run() {
        // for internal Error
        if (mResponseResult != null) {
            sendErrorResult(mResponseResult);
            return;
        }
        try {
            // Computed for every request, and passed to each RequestUtil call.
            String keyHash = RequestUtil.getKeyHash(mContext);
            String resultStr = null;
            // A method other than GET or POST makes no request and leaves resultStr null, and that
            // null is still posted to ResponseCallback.
            if (mHttpMethod == HttpMethod.GET) {
                // Request get
                resultStr = RequestUtil.getResource(mRequestUrl, keyHash);
            } else if (mHttpMethod == HttpMethod.POST) {
                // Request post
                if (mArtworkResource != null) {
                    // upload artwork
                    resultStr = RequestUtil.uploadArtwork(mRequestUrl, mArtworkResource, mImageUri, keyHash);
                }else{
                    // add collection
                    resultStr = RequestUtil.addCollection(mRequestUrl, mCollectionName, keyHash);
                }
            }
            // parsing to callback
            if (mResponseType.isResponseListType()) {
                // The ResponseType decides which callback field is used, so it must agree with the
                // constructor that set the callback.
                mHandler.post(new ResponseCallback(resultStr, mResponseType, mResourceListCallback));
            } else {
                mHandler.post(new ResponseCallback(resultStr, mResponseType, mResourceCallback));
            }

        } catch (JSONException e) {
            // JSONException is reported as code 1000, a server error, and not as a network error.
            sendErrorResult(new ResponseResult(1000, "The internal server error occurred."));
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so this catch must stay above
            // the IOException one. Timeouts give 9001, and other I/O failures give 9000.
            sendErrorResult(new ResponseResult(9001, "The timeout is exceeded."));
        } catch (IOException e) {
            sendErrorResult(new ResponseResult(9000, "The network connection error occurred."));
        }
    }


    /**
     * Posts an error-only ResponseCallback, picking the list or single callback in the same way as
     * the success path.
     */
    private void sendErrorResult(ResponseResult responseResult) {
        if (mResponseType.isResponseListType()) {
            mHandler.post(new ResponseCallback(responseResult, mResourceListCallback));
        } else {
            mHandler.post(new ResponseCallback(responseResult, mResourceCallback));
        }
    }
}
