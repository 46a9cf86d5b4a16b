/*
 * Plain mutable holder of twelve String fields, each with a getter and a setter and no other
 * logic. Every field stays null until it is set, and nothing is checked or converted. The fields
 * mix an item's id, title, body, time, image path and address with a complaint's department,
 * content and answer. One type can therefore carry either kind of list entry.
 */
package com.ralratra.bean;

public class ListBean {
	/**
	 * All values are kept as text, id and time included, so any parsing is left to the code that
	 * reads them.
	 */
	private String id, title, content, time, address, showName, imgPath, complainDept, answerTitle, complainContent, answerContent, path;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getShowName() { return showName; }
	public void setShowName(String showName) { this.showName = showName; }
	public String getImgPath() { return imgPath; }
	public void setImgPath(String imgPath) { this.imgPath = imgPath; }
	public String getComplainDept() { return complainDept; }
	public void setComplainDept(String complainDept) { this.complainDept = complainDept; }
	public String getAnswerTitle() { return answerTitle; }
	public void setAnswerTitle(String answerTitle) { this.answerTitle = answerTitle; }
	public String getComplainContent() { return complainContent; }
	public void setComplainContent(String complainContent) { this.complainContent = complainContent; }
	public String getAnswerContent() { return answerContent; }
	public void setAnswerContent(String answerContent) { this.answerContent = answerContent; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
}
