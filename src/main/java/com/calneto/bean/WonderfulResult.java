/*
 * Moment list response; data.notice holds the posts.
 */
package com.calneto.bean;

import java.util.List;

/** 精彩瞬间列表 */
public class WonderfulResult extends BaseResult<WonderfulResult.Notices> {

	public static class Notices {
		public List<WonderfulInfo> notice;

		public List<WonderfulInfo> getNotice() {
			return notice;
		}
	}
}
