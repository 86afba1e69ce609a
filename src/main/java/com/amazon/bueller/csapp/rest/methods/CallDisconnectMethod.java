/*
 * Requests CallInfo from the disconnect path, which ends in the call context id, sending c2cId as
 * a query parameter.
 */
package com.amazon.bueller.csapp.rest.methods;

public class CallDisconnectMethod extends CallInfoMethod {

    public CallDisconnectMethod(String click2CallId, String callContextId) {
        super("rest/click2call/disconnect/" + callContextId, click2CallId);
    }
}
