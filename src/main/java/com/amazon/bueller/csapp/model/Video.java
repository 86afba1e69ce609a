/*
 * Holds one video's data. It is built either by Jackson from a JSON object through the private
 * annotated constructor, or locally through the public constructor. Both paths check caption, url
 * and thumbnail through the base class and mark the object invalid instead of throwing. Only the
 * JSON path also requires id. The local path takes its id from a shared static counter and sets
 * length to 1.
 */
package com.amazon.bueller.csapp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a video JSON object with the attributes "id", "caption",
 * "length", "url", "thumbnailURL", "tags" and "description".
 * "id", "caption", "url" and "thumbnailURL" are required.
 */
public class Video extends BaseModel {

	private static final long serialVersionUID = 2055254329534311677L;

	static final String PROP_ID = "id";
	static final String PROP_CAPTION = "caption";
	static final String PROP_LENGTH = "length";
	static final String PROP_URL = "url";
	static final String PROP_THUMBNAIL = "thumbnailURL";
	static final String PROP_DESC = "description";
	static final String PROP_TAGS = "tags";

	private final int length;
	private final String id;
	private final String caption;
	private final String url;
	private final String thumbnailURL;
	private final String description;
	private final String tags;

	/**
	 * Shared by all instances and advanced only by the public constructor, so ids from that path
	 * count up from 1 for as long as the class is loaded.
	 */
	private static int count = 0;

	@JsonCreator
	private Video(@JsonProperty(PROP_ID) String id,
			@JsonProperty(PROP_CAPTION) String caption,
			@JsonProperty(PROP_URL) String url,
			@JsonProperty(PROP_THUMBNAIL) String thumbnailURL,
			@JsonProperty(PROP_LENGTH) int length,
			@JsonProperty(PROP_DESC) String desc,
			@JsonProperty(PROP_TAGS) String tags) {


		this.id = checkRequired(id, PROP_ID);
		this.caption = checkRequired(caption, PROP_CAPTION);
		this.url = checkRequired(url, PROP_URL);
		this.thumbnailURL = checkRequired(thumbnailURL, PROP_THUMBNAIL);
		this.length = length;
		this.description = desc;
		this.tags = tags;

	}

	public Video(String caption, String url, String desc, String thumbnail,
			String tags) {
		this.caption = checkRequired(caption, PROP_CAPTION);
		this.url = checkRequired(url, PROP_URL);
		this.thumbnailURL = checkRequired(thumbnail, PROP_THUMBNAIL);
		// Increments the counter first and then converts the result to text, so the first locally
		// built video gets id "1" and the next gets "2".
		this.id = ++count+"";
		this.length = 1;
		this.description = desc;
		this.tags = tags;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the caption
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @return the thumbnailURL
	 */
	public String getThumbnailURL() {
		return thumbnailURL;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @return the tags
	 */
	public String getTags() {
		return tags;
	}

	/**
	 * tags is already a String, so this returns the same value as getTags, including null.
	 */
	public String getTagsAsString(){
		return ((tags != null) ? tags.toString() : null);
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

}
