package com.samsung.android.penup;

import android.net.Uri;

import com.samsung.android.penup.internal.HttpMethod;
import com.samsung.android.penup.internal.Validator;
import com.samsung.android.penup.internal.dialog.PostDialog;
import com.samsung.android.penup.internal.request.RequestThread;
import com.samsung.android.penup.internal.request.RequestUrl;
import com.samsung.android.penup.internal.response.ResponseType;
import com.samsung.android.penup.model.ArtworkResource;

/**
 * This class is to get artwork information, popular artworks information and to post an artwork.
 */
public class ArtworkApi {

    /**
     * Static-only holder; the private constructor keeps callers from creating instances.
     */
    private ArtworkApi() {
    }

    /**
     * This method gets the information of an artwork.
     *
     * @param penupClient      the instance of {@link PenupClient}
     * @param artworkId        the ID of an artwork
     * @param resourceCallback the instance of {@link ResourceCallback}
     */
    public static void getArtwork(PenupClient penupClient, String artworkId,
                                  ResourceCallback<ArtworkResource> resourceCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkNullOrEmpty(artworkId, "artworkId");
        Validator.checkNull(resourceCallback, "resourceCallback");

        // When this is false no network call is made, and the callback gets code 3000 on a
        // separate thread.
        if (penupClient.getSession().checkAccessToken()) {
            RequestUrl requestUrl = new RequestUrl("artwork", artworkId);
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTWORK, resourceCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK,
                    resourceCallback).start();
        }

    }

    /**
     * This method gets the artwork information that was created from particular application.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getArtworksByApp(PenupClient penupClient,
                                        int maxResults, String nextPageToken,
                                        ResourceListCallback<ArtworkResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            // Shares the "artwork" path with getAllArtworks; only the added clientId parameter
            // limits the results to this application.
            RequestUrl requestUrl = new RequestUrl("artwork");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            // The client ID is what tells this call apart from getAllArtworks, which builds the
            // same URL without it.
            requestUrl.addQueryString("clientId", penupClient.getClientId());
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTWORK_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method gets the artwork information of an artist.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param artistId             the ID of an artist
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getArtworksByArtist(PenupClient penupClient, String artistId,
                                           int maxResults, String nextPageToken,
                                           ResourceListCallback<ArtworkResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkNullOrEmpty(artistId, "artistId");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            // Builds a path of the form artist/{artistId}/artwork; the ID was checked for null and
            // empty so the path is never missing that segment.
            RequestUrl requestUrl = new RequestUrl("artist", artistId, "artwork");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTWORK_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method gets the artwork information of a collection.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param collectionId         the ID of a collection
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getArtworksByCollection(PenupClient penupClient, String collectionId,
                                               int maxResults, String nextPageToken,
                                               ResourceListCallback<ArtworkResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkNullOrEmpty(collectionId, "collectionId");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            // The collection ID sits between two fixed segments, giving
            // collection/{collectionId}/artwork.
            RequestUrl requestUrl = new RequestUrl("collection", collectionId, "artwork");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTWORK_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method gets the artwork information of a tag.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param tagId                the ID of a tag
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getArtworksByTag(PenupClient penupClient, String tagId,
                                        int maxResults, String nextPageToken,
                                        ResourceListCallback<ArtworkResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkNullOrEmpty(tagId, "tagId");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            // The tag ID sits between two fixed segments, giving tag/{tagId}/artwork.
            RequestUrl requestUrl = new RequestUrl("tag", tagId, "artwork");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTWORK_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method gets the artwork information of all user in {@link Service.ServiceCode#PENUP}.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getAllArtworks(PenupClient penupClient, int maxResults, String nextPageToken,
                                      ResourceListCallback<ArtworkResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            // Same URL as getArtworksByApp minus clientId, so artworks from every application are
            // returned.
            RequestUrl requestUrl = new RequestUrl("artwork");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTWORK_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method gets the artwork information of authenticated user.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getMyArtworks(PenupClient penupClient, int maxResults,
                                     String nextPageToken,
                                     ResourceListCallback<ArtworkResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            RequestUrl requestUrl = new RequestUrl("me", "artwork");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTWORK_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method gets the artwork information that he or she posted.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getMyPosts(PenupClient penupClient, int maxResults,
                                  String nextPageToken,
                                  ResourceListCallback<ArtworkResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            // getMyPosts, getMyReposts and getMyFeed all use the "me/feed" path; only the "scope"
            // parameter, or its absence, tells them apart.
            RequestUrl requestUrl = new RequestUrl("me", "feed");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            // The "post" scope narrows the feed to the user's own posts; getMyReposts sends
            // "repost" on the same path.
            requestUrl.addQueryString("scope", "post");
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTWORK_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method gets the artwork information that he or she reposted.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getMyReposts(PenupClient penupClient, int maxResults,
                                    String nextPageToken,
                                    ResourceListCallback<ArtworkResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            RequestUrl requestUrl = new RequestUrl("me", "feed");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            // The "repost" scope narrows the feed to reposts; getMyPosts sends "post" on the same
            // path.
            requestUrl.addQueryString("scope", "repost");
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTWORK_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method gets the feed activities' information of authenticated user.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getMyFeed(PenupClient penupClient, int maxResults, String nextPageToken,
                                 ResourceListCallback<ArtworkResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            // No "scope" parameter here, so the feed is not narrowed the way getMyPosts and
            // getMyReposts narrow it.
            RequestUrl requestUrl = new RequestUrl("me", "feed");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTWORK_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method gets the popular artworks' information of all user in {@link Service.ServiceCode#PENUP}.
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param period               the period of popular artworks to retrieve
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     * @see Period
     */
    public static void getPopularArtworks(PenupClient penupClient, Period period,
                                          int maxResults, String nextPageToken,
                                          ResourceListCallback<ArtworkResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        // period is not checked for null; the getPeriod call runs only after the access token
        // check passes.
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            RequestUrl requestUrl = new RequestUrl("artwork", "popular");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            // The "type" value comes from Period.getPeriod, so the accepted periods are the ones
            // Period defines.
            requestUrl.addQueryString("type", period.getPeriod());
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTWORK_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method gets the popular artworks' information that was created from particular application.<br/>
     * {@link #getPopularArtworks(PenupClient, Period, int, String, ResourceListCallback)}
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param period               the period of popular artworks to retrieve
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getPopularArtworksByApp(PenupClient penupClient, Period period,
                                               int maxResults, String nextPageToken,
                                               ResourceListCallback<ArtworkResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            RequestUrl requestUrl = new RequestUrl("artwork", "popular");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            // Adds clientId before "type"; the rest matches getPopularArtworks.
            requestUrl.addQueryString("clientId", penupClient.getClientId());
            requestUrl.addQueryString("type", period.getPeriod());
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTWORK_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method gets the popular artworks' information of a tag.<br/>
     * {@link #getPopularArtworks(PenupClient, Period, int, String, ResourceListCallback)}
     *
     * @param penupClient          the instance of {@link PenupClient}
     * @param tagId                the ID of a tag
     * @param period               the period of popular artworks to retrieve
     * @param maxResults           the maximum number of results to retrieve
     * @param nextPageToken        the next page's token to retrieve
     * @param resourceListCallback the instance of {@link ResourceListCallback}
     */
    public static void getPopularArtworksByTag(PenupClient penupClient, String tagId,
                                               Period period, int maxResults, String nextPageToken,
                                               ResourceListCallback<ArtworkResource> resourceListCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkNullOrEmpty(tagId, "tagId");
        Validator.checkMaxResults(maxResults, "maxResults");
        Validator.checkNull(resourceListCallback, "resourceListCallback");

        if (penupClient.getSession().checkAccessToken()) {
            // The path has four segments, tag/{tagId}/artwork/popular, unlike the two-segment
            // popular path used without a tag.
            RequestUrl requestUrl = new RequestUrl("tag", tagId, "artwork", "popular");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());
            requestUrl.addQueryString("limit", String.valueOf(maxResults));
            requestUrl.addQueryString("type", period.getPeriod());
            if (Validator.checkPageToken(nextPageToken)) {
                requestUrl.addQueryString("after", nextPageToken);
            }

            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(), HttpMethod.GET,
                    ResponseType.ARTWORK_LIST, resourceListCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK_LIST,
                    resourceListCallback).start();
        }
    }

    /**
     * This method posts an artwork of {@link ArtworkResource} class type with exported image data.
     *
     * @param penupClient      the instance of {@link PenupClient}
     * @param artworkResource  the artwork information to post
     * @param imageUri         the exported artwork file URI
     * @param resourceCallback the instance of {@link ResourceCallback}
     */
    public static void postArtwork(PenupClient penupClient, ArtworkResource artworkResource, Uri imageUri,
                                   ResourceCallback<ArtworkResource> resourceCallback) {
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkNull(artworkResource, "artworkResource");
        Validator.checkNull(imageUri, "imageUri");
        // The null check runs first, so checkFileValidation never sees a null URI.
        Validator.checkFileValidation(imageUri, "imageUri");
        Validator.checkNull(resourceCallback, "resourceCallback");

        if (penupClient.getSession().checkAccessToken()) {
            RequestUrl requestUrl = new RequestUrl("artwork");
            requestUrl.addQueryString("access_token", penupClient.getSession().getAccessToken());

            // POST with both the resource and the image URI; the upload runs on the request
            // thread, not the caller's.
            new RequestThread(penupClient.getContext(), requestUrl.getUrlString(),
                    artworkResource, imageUri, HttpMethod.POST, ResponseType.ARTWORK,
                    resourceCallback).start();
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK,
                    resourceCallback).start();
        }
    }

    /**
     * This method launches the posting dialog for an image.
     *
     * @param penupClient      the instance of {@link PenupClient}
     * @param baseImageUri     the image URI to post
     * @param resourceCallback the instance of {@link ResourceCallback}
     */
    public static void launchPostDialog(PenupClient penupClient, Uri baseImageUri, ResourceCallback<ArtworkResource> resourceCallback) {
        // Same argument checks as postArtwork, but here the image is handed to a dialog rather
        // than uploaded at once.
        Validator.checkNull(penupClient, "penupClient");
        Validator.checkNull(baseImageUri, "imageUri");
        Validator.checkFileValidation(baseImageUri, "imageUri");
        Validator.checkNull(resourceCallback, "resourceCallback");

        // Both scopes are needed; if either is missing, code 3100 is returned before the token is
        // checked, so this result takes priority over 3000.
        if (!penupClient.checkScope(Scope.POST_RESOURCES) || !penupClient.checkScope(Scope.READ_MY_RESOURCES)) {
            ResponseResult responseResult = new ResponseResult(3100,
                    "This action is not allowed for this application.");
            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK,
                    resourceCallback).start();
            // The early return keeps the dialog from opening once the scope failure has been
            // reported.
            return;
        }

        if (penupClient.getSession().checkAccessToken()) {
            // The dialog reports its result to resourceCallback; no RequestThread is started from
            // this path.
            PostDialog createPost = PostDialog.getInstance(penupClient);
            createPost.launchPostDialog(baseImageUri, resourceCallback);
        } else {
            ResponseResult responseResult = new ResponseResult(3000,
                    "The authentication is required.");

            new RequestThread(penupClient.getContext(), responseResult, ResponseType.ARTWORK,
                    resourceCallback).start();
        }
    }
}
