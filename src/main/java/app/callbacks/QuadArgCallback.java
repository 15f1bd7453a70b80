/*
 * Kotlin Function type whose invoke takes four untyped Object arguments and returns Object.
 */
package app.callbacks;

import kotlin.Function;

public interface QuadArgCallback extends Function {
    Object invoke(Object p1, Object p2, Object p3, Object p4);
}
