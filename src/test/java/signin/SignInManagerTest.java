/*
 * Runs SignInManager's Google sign-in dialog end to end against a BackendServer on loopback and
 * Robolectric's account and credential services. setUp wires the API client, task executor,
 * analytics tracker and GoogleSignInManager, then opens the dialog on a fresh activity. Each
 * listener callback is recorded as a string in outcomes. Tests click the dialog's buttons, then
 * check the callbacks, the stored token and whether the dialog still shows. One test checks the
 * laid-out positions of the dialog's views.
 */
package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.auth.GoogleSignInManager;
import app.events.AnalyticsTracker;
import backend.BackendServer;
import game.buzzbreak.tileworld.bridge.R;
import models.Visitor;
import net.ellazo.ApiClient;
import net.ellazo.TaskExecutor;
import net.ellazo.TaskRunner;
import okhttp3.OkHttpClient;
import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;
import preferences.CommonPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class SignInManagerTest {
    private final List<String> outcomes = new ArrayList<>();
    private BackendServer server;
    private Context app;
    private ApiPreferencesManager api;
    private AuthPreferencesManager auth;
    private ApiClient client;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        // Robolectric's framework credential service never answers; without it androidx.credentials
        // asks the provider that the manifest declares.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        app = RuntimeEnvironment.getApplication();
        // Registers one account of type com.google with the shadow AccountManager for the sign-in
        // flow to find.
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        server = BackendServer.start();
        api = new ApiPreferencesManager(app, false);
        api.setBaseUrl(server.getBaseUrl());
        auth = new AuthPreferencesManager(app);
        CommonPreferencesManager common = new CommonPreferencesManager(app);
        client = new ApiClient(app, new OkHttpClient(), api, auth);
        // A cached pool runs the sign-in work and the tracker's tasks on background threads, while
        // the test thread pumps the main looper in click.
        ExecutorService pool = Executors.newCachedThreadPool();
        TaskExecutor tasks = new TaskExecutor(pool, client);
        AnalyticsTracker tracker = new AnalyticsTracker(app, common, new TaskRunner(pool, client));
        SignInManager manager = new SignInManager(new GoogleSignInManager(app, auth, tasks, common, tracker));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.signIn(activity, new SignInManager.SignInListener() {
            @Override
            public void onSuccess(String accountId, String token) {
                outcomes.add("success " + accountId + " " + token);
            }

            @Override
            public void onClose() {
                outcomes.add("close");
            }

            @Override
            public void onFailure(String error) {
                outcomes.add("failure " + error);
            }

            @Override
            public void onCancel() {
                outcomes.add("cancel");
            }
        });
        // signIn shows the dialog, and the latest dialog Robolectric recorded is kept for clicks
        // and checks.
        dialog = ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void click(int id) throws InterruptedException {
        dialog.findViewById(id).performClick();
        // Waits for the first callback by alternating main-looper idles with 10 ms sleeps, for up
        // to 500 rounds, about five seconds. Work on the pool threads runs outside the looper, so
        // the sleeps give it time to finish. If nothing arrives, the loop simply ends and the
        // assertions fail.
        for (int i = 0; i < 500 && outcomes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void googleButtonBindsTheAccountAndClosesTheDialog() throws Exception {
        // The visitor is created before the click so the bind request carries a valid token and
        // account id.
        Visitor visitor = client.createVisitor("device-1", "brand", "model", "gaid-1", "main", "0",
                1, false, "", "");
        auth.setAccountId(visitor.getAccountId());
        assertTrue(dialog.isShowing());

        click(R.id.google_sign_in_button);

        // Exactly one callback is expected: success with the account id and the token now stored.
        // The bind replaced that token, so it differs from the visitor's token.
        assertEquals(List.of("success " + visitor.getAccountId() + " " + api.getToken()), outcomes);
        assertNotEquals(visitor.getToken(), api.getToken());
        assertFalse(dialog.isShowing());
    }

    /** Where a view of the dialog stands on the screen. */
    private Rect bounds(int id) {
        View view = dialog.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dialogShowsEachViewUncoveredAndTheWholeTerms() {
        // Idling lets the dialog finish layout before positions are read; NATIVE graphics mode
        // gives real text measurement.
        shadowOf(Looper.getMainLooper()).idle();
        Rect close = bounds(R.id.close_button);
        Rect google = bounds(R.id.google_sign_in_button);
        Rect term = bounds(R.id.term);
        assertFalse(close.isEmpty() || google.isEmpty() || term.isEmpty());
        assertFalse(Rect.intersects(close, google) || Rect.intersects(close, term)
                || Rect.intersects(google, term));
        TextView terms = dialog.findViewById(R.id.term);
        // The terms text's laid-out height plus its top and bottom padding must fit within the
        // view's height, so no line is cut off.
        assertTrue(terms.getLayout().getHeight() + terms.getTotalPaddingTop()
                + terms.getTotalPaddingBottom() <= terms.getHeight());
    }

    @Test
    public void closeButtonGivesOnClose() throws Exception {
        click(R.id.close_button);

        assertEquals(List.of("close"), outcomes);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusedBindGivesTheServersMessageAndClearsTheCredentialState() throws Exception {
        // No visitor yet: the server refuses the bind (and the token refresh) for want of a session.
        click(R.id.google_sign_in_button);

        // With no visitor there is no token, so the server answers code 105 with this message,
        // which the listener receives as the failure text. The dialog stays open.
        assertEquals(List.of("failure Session expired, please sign in again"), outcomes);
        assertTrue(dialog.isShowing());
        // A failure must also leave no signed_in_account entry in the google_sign_in_provider
        // preferences.
        assertFalse(app.getSharedPreferences("google_sign_in_provider", Context.MODE_PRIVATE)
                .contains("signed_in_account"));
    }
}
