package random;

import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.Random;

/**
 * A generator that draws from the calling thread's ThreadLocalRandom.
 */
public final class DefaultRandom extends Random {

    /**
     * The upper bitCount bits of a random int; 0 bits give 0.
     */
    @Override
    public int nextBits(int bitCount) {
        return (ThreadLocalRandom.current().nextInt() >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
