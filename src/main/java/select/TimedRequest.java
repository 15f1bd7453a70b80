package select;

/**
 * The select alternative that is chosen when timeoutMillis have passed.
 */
public final class TimedRequest implements SelectClause {
    private final long timeoutMillis;

    public TimedRequest(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public SelectClause getSelectClause() {
        return this;
    }
}
