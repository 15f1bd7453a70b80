package app.dispatch;

/**
 * An action that resumes a waiter when its dispatcher runs it.
 */
public interface ResumeAction extends Runnable {
}
