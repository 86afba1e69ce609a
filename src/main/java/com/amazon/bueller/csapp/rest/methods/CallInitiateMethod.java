/*
 * Requests CallInfo from the initiateCall path, adding the phone number as the phone query
 * parameter next to c2cId.
 */
package com.amazon.bueller.csapp.rest.methods;

public class CallInitiateMethod extends CallInfoMethod {

    public CallInitiateMethod(String click2CallId, String phoneNum) {
        super("rest/click2call/initiateCall", click2CallId);
        addQueryParams("phone", phoneNum);
    }
}
