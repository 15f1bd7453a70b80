/*
 * Drives the Google sign-in dialog. signIn first dismisses any dialog still tracked, then builds a
 * new one and wires its two buttons. The Google button starts googleSignInManager.signIn, and a
 * credential from it goes to handleExtraCredential. Failures at either stage, and a cancel at the
 * first stage, reach the listener while the dialog stays open for another attempt. Only the second
 * stage's success dismisses it and reports the account id and token.
 */
package signin;

import models.Visitor;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDialog;

import app.auth.GoogleSignInManager;
import app.signin.SignInCallbacks;
import app.ui.binding.SignInDialogBinding;

import game.buzzbreak.tileworld.bridge.R;

/**
 * Shows the sign-in dialog. Its Google button runs the Credential Manager stage and then binds the
 * credential on the server; only a successful bind closes the dialog. One dialog is shown at a
 * time.
 */
public class SignInManager {
    public interface SignInListener {
        void onSuccess(String accountId, String token);

        void onClose();

        void onFailure(String error);

        void onCancel();
    }

    private final GoogleSignInManager googleSignInManager;

    /**
     * The dialog from the latest signIn, or null after release.
     */
    private AppCompatDialog dialog;

    public SignInManager(GoogleSignInManager googleSignInManager) {
        this.googleSignInManager = googleSignInManager;
    }

    public void signIn(Activity activity, SignInListener listener) {
        // Dismisses a dialog left from an earlier call, so two are never stacked.
        release();
        SignInDialogBinding binding = SignInDialogBinding.inflate(activity.getLayoutInflater());
        binding.term.setText(R.string.sign_in_term);
        AppCompatDialog shown = new AppCompatDialog(activity);
        shown.setContentView(binding.getRoot());
        // The dialog closes through its close button or a successful sign-in only.
        shown.setCancelable(false);
        // The close button dismisses the dialog before reporting onClose.
        binding.closeButton.setOnClickListener(v -> {
            shown.dismiss();
            listener.onClose();
        });
        binding.googleSignInButton.setOnClickListener(v ->
                googleSignInManager.signIn(activity, new SignInCallbacks.SignInCallback() {
                    @Override
                    public void onSuccess(Object credential) {
                        googleSignInManager.handleExtraCredential(credential, new SignInCallbacks.ResultListener() {
                            @Override
                            public void onSuccess(Visitor visitor) {
                                shown.dismiss();
                                listener.onSuccess(String.valueOf(visitor.getAccountId()), visitor.getToken());
                            }

                            @Override
                            public void onFailure(String message) {
                                listener.onFailure(message);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message) {
                        listener.onFailure(message);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }
                }));
        // Recorded so that the next signIn or a release can dismiss it.
        dialog = shown;
        shown.show();
    }

    /**
     * Leaves any shown dialog untouched.
     */
    public void signOut() {
        googleSignInManager.signOut();
    }

    /**
     * Does nothing when no dialog is tracked, so repeated calls have no further effect.
     */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
