/*
 * Ad component that never loads anything. Each attach schedules an error report with reason
 * "not_adapted" half a second later on the main thread.
 */
package ui.component;

import ads.request.AdRequest;

import models.AdUnit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DelayedComponent extends BaseComponent {
    private final Handler handler;

    public DelayedComponent(AdRequest adRequest, AdUnit adUnit, ResultCallback resultCallback) {
        super(adRequest, adUnit, resultCallback);
        // The handler is bound to the main looper, so the delayed report runs on the main thread
        // whichever thread calls onAttach.
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void reportNotAdapted() {
        this.listener.onError(this.config, this.data, "not_adapted");
    }

    @Override // ui.component.AttachListener
    public void onAttach(Context context) {
        // Each call posts a new 500 ms task and none is cancelled, so attaching twice yields two
        // error reports. The context argument is unused.
        this.handler.postDelayed(() -> reportNotAdapted(), 500L);
    }
}
