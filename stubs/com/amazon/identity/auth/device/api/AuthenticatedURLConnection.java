package com.amazon.identity.auth.device.api;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the sign-in service: opens an HTTP connection signed by an authentication method.
 * The stand-in does not sign; it opens a plain connection.
 */
public class AuthenticatedURLConnection {

    public static HttpURLConnection openConnection(URL url, AuthenticationMethod method) throws IOException {
        Log.d("AuthenticatedURLConnection", "Opening " + url + " with " + method);
        return (HttpURLConnection) url.openConnection();
    }
}
