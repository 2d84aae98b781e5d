/*
 * Builds ResponseCallback objects directly from raw answer text, a ResponseType and a caller's
 * callback, then calls run() on the test thread. The callbacks' arguments therefore land in the
 * fields before the asserts, with no looper involved. Each run overwrites result and one resource
 * field, and every test gets a fresh instance. The tests cover a list page with and without a
 * cursor, a single artwork, an error code with its message, and text that is not JSON.
 */
package com.samsung.android.penup.internal.response;

import com.samsung.android.penup.ResourceCallback;
import com.samsung.android.penup.ResourceListCallback;
import com.samsung.android.penup.ResponseResult;
import com.samsung.android.penup.model.ArtworkResource;
import com.samsung.android.penup.model.CollectionResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The answers of CollectionApi.getMyCollections and ArtworkApi.postArtwork, as RequestThread hands
 * them to ResponseCallback, reach the callers' callbacks parsed.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {

    private ResponseResult result;
    private List<CollectionResource> collections;
    /**
     * The cursor starts as "unset", not null, so a later null shows that the callback really
     * passed null.
     */
    private String cursor = "unset";
    private ArtworkResource artwork;

    private final ResourceListCallback<CollectionResource> listCallback = new ResourceListCallback<CollectionResource>() {
        @Override
        public void onCompleted(ResponseResult responseResult, List<CollectionResource> resourceList, String next) {
            // The list callback records its arguments: the result, the list, and the next-page
            // cursor.
            result = responseResult;
            collections = resourceList;
            cursor = next;
        }
    };

    private final ResourceCallback<ArtworkResource> artworkCallback = new ResourceCallback<ArtworkResource>() {
        @Override
        public void onCompleted(ResponseResult responseResult, ArtworkResource resource) {
            // The artwork callback records its result and resource.
            result = responseResult;
            artwork = resource;
        }
    };

    @Test
    public void myCollectionsPageReachesCallbackWithItsCursor() {
        new ResponseCallback("{\"code\":0,\"message\":\"OK\",\"result\":[{\"id\":\"c1\",\"name\":\"Skies\"},"
                + "{\"id\":\"c2\",\"name\":\"Trees\"}],\"cursor\":\"p2\"}",
                ResponseType.COLLECTION_LIST, listCallback).run();

        assertTrue(result.isSuccess());
        assertEquals(2, collections.size());
        assertEquals("c2", collections.get(1).getId());
        assertEquals("Trees", collections.get(1).getName());
        // The answer's "cursor" field is passed to the callback as next.
        assertEquals("p2", cursor);

        new ResponseCallback("{\"code\":0,\"message\":\"OK\",\"result\":[{\"id\":\"c3\",\"name\":\"Sea\"}]}",
                ResponseType.COLLECTION_LIST, listCallback).run();

        assertEquals("c3", collections.get(0).getId());
        // The second answer has no "cursor" field, so the callback gets null, and the list is
        // replaced by the one-item page.
        assertNull(cursor);
    }

    @Test
    public void postedArtworkReachesCallback() {
        new ResponseCallback("{\"code\":0,\"message\":\"OK\",\"result\":{\"id\":\"a9\",\"title\":\"Dawn\","
                + "\"description\":\"red #sky\",\"collectionId\":\"c1\",\"isDownloadable\":true}}",
                ResponseType.ARTWORK, artworkCallback).run();

        assertTrue(result.isSuccess());
        assertEquals("a9", artwork.getId());
        assertEquals("Dawn", artwork.getTitle());
        assertEquals("c1", artwork.getCollectionId());
        // The answer's isDownloadable true reaches getDownloadable.
        assertTrue(artwork.getDownloadable());
    }

    @Test
    public void errorAndBrokenAnswersReachCallbackWithoutResource() {
        new ResponseCallback("{\"code\":3001,\"message\":\"The token is expired.\"}",
                ResponseType.ARTWORK, artworkCallback).run();
        assertFalse(result.isSuccess());
        assertEquals(3001, result.getCode());
        assertEquals("The token is expired.", result.getMessage());
        // An answer with a nonzero code and no "result" gives a failed result carrying the
        // server's code and message, and a null resource.
        assertNull(artwork);

        new ResponseCallback("<html>Bad Gateway</html>", ResponseType.COLLECTION_LIST, listCallback).run();
        // Text that is not JSON gives code 1000 and a null list.
        assertEquals(1000, result.getCode());
        assertNull(collections);
    }
}
