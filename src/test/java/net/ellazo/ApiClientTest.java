/*
 * Drives ApiClient against a BackendServer on loopback, started fresh for each test, with its base
 * URL written into ApiPreferencesManager. It checks that a created visitor's token is stored and
 * can be refreshed. It checks that an ApiTask run through TaskExecutor refreshes an expired
 * session and retries its fetch once. It also checks how ApiCall picks the message of an
 * ApiException from an HTTP response. Tasks run on a single-thread executor, and the main looper
 * is drained afterwards so that onResult or onFailure has run before the outcome is read.
 */
package net.ellazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import models.AccountProfile;
import models.Visitor;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ApiPreferencesManager api;
    private AuthPreferencesManager auth;
    private ApiClient client;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, so accounts and tokens never carry over between tests;
        // tearDown stops it.
        server = BackendServer.start();
        api = new ApiPreferencesManager(context, true);
        api.setBaseUrl(server.getBaseUrl());
        auth = new AuthPreferencesManager(context);
        client = new ApiClient(context, new OkHttpClient(), api, auth);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Visitor createVisitor() throws ApiException {
        Visitor visitor = client.createVisitor("device-1", "brand", "model", "gaid", "main",
                "28800", 7, false, "", "{}");
        // createVisitor saves the token in ApiPreferencesManager, as the first test checks, but
        // the account id is written to AuthPreferencesManager here by hand.
        auth.setAccountId(visitor.getAccountId());
        return visitor;
    }

    @Test
    public void visitorReadsProfileAndRefreshesToken() throws Exception {
        Visitor visitor = createVisitor();
        assertEquals(visitor.getToken(), api.getToken());

        AccountProfile profile = client.getAccountProfile();
        assertFalse(profile.isAdmin());

        // refreshToken returns true and replaces the stored token. The server removes the old
        // token from its map as it issues the new one.
        assertTrue(client.refreshToken());
        assertNotEquals(visitor.getToken(), api.getToken());
        // The replaced token is gone: refreshing with it again is code 105.
        api.saveToken(visitor.getToken());
        try {
            client.refreshToken();
            fail();
        } catch (SessionExpiredException expected) {
        }
    }

    /** Runs the task as the app does and returns what reached its hooks. */
    private List<Object> run(ProfileTask task) throws InterruptedException {
        // A single thread runs the task. shutdown followed by awaitTermination waits up to 10
        // seconds for it to finish, and idling the main looper afterwards runs the hook before
        // outcome is read.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new TaskExecutor(executor, client).execute(task);
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return task.outcome;
    }

    private class ProfileTask extends ApiTask<AccountProfile> {
        final List<Object> outcome = new ArrayList<>();
        final boolean expireBeforeEachCall;
        /**
         * Counts fetch calls so a test can tell whether ApiTask retried: 2 means one retry after a
         * refresh, 1 means none.
         */
        int calls;

        ProfileTask(boolean expireBeforeEachCall) {
            super(context);
            this.expireBeforeEachCall = expireBeforeEachCall;
        }

        @Override
        protected AccountProfile fetch() throws ApiException {
            calls++;
            // With this flag set, the server expires every token just before each fetch, including
            // the one the refresh issued, so the retry also meets code 105.
            if (expireBeforeEachCall) {
                server.expireTokens();
            }
            return getClient().getAccountProfile();
        }

        @Override
        protected void onResult(AccountProfile result) {
            outcome.add(result);
        }

        @Override
        protected void onFailure(ApiException error) {
            outcome.add(error);
        }
    }

    @Test
    public void expiredSessionRefreshesTokenAndRetriesOnce() throws Exception {
        String first = createVisitor().getToken();
        // Expiring the visitor's token makes the first fetch fail with 105. The server still knows
        // that token, so ApiTask refreshes it and fetches a second time, and the stored token
        // changes.
        server.expireTokens();
        ProfileTask retried = new ProfileTask(false);
        assertTrue(run(retried).get(0) instanceof AccountProfile);
        assertEquals(2, retried.calls);
        assertNotEquals(first, api.getToken());

        // A second 105 after the refresh is not retried again.
        ProfileTask stubborn = new ProfileTask(true);
        assertTrue(run(stubborn).get(0) instanceof ApiException);
        assertEquals(2, stubborn.calls);

        // A token the server does not know cannot be refreshed: no retry.
        api.saveToken("unknown");
        ProfileTask unknown = new ProfileTask(false);
        assertTrue(run(unknown).get(0) instanceof ApiException);
        assertEquals(1, unknown.calls);
    }

    /**
     * Runs an ApiCall whose newCall returns a canned response with the given status and body, and
     * whose parseBody returns the body unchanged. It gives the ApiException message, or null when
     * execute succeeds.
     */
    private static String errorOf(int httpCode, String body) {
        ApiCall call = new ApiCall() {
            @Override
            protected Response newCall() {
                return new Response.Builder()
                        .request(new Request.Builder().url("http://localhost/").build())
                        .protocol(Protocol.HTTP_1_1).code(httpCode).message("status")
                        .body(ResponseBody.create(body, null)).build();
            }

            @Override
            protected Object parseBody(String body) {
                return body;
            }
        };
        try {
            call.execute();
            return null;
        } catch (ApiException e) {
            return e.getMessage();
        }
    }

    @Test
    public void errorMessageIsMsgThenMessageThenBody() {
        assertEquals("from msg", errorOf(500, "{\"msg\":\"from msg\",\"message\":\"from message\"}"));
        assertEquals("from message", errorOf(500, "{\"message\":\"from message\"}"));
        // A 502 whose body is not JSON gives the body text itself as the message.
        assertEquals("Bad Gateway", errorOf(502, "Bad Gateway"));
        // On 200 a non-zero code fails with the message.
        assertEquals("refused", errorOf(200, "{\"code\":3,\"message\":\"refused\"}"));
    }
}
