/*
 * Binds the dialog_signin views, the close button, the Google sign-in button and the terms text,
 * to typed fields. Inflation never attaches through the inflater; when requested, the root is
 * added to the parent by hand before bind runs. bind looks up the three children in a fixed order
 * and stops at the first one that is absent, then throws a NullPointerException carrying that
 * view's resource name. On success the root is cast to FrameLayout and stored with the children.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import game.buzzbreak.tileworld.bridge.R;

/**
 * ViewBinding for the dialog_signin layout.
 */
public final class SignInDialogBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatImageButton closeButton;

    @NonNull
    public final AppCompatButton googleSignInButton;

    @NonNull
    public final TextView term;

    private SignInDialogBinding(@NonNull FrameLayout rootView,
                                @NonNull AppCompatImageButton closeButton,
                                @NonNull AppCompatButton googleSignInButton, @NonNull TextView term) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.googleSignInButton = googleSignInButton;
        this.term = term;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SignInDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Parent-less overload, as used for dialog content; the root stays detached and is bound
        // directly.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SignInDialogBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets false so it returns the dialog root; with attachToParent true, a null
        // parent would fail at addView.
        View root = inflater.inflate(R.layout.dialog_signin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SignInDialogBinding bind(@NonNull View rootView) {
        // On a missing child view, id holds its resource id for the error message.
        int id;
        // Lookups run in order close_button, google_sign_in_button, then term, and the first null
        // one sets id and exits the block.
        missingId: {
            AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, R.id.close_button);
            if (closeButton == null) {
                id = R.id.close_button;
                break missingId;
            }

            AppCompatButton googleSignInButton = ViewBindings.findChildViewById(rootView, R.id.google_sign_in_button);
            if (googleSignInButton == null) {
                id = R.id.google_sign_in_button;
                break missingId;
            }

            TextView term = ViewBindings.findChildViewById(rootView, R.id.term);
            if (term == null) {
                id = R.id.term;
                break missingId;
            }

            // Reaching here means all three children were found; the root has to be a FrameLayout
            // for this cast to succeed.
            return new SignInDialogBinding((FrameLayout) rootView, closeButton, googleSignInButton,
                    term);
        }
        // The message uses the resolved resource name instead of the raw integer id, which makes
        // the missing view identifiable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
