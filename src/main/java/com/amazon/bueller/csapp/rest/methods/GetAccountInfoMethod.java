/*
 * Fetches AccountInfo from a path built at request time from the dsn held in CSAppSettings. A
 * valid reply is stored back into CSAppSettings before it is returned.
 */
package com.amazon.bueller.csapp.rest.methods;

import com.amazon.bueller.csapp.model.AccountInfo;
import com.amazon.bueller.csapp.model.BaseModel;
import com.amazon.bueller.csapp.rest.AbstractGetRestMethod;
import com.amazon.bueller.csapp.rest.Request;
import com.amazon.bueller.csapp.util.CSAppSettings;

public class GetAccountInfoMethod extends AbstractGetRestMethod<AccountInfo> {

    public GetAccountInfoMethod() {
        super(AccountInfo.class);
    }

    @Override
    protected Request buildRequest() {
        String dsn = CSAppSettings.getInstance().getDsn();
        // Without a dsn, no Request is built and null is returned in its place.
        return (dsn != null) ? new Request("rest/getAccount/" + dsn) : null;
    }

    @Override
    protected AccountInfo handleResponse(BaseModel model) {
        AccountInfo response = (AccountInfo) model;
        // Only valid replies reach the settings; any other reply is returned as null.
        if ((response != null) && (response.isValid())) {
            CSAppSettings.getInstance().updateAccountInfo(response);
        } else {
            response = null;
        }
        return response;
    }

}
