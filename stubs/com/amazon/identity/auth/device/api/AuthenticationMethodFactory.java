package com.amazon.identity.auth.device.api;

import android.content.Context;

/**
 * Stand-in for the sign-in service: hands out the authentication methods of the device or of one
 * account.
 */
public class AuthenticationMethodFactory {

    private final String directedId;

    public AuthenticationMethodFactory(Context context) {
        this(context, null);
    }

    public AuthenticationMethodFactory(Context context, String directedId) {
        this.directedId = directedId;
    }

    public AuthenticationMethod newAuthenticationMethod(AuthenticationType type) {
        return new AuthenticationMethod(directedId, type);
    }
}
