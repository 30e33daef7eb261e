/*
 * Payload of a successful login. It holds the parent's profile, the children and the cameras;
 * BabyOnlineActivity builds its list from the cameras.
 */
package com.calneto.bean;

import java.util.List;

/** 登录返回的家长、孩子和班级摄像头 */
public class EntryResultData {
	public Parent parent;
	public List<EntryResultChildren> children;
	public List<BabyOnlineItemBean> cameras;

	public Parent getParent() {
		return parent;
	}

	public List<EntryResultChildren> getChildren() {
		return children;
	}

	public List<BabyOnlineItemBean> getCameras() {
		return cameras;
	}

	public static class Parent {
		public String id;
		public String name;
		public String headImg;
		public String phoneNo;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getHeadImg() {
			return headImg;
		}

		public String getPhoneNo() {
			return phoneNo;
		}
	}
}
