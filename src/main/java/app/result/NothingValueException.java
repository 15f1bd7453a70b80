package app.result;

/**
 * Thrown after a call that never returns normally, where a value would otherwise be expected.
 */
public final class NothingValueException extends RuntimeException {
}
