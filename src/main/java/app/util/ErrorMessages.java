package app.util;

import android.text.TextUtils;

/**
 * Turns raw error and stored text into what callers can use directly.
 */
public final class ErrorMessages {

    private static final String UNKNOWN_ERROR = "Unknown error";

    private ErrorMessages() {
    }

    /**
     * The message as given; an empty or missing one becomes "Unknown error". Connection messages
     * are kept as they are, so ApiTask can still recognise them.
     */
    public static String getUserMessage(String message) {
        return TextUtils.isEmpty(message) ? UNKNOWN_ERROR : message;
    }

    /**
     * A missing value reads as "".
     */
    public static String normalize(String value) {
        return value != null ? value : "";
    }
}
