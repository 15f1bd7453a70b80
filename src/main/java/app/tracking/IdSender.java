package app.tracking;

import android.content.Context;

import net.ellazo.ApiException;
import net.ellazo.ApiTask;
import net.ellazo.TaskExecutor;

/**
 * Uploads the FCM token of this device for the signed-in account. Fire and forget: a failure is
 * only logged by ApiTask.
 */
public class IdSender {

    private final Context context;
    private final TaskExecutor executor;

    public IdSender(Context context, TaskExecutor executor) {
        this.context = context;
        this.executor = executor;
    }

    public void send(String token) {
        executor.execute(new SendTask(context, token));
    }

    private static class SendTask extends ApiTask<Boolean> {

        private final String token;

        private SendTask(Context context, String token) {
            super(context);
            this.token = token;
        }

        @Override
        protected Boolean fetch() throws ApiException {
            return getClient().updateFcmToken(token);
        }

        @Override
        protected void onResult(Boolean result) {
        }

        @Override
        protected void onFailure(ApiException error) {
        }
    }
}
