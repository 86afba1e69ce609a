/*
 * Fetches the Click2CallList from the getIssues path and writes it into the CSAppSettings issues
 * cache before returning it.
 */
package com.amazon.bueller.csapp.rest.methods;

import com.amazon.bueller.csapp.model.BaseModel;
import com.amazon.bueller.csapp.model.Click2CallList;
import com.amazon.bueller.csapp.rest.AbstractGetRestMethod;
import com.amazon.bueller.csapp.util.CSAppSettings;

public class GetIssuesMethod extends AbstractGetRestMethod<Click2CallList> {

    public GetIssuesMethod() {
        super("rest/click2call/getIssues", Click2CallList.class);
    }

    @Override
    protected Click2CallList handleResponse(BaseModel model) {
        Click2CallList response = (Click2CallList) model;
        // The reply is cached unchecked, so a null reply is also passed to updateIssuesCache.
        CSAppSettings.getInstance().updateIssuesCache(response);
        return response;
    }

}
