/*
 * Static holder for the class id currently being watched; empty when none.
 */
package com.calneto.service;

/** 心跳：记录正在观看视频的班级 */
public class HeartService {
	public static String cid = "";
}
