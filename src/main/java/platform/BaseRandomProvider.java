package platform;

import kotlin.random.PlatformRandomKt;
import kotlin.random.Random;

public class BaseRandomProvider {

    /**
     * A new generator backed by its own java.util.Random.
     */
    public Random newRandom() {
        return PlatformRandomKt.asKotlinRandom(new java.util.Random());
    }
}
