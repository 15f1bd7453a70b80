/*
 * Works like TaskExecutor: run starts the task on the executor with the client as its parameter,
 * and a rejected task is logged and never calls its callbacks.
 */
package net.ellazo;

import logging.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public class TaskRunner {

    private final ExecutorService executor;
    private final ApiClient client;

    public TaskRunner(ExecutorService executor, ApiClient client) {
        this.executor = executor;
        this.client = client;
    }

    public void run(ApiTask task) {
        try {
            task.executeOnExecutor(executor, client);
        } catch (RejectedExecutionException e) {
            Logger.log(e);
        }
    }
}
