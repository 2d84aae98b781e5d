package com.samsung.android.penup;

import com.samsung.android.penup.model.Resource;

import java.util.List;

/**
 * Receives the answer of a request for a list of resources, on the thread that made the request.
 */
public interface ResourceListCallback<T extends Resource> {
    /**
     * @param responseResult the result of the request
     * @param resourceList   the resources of this page, or null when the request failed
     * @param cursor         the token of the next page, or null on the last page
     */
    void onCompleted(ResponseResult responseResult, List<T> resourceList, String cursor);
}
