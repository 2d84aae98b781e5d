/*
 * Runs PenupClient against the Robolectric application without reaching a server. A call made with
 * no access token must be answered with code 3000 and no resource. A token given to a session must
 * be kept, in the "session" preferences, in a form other than its plain text. A new client with
 * the same client id and scopes must read it back, while one with other scopes must not.
 */
package com.samsung.android.penup;

import android.content.Context;

import com.samsung.android.penup.model.ArtworkResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PenupClientTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Should a request go out after all, it fails here instead of reaching the network.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
    }

    @After
    public void tearDown() {
        // The proxy properties are JVM-wide, so they are cleared after each test to keep them from
        // reaching other tests.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void callWithoutTokenIsAnswered3000WithoutRequest() throws InterruptedException {
        PenupClient client = new PenupClient(context, "client-1", Scope.READ_RESOURCES);
        // AtomicReference carries the callback's values from whichever thread runs the callback to
        // the waiting loop.
        final AtomicReference<ResponseResult> result = new AtomicReference<ResponseResult>();
        final AtomicReference<ArtworkResource> artwork = new AtomicReference<ArtworkResource>();

        ArtworkApi.getArtwork(client, "a1", new ResourceCallback<ArtworkResource>() {
            @Override
            public void onCompleted(ResponseResult responseResult, ArtworkResource resource) {
                artwork.set(resource);
                result.set(responseResult);
            }
        });
        // The loop waits up to 500 rounds of running the main looper's queued work plus 10 ms,
        // about 5 s. If no answer comes, result.get() stays null and the next line throws a
        // NullPointerException.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(3000, result.get().getCode());
        // A code 3000 answer carries no resource.
        assertNull(artwork.get());
    }

    @Test
    public void tokenIsStoredEncryptedAndReloadedForTheSameClientAndScopes() {
        PenupClient client = new PenupClient(context, "client-1", Scope.READ_MY_RESOURCES, Scope.POST_RESOURCES);
        // The session receives a token and 3600 for the client's id and its two scopes.
        client.getSession().setAuthResult(client.getClientId(), client.getScopeList(), "token-42", 3600);

        String stored = context.getSharedPreferences("session", Context.MODE_PRIVATE).getString("access_token", "");
        // The empty default makes a missing key fail this check, and the next check shows the
        // stored value is not the plain token.
        assertFalse(stored.isEmpty());
        assertNotEquals("token-42", stored);

        PenupClient again = new PenupClient(context, "client-1", Scope.READ_MY_RESOURCES, Scope.POST_RESOURCES);
        assertTrue(again.getSession().checkAccessToken());
        // The second client has the same id and scopes, so it finds the stored token valid and
        // gives back its plain text.
        assertEquals("token-42", again.getSession().getAccessToken());

        // A client with only one of the two scopes finds no valid token.
        assertFalse(new PenupClient(context, "client-1", Scope.READ_MY_RESOURCES).getSession().checkAccessToken());
    }
}
