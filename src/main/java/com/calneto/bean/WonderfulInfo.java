/*
 * One moment post with text, pictures and comments. compareTo puts the later time first.
 */
package com.calneto.bean;

import java.util.List;

/** 一条精彩瞬间，按时间排序，新的在前 */
public class WonderfulInfo implements Comparable<WonderfulInfo> {
	public int id;
	public String name;
	public String content;
	/** yyyy-MM-dd HH:mm */
	public String time;
	public List<String> pics;
	public List<Comment> comments;

	public int getId() {
		return id;
	}

	@Override
	public int compareTo(WonderfulInfo another) {
		// Arguments are reversed, so the order is newest first; plain string comparison works
		// because the fixed-width time format sorts the same way as time.
		return another.time.compareTo(time);
	}

	public static class Comment {
		public String userName;
		public String content;
	}
}
