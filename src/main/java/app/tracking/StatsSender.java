package app.tracking;

import android.content.Context;

import net.ellazo.ApiClient;
import net.ellazo.ApiException;
import net.ellazo.TaskExecutor;

import java.util.Map;

/**
 * Sends attribution (AppsFlyer id and conversion data) to the account profile, like EventSender
 * sends device facts to the device profile.
 */
public class StatsSender extends EventSender {

    public StatsSender(Context context, TaskExecutor executor) {
        super(context, executor);
    }

    @Override
    protected Boolean post(ApiClient client, Map<String, Object> params) throws ApiException {
        return client.updateAccountProfile(params);
    }
}
