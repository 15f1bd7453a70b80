/*
 * Starts ApiTasks on the given executor with the shared ApiClient as their only parameter, which
 * ApiTask.doInBackground requires. If the executor rejects a task, the rejection is only logged
 * and neither onResult nor onFailure runs.
 */
package net.ellazo;

import logging.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Call task that needs to be executed on specific executor.
 */
public class TaskExecutor {

    private final ExecutorService executor;
    private final ApiClient client;

    public TaskExecutor(ExecutorService executor, ApiClient client) {
        this.executor = executor;
        this.client = client;
    }

    public void execute(ApiTask task) {
        try {
            task.executeOnExecutor(executor, client);
        } catch (RejectedExecutionException e) {
            Logger.log(e);
        }
    }
}
