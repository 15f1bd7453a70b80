/*
 * Checked exception for failed requests, created only within this package.
 */
package net.ellazo;

public class ApiException extends Exception {

    ApiException(String message) {
        super(message);
    }
}
