/*
 * Loader for ad units that have no implementation: load fetches nothing and at once reports the
 * error "not_adapted" to the listener.
 */
package ads.adapter;

import models.AdUnit;

import android.content.Context;

import ads.request.AdRequest;

public class NotAdaptedAdapter extends BaseAdapter {

    public NotAdaptedAdapter(String accountId, AdRequest session, AdUnit adConfig, AdapterListener listener) {
        super(accountId, session, adConfig, listener);
    }

    @Override
    public void load(Context context) {
        listener.onError(session, "not_adapted", adConfig);
    }
}
