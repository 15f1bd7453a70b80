/*
 * Fetches the account profile through an ApiTask run on the TaskExecutor and, on success, saves
 * its country code and admin flag in the common preferences before handing the profile to the
 * listener; on failure only the error message reaches the listener. Each fetch call builds a new
 * task holding this fetcher and its own listener, so several fetches can be pending at once.
 */
package app.tracking;

import models.AccountProfile;

import android.content.Context;

import net.ellazo.ApiException;
import net.ellazo.ApiTask;
import net.ellazo.TaskExecutor;

import preferences.CommonPreferencesManager;

/**
 * Fetches the account profile and keeps its country code and admin flag in the common
 * preferences before the listener hears of it.
 */
public class AccountProfileFetcher {

    public interface SessionListener {
        void onSuccess(AccountProfile profile);

        void onFailure(String msg);
    }

    private final Context context;
    private final TaskExecutor executor;
    private final CommonPreferencesManager preferences;

    public AccountProfileFetcher(Context context, TaskExecutor executor,
                           CommonPreferencesManager preferences) {
        this.context = context;
        this.executor = executor;
        this.preferences = preferences;
    }

    public void fetch(SessionListener listener) {
        executor.execute(new FetchTask(context, this, listener));
    }

    /**
     * Storing comes first, so a listener that reads the preferences in onSuccess already sees the
     * new country code and admin flag.
     */
    private void onProfile(AccountProfile profile, SessionListener listener) {
        preferences.setCountryCode(profile.getCountryCode());
        preferences.setAdmin(profile.isAdmin());
        listener.onSuccess(profile);
    }

    private static class FetchTask extends ApiTask<AccountProfile> {

        /**
         * The task is static and reaches the fetcher's preferences only through this reference.
         */
        private final AccountProfileFetcher owner;
        private final SessionListener listener;

        private FetchTask(Context context, AccountProfileFetcher owner, SessionListener listener) {
            super(context);
            this.owner = owner;
            this.listener = listener;
        }

        @Override
        protected AccountProfile fetch() throws ApiException {
            return getClient().getAccountProfile();
        }

        @Override
        protected void onResult(AccountProfile result) {
            owner.onProfile(result, listener);
        }

        @Override
        protected void onFailure(ApiException error) {
            // Only the message is passed on, so the listener never sees the exception itself.
            listener.onFailure(error.getMessage());
        }
    }
}
