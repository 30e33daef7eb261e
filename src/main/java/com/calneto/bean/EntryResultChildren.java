/*
 * A child from the login response: the child's class id and school id.
 */
package com.calneto.bean;

/** 孩子及其班级、学校 */
public class EntryResultChildren {
	public int classId;
	public School school;

	public int getClassId() {
		return classId;
	}

	public School getSchool() {
		return school;
	}

	public static class School {
		public int id;

		public int getId() {
			return id;
		}
	}
}
