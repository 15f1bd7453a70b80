package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX load or display error: its message.
 */
public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
