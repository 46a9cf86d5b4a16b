package com.ralratra.newscontent;

/** One piece of an article: an image URL when isImg, else an HTML text fragment. */
public class Content {
	private String details;
	private boolean isImg;

	/**
	 * details is an image URL when isImg is true, else HTML; nothing checks which.
	 */
	public Content(String details, boolean isImg) {
		this.details = details;
		this.isImg = isImg;
	}

	public String getDetails() {
		return details;
	}

	public boolean isImg() {
		return isImg;
	}
}
