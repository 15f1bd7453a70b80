package com.unity3d.scar.adapter.common;

/**
 * An ad error: its code, an optional message and the values it names, in the domain a subclass
 * gives.
 */
public abstract class AdsError {
    private final AdsErrorCode code;
    private final String message;
    private final Object[] args;

    public AdsError(AdsErrorCode code, String message, Object... args) {
        this.code = code;
        this.message = message;
        this.args = args;
    }

    public AdsErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object[] getArgs() {
        return args;
    }

    public abstract String getDomain();
}
