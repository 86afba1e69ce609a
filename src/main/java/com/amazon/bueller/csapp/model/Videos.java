package com.amazon.bueller.csapp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Represents a JSON response with a "videos" attribute holding a list of videos.
 * 
 */
public class Videos extends BaseModel {
	private static final long serialVersionUID = 8266890546838592487L;

	static final String PROP_VIDEO = "videos";

	List<Video> videos;

	@JsonCreator
	private Videos(@JsonProperty(PROP_VIDEO) List<Video> videoList) {
		this.videos = checkRequired(videoList, PROP_VIDEO);
	}

	
	public Videos(List<Video> vid, boolean callLiveServer) {
		this.videos = vid;
	}


	/**
	 * @return the videos
	 */
	public List<Video> getVideos() {
		return videos;
	}

	/**
	 * @return the captions of all videos, or null if there are none
	 */
	public String[] getCaptions() {
		String[] stringArray = null;
		
		if (videos == null || videos.size() <= 0){
			return null;
		}
		int length = videos.size();
		stringArray = new String[videos.size()];

		for (int i = 0; i < length; i++) {
			stringArray[i] = videos.get(i).getCaption();

		}
		return stringArray;
	}
}
