/*
 * Base request for click-to-call operations whose reply is parsed as CallInfo. Subclasses pass the
 * path, and may add query parameters next to the c2cId set here; all of them are returned through
 * the getQueryParams override.
 */
package com.amazon.bueller.csapp.rest.methods;

import com.amazon.bueller.csapp.model.BaseModel;
import com.amazon.bueller.csapp.model.CallInfo;
import com.amazon.bueller.csapp.rest.AbstractGetRestMethod;

import java.util.HashMap;
import java.util.Map;

public class CallInfoMethod extends AbstractGetRestMethod<CallInfo> {

    /**
     * This is the live map, returned as is, so entries added after construction are included in
     * it.
     */
    private final Map<String, String> queryParams;

    public CallInfoMethod(String url, String click2CallId) {
        super(url, CallInfo.class);
        queryParams = new HashMap<String, String>();
        queryParams.put("c2cId", click2CallId);
    }

    protected void addQueryParams(String key, String value) {
        this.queryParams.put(key, value);
    }

    @Override
    protected CallInfo handleResponse(BaseModel model) {
        CallInfo response = (CallInfo) model;
        // A missing or invalid reply becomes null rather than a CallInfo.
        return (response != null && response.isValid()) ? response : null;
    }

    @Override
    protected Map<String, String> getQueryParams() {
        return queryParams;
    }
}
