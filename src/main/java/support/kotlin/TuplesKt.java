/*
 * Static helper that packs any two values into a new kotlin Pair.
 */
package support.kotlin;

import kotlin.Pair;

public abstract class TuplesKt {
    public static final Pair to(Object first, Object second) {
        return new Pair<>(first, second);
    }
}
