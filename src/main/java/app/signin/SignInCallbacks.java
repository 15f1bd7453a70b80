package app.signin;

import models.Visitor;

/**
 * Callbacks of the two Google sign-in stages in GoogleSignInManager.
 */
public final class SignInCallbacks {
    private SignInCallbacks() {
    }

    /**
     * Outcome of the Credential Manager stage. onSuccess receives the Google ID token credential,
     * which is then handed to handleExtraCredential.
     */
    public interface SignInCallback {
        void onSuccess(Object credential);

        void onFailure(String message);

        void onCancel();
    }

    /**
     * Outcome of binding the credential to the account on the server.
     */
    public interface ResultListener {
        void onSuccess(Visitor visitor);

        void onFailure(String message);
    }
}
