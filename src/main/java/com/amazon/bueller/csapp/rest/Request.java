/*
 * Describes one call to the help-content server: a path plus optional headers, query parameters
 * and body, which RestClient turns into a connection. The HTTP verb comes from whether a body is
 * present. The full URI is built on each call from the shared CSAppSettings, so settings changed
 * after construction are still picked up. The header and query maps stay null until a constructor
 * supplies them or an add method creates them.
 */
package com.amazon.bueller.csapp.rest;

import android.net.Uri;

import com.amazon.bueller.csapp.util.CSAppSettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class Request {
    private final String requestPath;
    /**
     * A Request with a body reports POST; every other Request reports this GET.
     */
    private final RestMethodFactory.Method method = RestMethodFactory.Method.GET;
    /**
     * Constructors keep the caller's map reference, so a later addHeader or addQueryParam changes
     * that same map.
     */
    private Map<String, String> queryParams;
    private Map<String, String> headers;
    private byte[] body;

    public Request(String requestPath) {
        this.requestPath = requestPath;
    }

    public Request(String requestPath, byte[] body) {
        this.requestPath = requestPath;
        this.body = body;
    }

    public Request(String requestPath, Map<String, String> headers, Map<String, String> queryParams) {
        this.requestPath = requestPath;
        this.headers = headers;
        this.queryParams = queryParams;
    }

    public Request(String requestPath, Map<String, String> headers, Map<String, String> queryParams,
            byte[] body) {
        this.requestPath = requestPath;
        this.headers = headers;
        this.queryParams = queryParams;
        this.body = body;
    }

    public RestMethodFactory.Method getMethod() {
        // Any non-null body, even a zero-length array, makes the request a POST. Only GET and POST
        // can come from here.
        return (body != null) ? RestMethodFactory.Method.POST : method;
    }

    /**
     * Returns null when no CSAppSettings instance exists. requestPath replaces whatever path the
     * server URL had. Caller parameters come first, in HashMap order, then "pfm" if set, then
     * "language". The language value is the locale's display name in the default locale, for
     * example "English", not a code such as "en".
     */
    public Uri getRequestUri() {
        CSAppSettings settings = CSAppSettings.getInstance();
        Uri uri = null;
        if (settings != null) {
            String pfm = settings.getPFM();
            Uri.Builder uriBuilder = Uri.parse(settings.getServerUrl()).buildUpon();
            uriBuilder.path(requestPath);
            if (queryParams != null && queryParams.size() > 0) {
                Iterator<Map.Entry<String, String>> iterator = queryParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            if (pfm != null) {
                uriBuilder.appendQueryParameter("pfm", pfm);
            }
            uriBuilder.appendQueryParameter("language", Locale.getDefault().getDisplayLanguage());
            uri = uriBuilder.build();
        }
        return uri;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * Creates the map on first use. A repeated key replaces the earlier value, so only the last
     * one is sent.
     */
    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }

    public void addQueryParam(String param, String value) {
        if (queryParams == null) {
            queryParams = new HashMap<>();
        }
        queryParams.put(param, value);
    }
}
