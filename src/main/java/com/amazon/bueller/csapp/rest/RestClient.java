/*
 * Performs the HTTP exchange for a Request and wraps the outcome in a Response. execute either
 * returns mock bytes from settings, or opens a connection, applies the shared headers and
 * timeouts, streams the body for POST, and reads the reply. A connection is a plain one on an
 * emulator and an authenticated one otherwise. Every failure still yields a Response with a null
 * body and the last status code seen, or -1. Any opened connection is disconnected in the finally
 * block.
 */
package com.amazon.bueller.csapp.rest;

import android.net.Uri;

import com.amazon.bueller.csapp.util.CSAppSettings;
import com.amazon.bueller.csapp.util.Logger;
import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.identity.auth.request.NoCredentialsException;
import com.amazon.tv.config.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

public class RestClient {

    private static final String HTTP_HEADER_ACCEPT = "Accept";

    private static final String HEADER_DEVICE_TYPE = "deviceTypeId";

    private static final String HTTP_MIME_JSON = "application/json";

    /**
     * Timeouts are in milliseconds: 8 s to connect and 6 s between reads.
     */
    private static final int HTTP_CONNECTION_TIMEOUT_MS = 8000;

    private static final int HTTP_READ_TIMEOUT_MS = 6000;

    public static HttpURLConnection createHttpGetConnection(Uri uri, Request request) throws IOException {
        HttpURLConnection conn = openAuthenticatedConnection(uri);
        appendHeaders(conn, request);
        return conn;
    }

    /**
     * Builds a connection the same way as the GET variant. The POST-specific output setup happens
     * in execute.
     */
    public static HttpURLConnection createHttpPOSTConnection(Uri uri, Request request) throws IOException {
        HttpURLConnection conn = openAuthenticatedConnection(uri);
        appendHeaders(conn, request);
        return conn;
    }

    private static void appendHeaders(HttpURLConnection conn, Request request) {
        // Accept is set before caller headers are added with addRequestProperty, so a caller
        // "Accept" header adds a second value instead of replacing this one.
        conn.setRequestProperty(HTTP_HEADER_ACCEPT, HTTP_MIME_JSON);
        conn.setConnectTimeout(HTTP_CONNECTION_TIMEOUT_MS);
        conn.setReadTimeout(HTTP_READ_TIMEOUT_MS);

        if (request.getHeaders() != null) {
            Set<String> keys = request.getHeaders().keySet();
            for (String key : keys) {
                conn.addRequestProperty(key, request.getHeaders().get(key));
            }
        }

        // Added after the caller's headers on every request.
        conn.addRequestProperty(HEADER_DEVICE_TYPE, DeviceInfo.getInstance().getEncryptedDeviceTypeId());
    }

    private static HttpURLConnection openAuthenticatedConnection(Uri uri) throws IOException {
        HttpURLConnection conn;
        URL url = new URL(uri.toString());
        // On an emulator the connection carries no authentication. On a device an ADP
        // authenticator from the settings' factory wraps the connection.
        if (CSAppSettings.isEmulator()) {
            Logger.d(RestClient.class, "Emulator device, ignoring AuthenticatedConn, creating standard http connection");
            conn = (HttpURLConnection) url.openConnection();
        } else {
            AuthenticationMethodFactory authFactory = CSAppSettings.getInstance().getAmazonAuthenticationFactory();
            AuthenticationMethod authMethod = authFactory.newAuthenticationMethod(AuthenticationType.ADPAuthenticator);
            conn = AuthenticatedURLConnection.openConnection(url, authMethod);
        }
        return conn;
    }

    public Response execute(Request request) {
        Response response;
        if (request != null) {
            HttpURLConnection httpConnection = null;
            Uri uri = request.getRequestUri();
            // Stays -1 if a failure happens before the server's status is read, and that -1 is
            // what the Response then carries.
            int responseCode = -1;

            try {
                // Mock mode always reports 200 and looks up bytes by the full URI string. No
                // connection is opened, so the finally block has nothing to disconnect.
                if (CSAppSettings.getInstance().useMockData()) {
                    responseCode = HttpURLConnection.HTTP_OK;
                    byte[] output = CSAppSettings.getInstance().getMockData(uri.toString());
                    response = new Response(responseCode, null, output);
                } else {
                    switch (request.getMethod()) {
                        case GET:
                            httpConnection = createHttpGetConnection(uri, request);
                            httpConnection.setDoOutput(false);
                            responseCode = httpConnection.getResponseCode();
                            break;
                        case POST:
                            httpConnection = createHttpPOSTConnection(uri, request);
                            byte[] output = request.getBody();
                            httpConnection.setDoOutput(true);
                            // Declares the exact body length so no chunking is used. This must be
                            // called before getOutputStream connects.
                            httpConnection.setFixedLengthStreamingMode(output.length);
                            OutputStream outputStream = httpConnection.getOutputStream();
                            outputStream.write(output);
                            responseCode = httpConnection.getResponseCode();
                            break;
                        // Request.getMethod only yields GET or POST. If another value arrives,
                        // httpConnection stays null and responseCode stays -1, so the non-200
                        // branch logs it.
                        default:
                            break;
                    }

                    // Only exactly 200 reads the body. Other success codes such as 201 or 204
                    // return a Response with a null body.
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        InputStream is = new BufferedInputStream(httpConnection.getInputStream());
                        byte[] data = readStream(is);
                        // new String decodes with the platform default charset, and only for
                        // logging.
                        if (data != null && CSAppSettings.getInstance() != null && CSAppSettings.getInstance().shouldLogJson()) {
                            Logger.d(RestClient.class, "InputStream: " + new String(data));
                        }

                        response = new Response(responseCode, null, data);
                    } else {
                        Logger.e(RestClient.class, uri + " returned HTTP Response : " + responseCode);
                        response = new Response(responseCode, null, null);
                    }
                }
            } catch (NoCredentialsException e) {
                // The status code is usually still -1 here.
                Logger.e(RestClient.class, "Failed to retrieve SSO createntials");
                response = new Response(responseCode, null, null);
            } catch (Exception e) {
                Logger.e(RestClient.class, "Failed to fetch data from server");
                e.printStackTrace();
                response = new Response(responseCode, null, null);
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
        } else {
            // A null request gets a 400 without touching the network.
            response = new Response(HttpURLConnection.HTTP_BAD_REQUEST, null, null);
        }
        return response;
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1. The whole body is held in memory,
     * and an empty body yields an empty array, not null.
     */
    private static byte[] readStream(InputStream is) throws IOException {
        byte[] buf = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(buf.length);
        int count;
        while ((count = is.read(buf)) != -1) {
            bos.write(buf, 0, count);
        }
        return bos.toByteArray();
    }
}
