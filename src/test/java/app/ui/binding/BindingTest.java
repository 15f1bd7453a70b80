/*
 * Checks under Robolectric that the generated view bindings for the share dialog, the sign-in
 * dialog and the action layout inflate with each view they reference. It also checks that binding
 * a layout without those views fails with a NullPointerException naming the missing view's id.
 */
package app.ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import game.buzzbreak.tileworld.bridge.R;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {

    /**
     * AppCompat widgets need a Theme.AppCompat descendant, so layouts are inflated through this
     * wrapper rather than the bare application context.
     */
    private final Context context = new ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat);

    @Test
    public void bindingsFindTheirViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        ShareBottomDialogBinding share = ShareBottomDialogBinding.inflate(inflater);
        assertNotNull(share.title);
        assertNotNull(share.actionLayout);
        SignInDialogBinding signIn = SignInDialogBinding.inflate(inflater);
        assertNotNull(signIn.googleSignInButton);
        // A null parent with attach false returns the layout's own hierarchy, unattached to
        // anything.
        ActionLayoutBinding action = ActionLayoutBinding.inflate(inflater, null, false);
        assertNotNull(action.actionIcon);
    }

    @Test
    public void missingViewIsNamed() {
        // An empty LinearLayout holds none of the dialog's children, so bind finds no view for the
        // ids it looks up.
        LinearLayout root = new LinearLayout(context);
        try {
            ShareBottomDialogBinding.bind(root);
        } catch (NullPointerException e) {
            // Only the suffix is compared so the package part of the resource name does not
            // matter; the message itself is passed as the assertion text so a mismatch shows it.
            assertTrue(e.getMessage(), e.getMessage().endsWith("id/dialog_share_bottom_action_layout"));
            return;
        }
        // Reached only when bind returns without throwing, meaning the missing view went
        // unnoticed.
        throw new AssertionError("bind did not fail");
    }
}
