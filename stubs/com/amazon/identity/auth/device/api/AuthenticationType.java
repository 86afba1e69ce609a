package com.amazon.identity.auth.device.api;

/**
 * Stand-in for the sign-in service: how requests are authenticated.
 */
public enum AuthenticationType {
    ADPAuthenticator
}
