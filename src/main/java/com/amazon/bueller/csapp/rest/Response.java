package com.amazon.bueller.csapp.rest;

import java.util.List;
import java.util.Map;

/**
 * The outcome of one HTTP call as RestClient builds it: the status code (-1 when no status was
 * read), the response headers and the body bytes (null when none were read).
 */
public class Response {

    public final int status;
    public final Map<String, List<String>> headers;
    public final byte[] body;

    public Response(int status, Map<String, List<String>> headers, byte[] body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }
}
