/*
 * Fetches Faqs from the getFaqs path and writes each reply into the CSAppSettings FAQ cache before
 * returning it.
 */
package com.amazon.bueller.csapp.rest.methods;

import com.amazon.bueller.csapp.model.BaseModel;
import com.amazon.bueller.csapp.model.Faqs;
import com.amazon.bueller.csapp.rest.AbstractGetRestMethod;
import com.amazon.bueller.csapp.util.CSAppSettings;

public class GetFaqsMethod extends AbstractGetRestMethod<Faqs> {

    public GetFaqsMethod() {
        super("rest/getFaqs", Faqs.class);
    }

    @Override
    protected Faqs handleResponse(BaseModel model) {
        Faqs response = (Faqs) model;
        // Unlike the account request, the reply is cached with no null or validity check.
        CSAppSettings.getInstance().updateFaqsCache(response);
        return response;
    }

}
