/*
 * Holds account data that Jackson builds from a JSON object through the private annotated
 * constructor, which maps each attribute to a parameter. A null dsn does not stop construction; it
 * marks the object invalid, so callers check isValid before using it. The phone lists and the
 * error are kept as given and may be null.
 */
package com.amazon.bueller.csapp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Represents the account info JSON object with the "dsn", "mobilePhone",
 * "voicePhone" and "error" attributes. The phone attributes are lists of
 * phone numbers; "dsn" is required.
 */
public class AccountInfo extends BaseModel {
	private static final long serialVersionUID = -6223496121931908651L;

	static final String PROP_DSN = "dsn";
	static final String PROP_MOBILE = "mobilePhone";
	static final String PROP_VOICE = "voicePhone";
	static final String PROP_ERROR = "error";

	private String dsn;
	private final List<String> mobilePhone;
	private final List<String> voicePhone;
	private final String error;

	@JsonCreator
	private AccountInfo(@JsonProperty(PROP_DSN) String dsn,
			@JsonProperty(PROP_MOBILE) List<String> mobilePhone,
			@JsonProperty(PROP_VOICE) List<String> voicePhone,
			@JsonProperty(PROP_ERROR) String error) {

		this.dsn = checkRequired(dsn, PROP_DSN);
		this.mobilePhone = mobilePhone;
		this.voicePhone = voicePhone;
		this.error = error;

	}

	public String getDsn() {
		return dsn;
	}

	/**
	 * Replaces the dsn without repeating the required check, so setting null leaves isValid
	 * unchanged.
	 */
	public void setDsn(String dsn) {
		this.dsn = dsn;
	}

	public List<String> getMobilePhone() {
		return mobilePhone;
	}

	public List<String> getVoicePhone() {
		return voicePhone;
	}

	public String getError() {
		return error;
	}

}
