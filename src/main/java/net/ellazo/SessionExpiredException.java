/*
 * Thrown for reply code 105; ApiTask catches it, refreshes the token and retries.
 */
package net.ellazo;

public class SessionExpiredException extends ApiException {

    SessionExpiredException(String message) {
        super(message);
    }
}
