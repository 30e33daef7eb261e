/*
 * Plain data for one class camera from the login response. deviceSerial and cameraNo share their
 * names with the extras that the full-screen player reads.
 */
package com.calneto.bean;

/** 班级摄像头 */
public class BabyOnlineItemBean {
	public int id;
	public String title;
	public String img_uri;
	public String camera_id;
	public String deviceSerial;
	public int cameraNo;
	public int clazzid;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg_uri() {
		return img_uri;
	}

	public String getCamera_id() {
		return camera_id;
	}

	public int getClazzid() {
		return clazzid;
	}
}
