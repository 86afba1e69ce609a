/*
 * Supplies the request-building half of AbstractRestMethod: every request uses requestPath plus
 * any headers and query parameters a subclass returns, and response JSON is parsed into the class
 * given at construction.
 */
package com.amazon.bueller.csapp.rest;

import com.amazon.bueller.csapp.model.BaseModel;

import java.util.Map;

public abstract class AbstractGetRestMethod<T extends BaseModel> extends AbstractRestMethod<T> {

	/**
	 * Left null by the one-argument constructor, so a subclass using it must assign this before
	 * execute builds the request.
	 */
	protected String requestPath;
	private final Class<?> clazz;
	
	public AbstractGetRestMethod(Class<?> clazz) {
		this.clazz = clazz;
	}
	
	public AbstractGetRestMethod(String requestPath, Class<?> clazz) {
		this.requestPath = requestPath;
		this.clazz = clazz;
	}
	
    @Override
    protected Class<?> getPOJOClass() {
    	return clazz;
    }
    
    @Override 
    protected Request buildRequest() {
    	return new Request(requestPath, getHeaders(), getQueryParams(), null);
    }
    
    protected Map<String, String> getHeaders() {
    	return null;
    }
    
    protected Map<String, String> getQueryParams() {
    	return null;
    }
}
