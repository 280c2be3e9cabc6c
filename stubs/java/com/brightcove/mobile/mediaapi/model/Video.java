/*
 * Stand-in for the Brightcove Media API's video model (com.brightcove.mobile.mediaapi.model.Video), which is not
 * served: a video found by ReadAPI, with its id, its name and the address of its file.
 */
package com.brightcove.mobile.mediaapi.model;

import java.io.Serializable;

public class Video implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final String name;
	private final String url;

	public Video(long id, String name, String url) {
		this.id = id;
		this.name = name;
		this.url = url;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The address of the video file. */
	public String getUrl() {
		return url;
	}
}
