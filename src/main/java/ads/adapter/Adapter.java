/*
 * Declares an ad loader started with a Context that reports either a loaded AdAdapter or an error
 * message through AdapterListener.
 */
package ads.adapter;

import models.AdUnit;

import android.content.Context;

import ads.request.AdRequest;
import ads.core.AdAdapter;

public interface Adapter {

    void load(Context context);

    interface AdapterListener {
        void onLoaded(AdRequest request, AdUnit unit, AdAdapter ad);

        void onError(AdRequest request, String message, AdUnit adUnit);
    }
}
