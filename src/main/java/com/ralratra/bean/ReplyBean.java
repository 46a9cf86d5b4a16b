/*
 * Mutable holder of one reply's five String fields, tied to its complaint by complainId, with
 * plain getters and setters and no checks.
 */
package com.ralratra.bean;

public class ReplyBean {
	/**
	 * Every field starts null and stays exactly as given, the review time included as text.
	 */
	private String complainId, reviewContent, reviewId, reviewTime, showName;

	public String getComplainId() { return complainId; }
	public void setComplainId(String complainId) { this.complainId = complainId; }
	public String getReviewContent() { return reviewContent; }
	public void setReviewContent(String reviewContent) { this.reviewContent = reviewContent; }
	public String getReviewId() { return reviewId; }
	public void setReviewId(String reviewId) { this.reviewId = reviewId; }
	public String getReviewTime() { return reviewTime; }
	public void setReviewTime(String reviewTime) { this.reviewTime = reviewTime; }
	public String getShowName() { return showName; }
	public void setShowName(String showName) { this.showName = showName; }
}
