/*
 * Gives a static method that returns a new platform BeginGetCredentialRequest builder on every
 * call.
 */
package credentials;

import android.service.credentials.BeginGetCredentialRequest;

public abstract class BeginGetCredentialRequestFactory {

    public static BeginGetCredentialRequest.Builder newBuilder() {
        return new BeginGetCredentialRequest.Builder();
    }

}
