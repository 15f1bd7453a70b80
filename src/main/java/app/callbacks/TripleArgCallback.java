/*
 * Kotlin Function type whose invoke takes three untyped Object arguments and returns Object.
 */
package app.callbacks;

import kotlin.Function;

public interface TripleArgCallback extends Function {
    Object invoke(Object p1, Object p2, Object p3);
}
