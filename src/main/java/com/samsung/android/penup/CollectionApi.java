package com.samsung.android.penup;

import com.samsung.android.penup.internal.HttpMethod;
import com.samsung.android.penup.internal.Validator;
import com.samsung.android.penup.internal.request.RequestThread;
import com.samsung.android.penup.internal.request.RequestUrl;
import com.samsung.android.penup.internal.response.ResponseType;
import com.samsung.android.penup.model.CollectionResource;

/**
 * This class is to get collection information and to post a collection.
 */
public class CollectionApi {
    /**
     * Longest name addCollection accepts; checkLength is applied after the null and empty check.
     */
    private static final int MAX_COLLECTION_NAME_LENGTH = 25;

    /**
     * Static-only holder; the private constructor keeps callers from creating instances.
     */
    private CollectionApi() {
    }

    /**
     * This method gets the information of a collection.
     *
     * @param penupClient        the instance of {@link PenupClient}
     * @param collectionId       the ID of a collection
     * @param resourceCallback the instance of {@link ResourceCallback}
     */
    public static void getCollection(PenupClient penupClient, String collectionId,
                                     ResourceCallback<CollectionResource> resourceCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkNullOrEmpty(collectionId, "collectionId");
        Validator.checkNull(resourceCallback, "resourceCallback");

        // Every method here follows the same rule: no access token means code 3000 delivered
        // through the callback, with no request sent.
        if (penupClient.getSession().checkAccessToken()) {
            RequestUrl requestUrl = new RequestUrl("collection", collectionId);
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.COLLECTION, resourceCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.COLLECTION,
                    resourceCallback).start();
        }
    }

    /**
     * This method gets collections information of authenticated user.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getMyCollections(PenupClient penupClient, int maxResults, String nextPageToken,
                                        ResourceListCallback<CollectionResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            // The "me" path selects the collections of the user behind the access token.
            RequestUrl requestUrl = new RequestUrl("me", "collection");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            // A page token that fails checkPageToken is left out, so the first page is returned.
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.COLLECTION_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.COLLECTION_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method gets the following collections information of authenticated user.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getMyFollowingCollections(PenupClient penupClient,
                                                 int maxResults, String nextPageToken,
                                                 ResourceListCallback<CollectionResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            // Collections the user follows, as opposed to "me/collection", which lists the user's
            // own.
            RequestUrl requestUrl = new RequestUrl("me", "following", "collection");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.COLLECTION_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.COLLECTION_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method post a collection to {@link Service.ServiceCode#PENUP} for the authenticated user.
     *
     * @param penupClient        the instance of {@link PenupClient}
     * @param collectionName     the name of collection
     * @param resourceCallback the instance of {@link ResourceCallback}
     */
    public static void addCollection(PenupClient penupClient, String collectionName,
                                     ResourceCallback<CollectionResource> resourceCallback) {
        Validator.checkNull(penupClient, "penupClient");
        // An empty name is rejected before its length is measured.
        Validator.checkNullOrEmpty(collectionName, "collectionName");
        Validator.checkLength(collectionName, MAX_COLLECTION_NAME_LENGTH, "collectionName");
        Validator.checkNull(resourceCallback, "resourceCallback");

        if (penupClient.getSession().checkAccessToken()) {
            RequestUrl requestUrl = new RequestUrl("collection");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());

            // The name is passed as the request body instead of a query parameter, and the
            // response is parsed as NEW_COLLECTION rather than COLLECTION.
            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), collectionName,
                    HttpMethod.POST, ResponseType.NEW_COLLECTION, resourceCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.NEW_COLLECTION,
                    resourceCallback).start();
        }
    }
}
