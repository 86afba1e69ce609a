/*
 * Shared constants for the REST layer: server paths, query parameter keys, and content URIs under
 * the HelpContentProvider authority that mirror those paths.
 */
package com.amazon.bueller.csapp.rest;

import android.net.Uri;

public class RestUtils {
	
		/**
		 * Because of the trailing slash, a value concatenated onto this path, as on the disconnect
		 * and call status paths, becomes a new path segment.
		 */
		public static final String GET_ACCOUNT_PATH		= "rest/getAccount/";
		public static final String GET_VIDEOS_PATH		= "rest/getVideos";
		public static final String GET_FAQS_PATH		= "rest/getFaqs";
		public static final String GET_ISSUES_PATH		= "rest/click2call/getIssues";
		public static final String CALL_INITIATE_PATH	= "rest/click2call/initiateCall";
		public static final String CALL_DISCONNECT_PATH	= "rest/click2call/disconnect/";
		public static final String CALL_STATUS_PATH		= "rest/click2call/getCallStatus/";
		
		/**
		 * Keys for the query parameter maps that getQueryParams overrides can return.
		 */
		public static final String QUERY_PARAM_PFM		= "pfm";
		public static final String QUERY_PARAM_LANG     = "language";
		public static final String QUERY_PARAM_PHONE	= "phone";
		public static final String QUERY_PARAM_C2CID	= "c2cId";
		
		/**
		 * Each URI is the provider authority followed by the matching path constant exactly,
		 * trailing slash included, so a change to a path above must be repeated here.
		 */
		public static final Uri ACCOUNT_CONTENT_URI 		= Uri.parse("content://com.amazon.bueller.csapp.provider.HelpContentProvider/rest/getAccount/");
		public static final Uri VIDEO_CONTENT_URI 			= Uri.parse("content://com.amazon.bueller.csapp.provider.HelpContentProvider/rest/getVideos");
		public static final Uri FAQS_CONTENT_URI 			= Uri.parse("content://com.amazon.bueller.csapp.provider.HelpContentProvider/rest/getFaqs");
		public static final Uri ISSUES_CONTENT_URI 			= Uri.parse("content://com.amazon.bueller.csapp.provider.HelpContentProvider/rest/click2call/getIssues");
		public static final Uri CALL_INITIATE_CONTENT_URI 	= Uri.parse("content://com.amazon.bueller.csapp.provider.HelpContentProvider/rest/click2call/initiateCall");
		public static final Uri CALL_DISCONNECT_CONTENT_URI = Uri.parse("content://com.amazon.bueller.csapp.provider.HelpContentProvider/rest/click2call/disconnect/");
		public static final Uri CALL_STATUS_CONTENT_URI 	= Uri.parse("content://com.amazon.bueller.csapp.provider.HelpContentProvider/rest/click2call/getCallStatus/");
}
