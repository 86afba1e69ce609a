package com.amazon.bueller.csapp.rest;

import com.amazon.bueller.csapp.model.BaseModel;
import com.amazon.bueller.csapp.util.Logger;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.net.HttpURLConnection;

public abstract class AbstractRestMethod<T extends BaseModel> implements RestMethod<T> {
	
	@Override
	public T execute() {
		
		T retModel = null;
		
		// Call subclass to build request parameters
		final Request request = buildRequest();
		
		// Perform HTTP request
		final Response response = doRequest(request);
		
		// Handle response
		if( response != null ) {
			if (HttpURLConnection.HTTP_OK == response.status) {
				return buildResult(response);
			}
			else {
				Logger.e(AbstractRestMethod.class, "Invalid HTTP response status : " + response.status );
			}
		}
		else {
			Logger.e(AbstractRestMethod.class, "HTTP response obj was null" );			
		}
		
		// Let the subclass see the failure; the caller still receives null
		handleResponse( null );
		
		return retModel;
	}

	/**
	 * Build a rest method result from the response body
	 * @param response - Valid response
	 * @return - The subclass's handling of the parsed model, or of null if parsing failed.
	 */
	protected T buildResult(Response response) {
		T retModel;
		
        try {
        	final T pojoModel =  JsonHelper.<T>processJson(response.body, TypeFactory.defaultInstance().uncheckedSimpleType(getPOJOClass()));
        	retModel = handleResponse(pojoModel);
		} 
        catch(Exception e) {
        	Logger.e(AbstractRestMethod.class, "Failed to parse Json Response");
        	retModel = handleResponse(null);
        }
        
        return retModel;
	}
	
	/**
	 * Whether the HTTP connection has to be authenticated
	 * @return true, unless overridden
	 */
    protected boolean requiresAuthorization() {
    	return true;
    }
    
    protected abstract Class<?> getPOJOClass();
    protected abstract Request buildRequest();
    protected abstract T handleResponse(BaseModel pojoModel);

	private Response doRequest(Request request) {
		final RestClient restclient = new RestClient();
		return restclient.execute(request);
	}

}
