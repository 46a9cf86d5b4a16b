/*
 * Turns a news JSON response into an ordered list of Content items, each either an image URL or a
 * text run, depending on a numeric type. parseContent replaces the shared static list and addlist
 * appends to it, so addlist needs parseContent to have created the list first. keep and restore
 * save and put back the article's identity fields as one array.
 */
package com.ralratra.newscontent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisJSON {
	public static String[] newscontent, imgurl ={};
	public static String title, time, Newsid,sharenewsURL;
	public static String imgpash = null, videoUrl = null;
	// 0文字，2文字和图片，3视频
	public static int type;
	static List<Content> list;
	public boolean mianopenTF = false;

	/**
	 * A type other than 0, 2 or 3 returns an empty list; a JSON error is printed and whatever was
	 * added so far is returned.
	 */
	public static  List<Content> parseContent(String strResult, int type) {
		list = new ArrayList<Content>();
		try {
			switch (type) {
			case 0:
				addlist(new JSONObject(strResult).getJSONObject("news")
						.getString("content").replace("\n", "</p>")
						.split("<IMG>"));
				break;
			case 2:
				// 2.获取json字符串中带有关键字的字符串
				try {
					JSONArray jsonArray = new JSONObject(strResult)
							.getJSONArray("picture");
					imgurl = new String[jsonArray.length()];
					newscontent = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						imgurl[i] = jsonArray.getJSONObject(i)
								.getString("pictureUrl")
								.replace("\n", "</p>");
						Content c = new Content(imgurl[i], true);
						list.add(c);
						newscontent[i] = jsonArray.getJSONObject(i).getString("pictureContent");
						c = new Content(newscontent[i], false);
						list.add(c);
					}
				} catch (Exception e) {
					// An unreadable picture list leaves no pictures, not part or all of the last one.
					imgurl = newscontent = new String[0];
				}
				break;
			case 3:
				try {
					String videoimgurl = null;
					String content = new JSONObject(strResult).getJSONObject("news")
							.getString("content");
					String[] parts = content.split("<VIDEO>");
					videoimgurl = parts[0];
					// Content with no <VIDEO> marker throws here, so the catch leaves the list
					// empty and videoUrl unchanged.
					videoUrl = parts[1];
					Content c = new Content(videoimgurl, true);
					list.add(c);
				} catch (Exception e) {
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** The shared fields of the article in front, kept while an article opened from it is in front. */
	public static Object[] keep() {
		// restore reads these by position, so this order must match it; type is boxed to Integer
		// here.
		return new Object[] { Newsid, type, title, sharenewsURL, imgpash, videoUrl };
	}

	/** Puts back what keep gave, so share, collect and the menu act on that article again. */
	public static void restore(Object[] kept) {
		Newsid = (String) kept[0];
		type = (Integer) kept[1];
		title = (String) kept[2];
		sharenewsURL = (String) kept[3];
		imgpash = (String) kept[4];
		videoUrl = (String) kept[5];
	}

	public static void addlist(String[] pieces) {
		for (int j = 0; j < pieces.length; j++) {
			// Splitting on <IMG> puts images at odd indices: "t<IMG>u.jpg<center>x<IMG>z" gives
			// image "u.jpg" at index 1, with texts at 0 and 2.
			if (j % 2 == 1) {
				try {
					String[] imgstr = pieces[j].split("<center>");
					Content c = new Content(imgstr[0], true);
					list.add(c);
				} catch (Exception e) {
				}
			} else {
				String[] s = pieces[j].split("<strong>");
				for (int i = 0; i < s.length; i++) {
					// Odd pieces of a <strong> split came right after that tag, so the tag is put
					// back along with a closing tag.
					if (i % 2 == 1) {
						Content c = new Content("<strong>" + s[i] + "</strong>",
								false);
						list.add(c);
					} else {
						Content c = new Content(s[i], false);
						list.add(c);
					}
				}
			}
		
		}
	}
}
