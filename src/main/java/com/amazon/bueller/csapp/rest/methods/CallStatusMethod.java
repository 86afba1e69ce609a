/*
 * Requests CallInfo from the getCallStatus path, which ends in the call context id, with c2cId as
 * a query parameter.
 */
package com.amazon.bueller.csapp.rest.methods;

public class CallStatusMethod extends CallInfoMethod {

    public CallStatusMethod(String click2CallId, String callContextId) {
        super("rest/click2call/getCallStatus/" + callContextId, click2CallId);
    }

}
