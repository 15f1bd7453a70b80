package app.tracking;

import android.content.Context;

import net.ellazo.ApiClient;
import net.ellazo.ApiException;
import net.ellazo.ApiTask;
import net.ellazo.TaskExecutor;

import java.util.Map;

/**
 * Sends device facts (GAID, VPN state) to the device profile. Fire and forget: a failure is only
 * logged by ApiTask.
 */
public class EventSender {

    private final Context context;
    private final TaskExecutor executor;

    public EventSender(Context context, TaskExecutor executor) {
        this.context = context;
        this.executor = executor;
    }

    public void send(Map<String, Object> params) {
        executor.execute(new SendTask(context, params));
    }

    /** The call that sends the params; StatsSender sends them to the account profile. */
    protected Boolean post(ApiClient client, Map<String, Object> params) throws ApiException {
        return client.updateDeviceProfile(params);
    }

    private class SendTask extends ApiTask<Boolean> {

        private final Map<String, Object> params;

        private SendTask(Context context, Map<String, Object> params) {
            super(context);
            this.params = params;
        }

        @Override
        protected Boolean fetch() throws ApiException {
            return post(getClient(), params);
        }

        @Override
        protected void onResult(Boolean result) {
        }

        @Override
        protected void onFailure(ApiException error) {
        }
    }
}
