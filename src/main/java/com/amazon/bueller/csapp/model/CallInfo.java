/*
 * Holds the state of a call that Jackson builds from a server JSON object through the private
 * annotated constructor. Only c2cId and callStatusCode are checked. If either is null, the object
 * is still built but is marked invalid through the base class, so consumers test isValid before
 * reading it. The other attributes are stored as given. Every field has a setter, so the object
 * can be changed after parsing, and no setter checks or restores validity.
 */
package com.amazon.bueller.csapp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents the call state sent by the server as a JSON object with the
 * "c2cId", "callContextId", "phoneNum", "callAfterMins", "callPollDelay",
 * "callStatusCode", "estimatedWaitTime" and "message" attributes.
 * "c2cId" and "callStatusCode" are required.
 */

public class CallInfo extends BaseModel {
	private static final long serialVersionUID = -5293165694716714L;

	static final String PROP_CALL_CONTEXT_ID = "callContextId";
	static final String PROP_C2CID = "c2cId";
	
	static final String PHONE_NUM = "phoneNum";
	static final String CALL_AFTER_MINS = "callAfterMins";
	static final String CALL_POLL_DELAY = "callPollDelay";
	static final String CALL_STATUS_CODE = "callStatusCode";
	static final String WAIT_TIME = "estimatedWaitTime";
	static final String MESSAGE = "message";

	/**
	 * callAfterMins is held as a string, so no numeric parsing happens here.
	 */
	private String callContextId, c2cId, phoneNum, callAfterMins, callStatusCode, message;
	/**
	 * These two are primitives, so unlike the string fields they can never be null and are not
	 * passed through checkRequired.
	 */
	private int callPollDelay;
	private long estimatedWaitTime;

	@JsonCreator
	private CallInfo(@JsonProperty(PROP_C2CID) String c2cId,
			@JsonProperty(PROP_CALL_CONTEXT_ID) String callContextID,
			@JsonProperty(PHONE_NUM) String phoneNum,
			@JsonProperty(CALL_AFTER_MINS) String callAfterMins,
			@JsonProperty(CALL_POLL_DELAY) int callPollDelay,
			@JsonProperty(CALL_STATUS_CODE) String callStatusCode,
			@JsonProperty(WAIT_TIME) long estimatedWaitTime,
			@JsonProperty(MESSAGE) String message) {

		// A failed check only clears the valid flag. Assignment continues, so the null is still
		// stored and the remaining fields are filled as usual.
		this.c2cId = checkRequired(c2cId, PROP_C2CID);
		this.callStatusCode = checkRequired(callStatusCode, CALL_STATUS_CODE);
		// Jackson binds this parameter by its annotated key, so the differing case of the
		// parameter name has no effect.
		this.callContextId = callContextID;
		this.phoneNum = phoneNum;
		this.callAfterMins = callAfterMins;
		this.callPollDelay = callPollDelay;
		this.estimatedWaitTime = estimatedWaitTime;
		this.message = message;
	}

	public String getCallContextId() {
		return callContextId;
	}

	public void setCallContextId(String contextId){
		this.callContextId = contextId;
	}

	public String getC2cId() {
		return c2cId;
	}

	public void setC2cId(String c2cId) {
		this.c2cId = c2cId;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getCallAfterMins() {
		return callAfterMins;
	}

	public void setCallAfterMins(String callAfterMins) {
		this.callAfterMins = callAfterMins;
	}

	public int getCallPollDelay() {
		return callPollDelay;
	}

	public void setCallPollDelay(int callPollDelay) {
		this.callPollDelay = callPollDelay;
	}

	public String getCallStatusCode() {
		return callStatusCode;
	}

	/**
	 * Setting null here does not mark the object invalid, because validity is only checked in the
	 * constructor.
	 */
	public void setCallStatusCode(String callStatusCode) {
		this.callStatusCode = callStatusCode;
	}

	public long getEstimatedWaitTime() {
		return estimatedWaitTime;
	}

	public void setEstimatedWaitTime(long estimatedWaitTime) {
		this.estimatedWaitTime = estimatedWaitTime;
	}
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
