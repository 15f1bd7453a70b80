/*
 * The signed-in account name lives in a private SharedPreferences file: each successful sign-in
 * writes it and clearing removes it, while credential creation is always refused.
 */
package googlesignin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Stand-in for Google's sign-in credential provider (Google Play services are not here). It is
 * found by androidx.credentials' manifest lookup (the MetadataHolder service's meta-data
 * androidx.credentials.CREDENTIAL_PROVIDER_KEY) and answers "Sign in with Google" with a Google ID
 * token credential for a Google account on this device (AccountManager, type com.google): the one
 * signed in before, else the first. The ID token is an unsigned JWT carrying the request's server
 * client id (aud) and nonce. Clearing the credential state forgets the signed-in account.
 */
public class LocalAccountCredentialProvider implements CredentialProvider {
    private static final String ACCOUNT_TYPE = "com.google";
    private static final String PREFS = "google_sign_in_provider";
    private static final String KEY_SIGNED_IN = "signed_in_account";

    private final Context context;

    public LocalAccountCredentialProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Holds the provider meta-data in the manifest; never bound. */
    public static class MetadataHolder extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request,
                                CancellationSignal cancellationSignal, Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        GetSignInWithGoogleOption option = null;
        // When the request carries several Sign in with Google options, the last one wins.
        for (CredentialOption o : request.getCredentialOptions()) {
            if (o instanceof GetSignInWithGoogleOption) {
                option = (GetSignInWithGoogleOption) o;
            }
        }
        if (option == null) {
            executor.execute(() -> callback.onError(new NoCredentialException("No Google sign-in option")));
            return;
        }
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
            executor.execute(() -> callback.onError(new GetCredentialCancellationException("Sign-in canceled")));
            return;
        }
        Account[] accounts = AccountManager.get(this.context).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            executor.execute(() -> callback.onError(new NoCredentialException("No Google account on this device")));
            return;
        }
        // The remembered name picks its account only while that account is still on the device;
        // otherwise the first account is used and stored as the new remembered one.
        Account account = accounts[0];
        String remembered = prefs().getString(KEY_SIGNED_IN, null);
        for (Account a : accounts) {
            if (a.name.equals(remembered)) {
                account = a;
            }
        }
        prefs().edit().putString(KEY_SIGNED_IN, account.name).apply();
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                .setId(account.name)
                .setIdToken(idToken(account.name, option.getServerClientId(), option.getNonce()))
                .build();
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    /** An unsigned JWT: base64url header and claims, empty signature. */
    private static String idToken(String email, String audience, String nonce) {
        long now = System.currentTimeMillis() / 1000;
        JSONObject claims = new JSONObject();
        try {
            claims.put("iss", "https://accounts.google.com");
            claims.put("aud", audience);
            // The subject is a name-based UUID of the email, so one address always maps to one id,
            // unlike Google's tokens, whose subject is a numeric account id.
            claims.put("sub", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString());
            claims.put("email", email);
            claims.put("nonce", nonce);
            claims.put("iat", now);
            claims.put("exp", now + 3600);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".";
    }

    private static String base64Url(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
        prefs().edit().remove(KEY_SIGNED_IN).commit();
        executor.execute(() -> callback.onResult(null));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request,
                                   CancellationSignal cancellationSignal, Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Not supported")));
    }
}
