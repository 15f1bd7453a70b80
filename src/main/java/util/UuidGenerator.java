package util;

import java.util.UUID;

public final class UuidGenerator {
    private UuidGenerator() {
    }

    /**
     * A new random (version 4) UUID in its 36-character string form.
     */
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
