/*
 * Binds the dialog_share_bottom views, the action container and the title, to typed fields. Both
 * inflate overloads inflate without attaching, optionally add the root to a parent, and delegate
 * to bind. bind looks up each child under the root and throws a NullPointerException naming the
 * first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import game.buzzbreak.tileworld.bridge.R;

/**
 * ViewBinding for the dialog_share_bottom layout.
 */
public final class ShareBottomDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout actionLayout;

    @NonNull
    public final TextView title;

    private ShareBottomDialogBinding(@NonNull LinearLayout rootView,
                                     @NonNull LinearLayout actionLayout, @NonNull TextView title) {
        this.rootView = rootView;
        this.actionLayout = actionLayout;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShareBottomDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form for dialogs: no parent, so the root is never attached and layout params
        // from a parent are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShareBottomDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout root itself; when attachToParent is true,
        // parent has to be non-null for addView.
        View root = inflater.inflate(R.layout.dialog_share_bottom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShareBottomDialogBinding bind(@NonNull View rootView) {
        // On a missing child view, id holds its resource id for the error message.
        int id;
        // The action layout is checked before the title, so when both are missing the error names
        // dialog_share_bottom_action_layout.
        missingId: {
            LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, R.id.dialog_share_bottom_action_layout);
            if (actionLayout == null) {
                id = R.id.dialog_share_bottom_action_layout;
                break missingId;
            }

            TextView title = ViewBindings.findChildViewById(rootView, R.id.dialog_share_bottom_title);
            if (title == null) {
                id = R.id.dialog_share_bottom_title;
                break missingId;
            }

            // The root is cast to LinearLayout, so the layout's top element has to be one, or a
            // ClassCastException is thrown.
            return new ShareBottomDialogBinding((LinearLayout) rootView, actionLayout, title);
        }
        // The numeric id is resolved to its full resource name so the exception says which view is
        // absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
