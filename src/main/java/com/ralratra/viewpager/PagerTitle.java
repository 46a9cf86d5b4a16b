/*
 * Holds an id and a title as two public, mutable string fields.
 */
package com.ralratra.viewpager;

/**
 * Viewpager标题组件model
 * 
 */
public class PagerTitle {

	public String id;
	public String title;
}
