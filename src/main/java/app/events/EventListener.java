/*
 * Receives an event name and its optional Bundle, which is null for plain emits.
 */
package app.events;

import android.os.Bundle;

public interface EventListener {
    void onEvent(String str, Bundle bundle);
}
