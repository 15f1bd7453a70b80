package app.result;

public abstract class Outcome {

    /**
     * The outcome that a continuation is resumed with: a successful value is passed as it is, and
     * a failure is the object ResultKt.createFailure returns.
     */
    public static Object wrap(Object value) {
        return value;
    }
}
