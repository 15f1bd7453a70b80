/*
 * Registers a millisecond timeout with a select registry by wrapping it in a TimedRequest clause.
 */
package select;

import kotlin.jvm.functions.Function1;

public abstract class SelectHelper {
    public static final void register(SelectRegistry selectRegistry, long timeoutMillis, Function1 callback) {
        selectRegistry.register(new TimedRequest(timeoutMillis).getSelectClause(), callback);
    }
}
