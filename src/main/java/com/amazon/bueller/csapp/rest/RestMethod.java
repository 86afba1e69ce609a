/*
 * Runs one REST call and returns its model; AbstractRestMethod returns null on any failure.
 */
package com.amazon.bueller.csapp.rest;

import com.amazon.bueller.csapp.model.BaseModel;

public interface RestMethod<T extends BaseModel> {
	public T execute();
}
