package offerwall;

import android.app.Activity;

/**
 * The offerwall cache. LoginManager attaches the activity once an account exists.
 */
public class Cache {
    private Activity activity;

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }
}
