package com.amazon.bueller.csapp.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines a contract between the HelpContentProvider and user interface classes.
 */
public class VideosContract implements BaseColumns {

	// This class cannot be instantiated
	private VideosContract() {
	}
	public static final String AUTHORITY = "com.amazon.bueller.csapp.provider.HelpContentProvider";

	/**
	 * The scheme part for this provider's URI
	 */
	public static final String SCHEME = "content://";

	/*
	 * Path parts for the URIs
	 */

	/**
	 * 
	 * Path part for the videos URI
	 */
	private static final String PATH_VIDEOS = "/videos";
	/**
	 * 
	 * Path part for the video ID URI
	 */
	private static final String PATH_VIDEO_ID = "/videos/#";

	/**
	 * 
	 * Path part for the video tag URI
	 */
	private static final String PATH_VIDEOS_TAG = "/videos/tag/*";


	/**
	 * 0-relative position of a video ID segment in the path part of a video ID URI
	 */
	public static final int VIDEO_ID_PATH_POSITION = 1;

	/**
	 * 0-relative position of a tag segment in the path part of a video tag URI
	 */
	public static final int VIDEO_TAG_PATH_POSITION = 2;

	/**
	 * The content URI for this table.
	 */
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_VIDEOS);

	/**
	 * The content URI base for a single video. Callers must append a numeric video id to this Uri to retrieve a video
	 */
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_VIDEO_ID);

	/**
	 * The content URI pattern for the videos that carry a given tag.
	 */
	public static final Uri CONTENT_TAG_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_VIDEOS_TAG);

	/**
	 * The content URI for getting all welcome videos (videos with "welcome" tag).
	 */
	public static final Uri CONTENT_URI_WELCOME = Uri.parse(SCHEME + AUTHORITY + PATH_VIDEOS + "/" + "tag" + "/" + "welcome");

	/*
	 * MIME type definitions
	 */

	/**
	 * The MIME type of {@link #CONTENT_URI} providing a directory of videos.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.csapp.video";

	/**
	 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single video.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.csapp.video";

	/*
	 * Column definitions
	 */
	public static final String COLUMN_NAME_CAPTION = "caption";
	public static final String COLUMN_NAME_URL = "url";
	public static final String COLUMN_NAME_THUMBNAIL = "thumbnailUrl";
	public static final String COLUMN_NAME_LENGTH = "length";
	public static final String COLUMN_NAME_DESC = "description";
	public static final String COLUMN_NAME_TAGS = "tags";

	public static final String DEFAULT_SORT_ORDER = "'modified DESC'";

}
