/*
 * Marker interface over Kotlin's Function; it adds no methods or invoke arity.
 */
package app.callbacks;

import kotlin.Function;

public interface AdClickListener extends Function {
}
