package com.amazon.identity.auth.device.api;

/**
 * Stand-in for the sign-in service: authenticates requests of a type, for an account or, without
 * one, for the device.
 */
public class AuthenticationMethod {

    private final String directedId;
    private final AuthenticationType type;

    AuthenticationMethod(String directedId, AuthenticationType type) {
        this.directedId = directedId;
        this.type = type;
    }

    @Override
    public String toString() {
        return type + (directedId != null ? " for " + directedId : " for the device");
    }
}
