/*
 * Read-only holder for a status code, status message and model, all set once by the constructor.
 */
package com.amazon.bueller.csapp.rest;

import com.amazon.bueller.csapp.model.BaseModel;

public class RestMethodResult<T extends BaseModel> {

	/**
	 * The 0 initializer never survives, because the only constructor assigns statusCode.
	 */
	private int statusCode = 0;
	private String statusMsg;
	private T model;
	
	public RestMethodResult(int statusCode, String statusMsg, T model) {
		this.statusCode = statusCode;
		this.statusMsg = statusMsg;
		this.model = model;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public T getModel() {
		return model;
	}
}
