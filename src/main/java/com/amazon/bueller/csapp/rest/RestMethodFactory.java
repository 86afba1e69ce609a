/*
 * Maps content-provider URIs to RestMethod objects. One lazily created instance holds a UriMatcher
 * keyed to the HelpContentProvider authority. getRestMethod matches a URI and builds a new method
 * object on each call, giving two string params to the call-initiate, disconnect and status
 * methods. Every getInstance call also refreshes the server endpoints in CSAppSettings.
 */
package com.amazon.bueller.csapp.rest;

import android.content.UriMatcher;
import android.net.Uri;

import com.amazon.bueller.csapp.rest.methods.CallDisconnectMethod;
import com.amazon.bueller.csapp.rest.methods.CallInitiateMethod;
import com.amazon.bueller.csapp.rest.methods.CallStatusMethod;
import com.amazon.bueller.csapp.rest.methods.GetAccountInfoMethod;
import com.amazon.bueller.csapp.rest.methods.GetFaqsMethod;
import com.amazon.bueller.csapp.rest.methods.GetIssuesMethod;
import com.amazon.bueller.csapp.rest.methods.GetVideosMethod;
import com.amazon.bueller.csapp.util.CSAppSettings;
import com.amazon.bueller.csapp.util.Logger;

import java.util.List;
import java.util.Map;

public class RestMethodFactory {

    /**
     * Match codes returned by uriMatcher. They must stay distinct from each other and from
     * UriMatcher.NO_MATCH (-1).
     */
    public static final int GET_ACCOUNT_PATH = 1;
    public static final int GET_VIDEOS_PATH = 2;
    public static final int GET_FAQS_PATH = 3;
    public static final int GET_ISSUES_PATH = 4;
    public static final int CALL_INITIATE_PATH = 5;
    public static final int CALL_DISCONNECT_PATH = 6;
    public static final int CALL_STATUS_PATH = 7;
    private static RestMethodFactory instance;
    /**
     * Guards both lazy creation and the endpoint refresh in getInstance.
     */
    private static Object lock = new Object();
    private final UriMatcher uriMatcher;

    private RestMethodFactory() {
        // NO_MATCH at the root means an unregistered URI reaches the default branch and gets null.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.amazon.bueller.csapp.provider.HelpContentProvider", "rest/getAccount/", GET_ACCOUNT_PATH);
        uriMatcher.addURI("com.amazon.bueller.csapp.provider.HelpContentProvider", "rest/getVideos", GET_VIDEOS_PATH);
        uriMatcher.addURI("com.amazon.bueller.csapp.provider.HelpContentProvider", "rest/getFaqs", GET_FAQS_PATH);
        uriMatcher.addURI("com.amazon.bueller.csapp.provider.HelpContentProvider", "rest/click2call/getIssues", GET_ISSUES_PATH);
        uriMatcher.addURI("com.amazon.bueller.csapp.provider.HelpContentProvider", "rest/click2call/initiateCall", CALL_INITIATE_PATH);
        uriMatcher.addURI("com.amazon.bueller.csapp.provider.HelpContentProvider", "rest/click2call/disconnect/", CALL_DISCONNECT_PATH);
        uriMatcher.addURI("com.amazon.bueller.csapp.provider.HelpContentProvider", "rest/click2call/getCallStatus/", CALL_STATUS_PATH);
    }

    public static RestMethodFactory getInstance() {

        // The lock keeps two threads from building two instances. The endpoint refresh runs on
        // every call, even after the instance exists, so concurrent callers wait for each other's
        // refresh.
        synchronized (lock) {
            if (instance == null) {
                instance = new RestMethodFactory();
            }

            //Always update the server endpoints
            CSAppSettings settings = CSAppSettings.getInstance();
            if (settings != null) {
                Logger.d(RestMethodFactory.class, "Call to init() CSAppServiceEndpoints");
                settings.initServerEndpoints();
            }
        }
        return instance;
    }

    public RestMethod getRestMethod(Uri uri, Method method,
                                    Map<String, List<String>> headers,
                                    byte[] body) {
        // Passes null params, so the call-initiate, disconnect and status URIs return null through
        // this overload.
        return getRestMethod(uri, method, headers, body, null);
    }

    public RestMethod getRestMethod(Uri uri, Method method,
                                    Map<String, List<String>> headers,
                                    byte[] body, String[] params) {
        // Only uri and params decide the result. method, headers and body are not used by this
        // body.
        switch (uriMatcher.match(uri)) {
            case GET_ACCOUNT_PATH:
                return new GetAccountInfoMethod();
            case GET_VIDEOS_PATH:
                return new GetVideosMethod();
            case GET_FAQS_PATH:
                return new GetFaqsMethod();

            //Click to call
            case GET_ISSUES_PATH:
                return new GetIssuesMethod();
            case CALL_INITIATE_PATH:
                // params needs at least two elements, or indexing throws
                // ArrayIndexOutOfBoundsException. With null params nothing is returned here, and
                // control falls into the next case's check. For example, an initiateCall URI with
                // null params passes the disconnect and status checks too and ends at default,
                // returning null.
                if (params != null) {
                    return new CallInitiateMethod(params[0], params[1]);
                }
            case CALL_DISCONNECT_PATH:
                if (params != null) {
                    return new CallDisconnectMethod(params[0], params[1]);
                }
            case CALL_STATUS_PATH:
                if (params != null) {
                    return new CallStatusMethod(params[0], params[1]);
                }

            default:
                return null;
        }
    }

    /**
     * PUT and DELETE are declared, but Request.getMethod never yields them.
     */
    public enum Method {
        GET, POST, PUT, DELETE,
    }
}
