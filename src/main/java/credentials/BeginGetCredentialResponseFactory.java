/*
 * Gives a static method that returns a new platform BeginGetCredentialResponse builder each time
 * it is called.
 */
package credentials;

import android.service.credentials.BeginGetCredentialResponse;

public abstract class BeginGetCredentialResponseFactory {

    public static BeginGetCredentialResponse.Builder newBuilder() {
        return new BeginGetCredentialResponse.Builder();
    }
}
