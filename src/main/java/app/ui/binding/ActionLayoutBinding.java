/*
 * Binds the layout_action views to typed fields and fails fast when a required child is missing.
 * inflate always inflates unattached, adds the root to the parent only on request, then hands the
 * root to bind. bind looks up action_icon and action_title under the root and reuses the root
 * LinearLayout as both rootView and actionLayout. A missing child raises a NullPointerException
 * that names its resource.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import game.buzzbreak.tileworld.bridge.R;

/**
 * ViewBinding for the layout_action layout.
 */
public final class ActionLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FloatingActionButton actionIcon;

    @NonNull
    public final LinearLayout actionLayout;

    @NonNull
    public final TextView actionTitle;

    private ActionLayoutBinding(@NonNull LinearLayout rootView,
                                @NonNull FloatingActionButton actionIcon,
                                @NonNull LinearLayout actionLayout, @NonNull TextView actionTitle) {
        this.rootView = rootView;
        this.actionIcon = actionIcon;
        this.actionLayout = actionLayout;
        this.actionTitle = actionTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActionLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout root instead of the parent; when
        // attachToParent is true, parent has to be non-null or addView throws.
        View root = inflater.inflate(R.layout.layout_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActionLayoutBinding bind(@NonNull View rootView) {
        // On a missing child view, id holds its resource id for the error message.
        int id;
        // Each failed lookup sets id and breaks out of this block; the return inside is reached
        // only when every child is found.
        missingId: {
            FloatingActionButton actionIcon = ViewBindings.findChildViewById(rootView, R.id.action_icon);
            if (actionIcon == null) {
                id = R.id.action_icon;
                break missingId;
            }

            // The root view itself is the action layout.
            LinearLayout actionLayout = (LinearLayout) rootView;

            TextView actionTitle = ViewBindings.findChildViewById(rootView, R.id.action_title);
            if (actionTitle == null) {
                id = R.id.action_title;
                break missingId;
            }

            return new ActionLayoutBinding(actionLayout, actionIcon, actionLayout,
                    actionTitle);
        }
        // getResourceName turns the numeric id into its package:type/name form for a readable
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
