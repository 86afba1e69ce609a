/*
 * Fetches Videos from the getVideos path and writes each reply into the CSAppSettings videos cache
 * before returning it.
 */
package com.amazon.bueller.csapp.rest.methods;

import com.amazon.bueller.csapp.model.BaseModel;
import com.amazon.bueller.csapp.model.Videos;
import com.amazon.bueller.csapp.rest.AbstractGetRestMethod;
import com.amazon.bueller.csapp.util.CSAppSettings;

public class GetVideosMethod extends AbstractGetRestMethod<Videos> {

    public GetVideosMethod() {
        super("rest/getVideos", Videos.class);
    }

    @Override
    protected Videos handleResponse(BaseModel model) {
        Videos response = (Videos) model;
        // The reply is cached as received, with no null or validity check.
        CSAppSettings.getInstance().updateVideosCache(response);
        return response;
    }

}
