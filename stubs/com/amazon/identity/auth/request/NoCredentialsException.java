package com.amazon.identity.auth.request;

import java.io.IOException;

/**
 * Stand-in for the sign-in service: thrown when a request cannot be signed for lack of
 * credentials.
 */
public class NoCredentialsException extends IOException {

    public NoCredentialsException(String message) {
        super(message);
    }
}
