/*
 * Accepts registrations either as a clause with a one-argument callback or as a handle with a
 * two-argument callback.
 */
package select;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface SelectRegistry {

    void register(SelectClause selectClause, Function1 callback);

    void registerWithCallback(SelectHandle selectRecord, Function2 callback);
}
