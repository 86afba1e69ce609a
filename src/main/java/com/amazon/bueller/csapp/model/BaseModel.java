package com.amazon.bueller.csapp.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
	private static final String METRIC_MISSING_REQ_PREFIX = "MissingReq";
	private static final long serialVersionUID = -2767310565753939625L;

	private boolean mValid = true;

	/**
	 * As models cannot throw exceptions in constructors we need to invalidate
	 * an object in case of an improper server Json response or an improper
	 * local state. isValid is used by consumers to find out whether the object
	 * is usable; subclasses invalidate themselves through invalidateObject.
	 */
	public boolean isValid() {
		return mValid;
	}

	protected <T> T checkRequired(T t, String propName) {
		if (t == null) {
			invalidateObject();
		}
		return t;
	}

	protected void invalidateObject() {
		mValid = false;
	}

}
