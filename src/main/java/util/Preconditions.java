package util;

public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Returns reference, or throws NullPointerException naming it when it is null.
     */
    public static <T> T checkNotNull(T reference, String name) {
        if (reference == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return reference;
    }

    /**
     * Returns reference, or throws NullPointerException with the formatted message when it is null.
     */
    public static <T> T failIfNull(T reference, String format, Object... args) {
        if (reference == null) {
            throw new NullPointerException(String.format(format, args));
        }
        return reference;
    }
}
