/*
 * One local image identified by its path; equality is object identity.
 */
package com.calneto.bean;

/** 待发布的图片 */
public class ImageItem {
	public String sourcePath;
}
