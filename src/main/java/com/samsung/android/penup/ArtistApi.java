package com.samsung.android.penup;

import com.samsung.android.penup.internal.HttpMethod;
import com.samsung.android.penup.internal.Validator;
import com.samsung.android.penup.internal.request.RequestThread;
import com.samsung.android.penup.internal.request.RequestUrl;
import com.samsung.android.penup.internal.response.ResponseType;
import com.samsung.android.penup.model.ArtistResource;

/**
 * This class is to get artist information.
 */
public class ArtistApi {
    /**
     * Static-only holder; the private constructor keeps callers from creating instances.
     */
    private ArtistApi() {
    }

    /**
     * This method gets the information of a artist.
     *
     * @param penupClient      the instance of {@link PenupClient}
     * @param artistId         the ID of a artist
     * @param resourceCallback the instance of {@link ResourceCallback}
     */
    public static void getArtist(PenupClient penupClient, String artistId,
                                 ResourceCallback<ArtistResource> resourceCallback) {
        // Arguments are checked before the session is read, so a bad argument fails at the call
        // itself rather than through the callback.
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkNullOrEmpty(artistId, "artistId");
        Validator.checkNull(resourceCallback, "resourceCallback");

        // Without a usable access token no request is sent; the callback still receives a result,
        // built locally with code 3000.
        if (penupClient.getSession().checkAccessToken()) {
            RequestUrl requestUrl = new RequestUrl("artist", artistId);
            // The token goes in the query string, so every built URL carries it and should be
            // handled with that in mind.
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());

            // The request runs on its own thread, so this method returns before the callback is
            // invoked.
            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTIST, resourceCallback).start();

        } else {
            // Code 3000 is the result every method in this API gives when authentication is
            // missing; callers can test for it.
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            // The failure is delivered through a RequestThread as well, so the callback is reached
            // the same way on success and on failure.
            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTIST,
                    resourceCallback).start();
        }
    }

    /**
     * This method gets the information of my profile.
     *
     * @param penupClient      the instance of {@link PenupClient}
     * @param resourceCallback the instance of {@link ResourceCallback}
     */
    public static void getMyProfile(PenupClient penupClient,
                                    ResourceCallback<ArtistResource> resourceCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkNull(resourceCallback, "resourceCallback");

        if (penupClient.getSession().checkAccessToken()) {
            // Takes no artist ID; the "me" path selects the artist behind the current token.
            RequestUrl requestUrl = new RequestUrl("me", "profile");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTIST, resourceCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTIST,
                    resourceCallback).start();
        }
    }

    /**
     * This method gets the information of authenticated user's following artists.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getMyFollowingArtists(PenupClient penupClient,
                                             int maxResults, String nextPageToken,
                                             ResourceListCallback<ArtistResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        // Validator.checkMaxResults sets the allowed range of the page size, and the same value is
        // sent as "limit".
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            RequestUrl requestUrl = new RequestUrl("me", "following", "artist");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            // The "after" parameter is added only when Validator.checkPageToken accepts the token;
            // otherwise the first page is requested.
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTIST_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTIST_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method gets the information of authenticated user's followers.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getMyFollowers(PenupClient penupClient,
                                      int maxResults, String nextPageToken,
                                      ResourceListCallback<ArtistResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            // Path segment is "follower", singular, unlike "following" used for the
            // followed-artists list.
            RequestUrl requestUrl = new RequestUrl("me", "follower");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTIST_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTIST_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method gets the information of Popular artists.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getPopularArtists(PenupClient penupClient,
                                         int maxResults, String nextPageToken,
                                         ResourceListCallback<ArtistResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            // Unlike the other list calls here, this one reads a shared list rather than "me", yet
            // it still requires an access token.
            RequestUrl requestUrl = new RequestUrl("artist", "popular");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }
            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTIST_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");
            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTIST_LIST,
                    resourceListCallback).start();
        }
    }
}
