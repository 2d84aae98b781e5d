package com.samsung.android.penup;

import com.samsung.android.penup.model.Resource;

/**
 * Receives the answer of a request for one resource, on the thread that made the request.
 */
public interface ResourceCallback<T extends Resource> {
    /**
     * @param responseResult the result of the request
     * @param resource       the resource, or null when the request failed
     */
    void onCompleted(ResponseResult responseResult, T resource);
}
