package dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * A plain message box: a title, a message and one button that closes it.
 */
public class MessageDialog {
    private final AlertDialog dialog;

    public MessageDialog(Activity activity, String title, String confirm, String message) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirm, (d, which) -> d.dismiss())
                .create();
    }

    public void show() {
        dialog.show();
    }
}
