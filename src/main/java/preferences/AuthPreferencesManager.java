/*
 * Stores the account id and a bound-account flag in the "auth_manager" store, which is opened with
 * mode 2 instead of the default 1, and returns the account id through ErrorMessages.normalize.
 */
package preferences;

import android.content.Context;

import app.util.ErrorMessages;

public class AuthPreferencesManager extends PreferencesManager {

    public AuthPreferencesManager(Context context) {
        super(context, "auth_manager", 2);
    }

    public void setHasBoundGoogleAccount(boolean hasBoundGoogleAccount) {
        putBoolean("has_bound_google_account", hasBoundGoogleAccount);
    }

    public String getAccountId() {
        return ErrorMessages.normalize(getStringOrNull("account_id"));
    }

    public void setAccountId(String accountId) {
        putString("account_id", accountId);
    }
}
