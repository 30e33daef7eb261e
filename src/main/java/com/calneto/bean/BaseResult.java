/*
 * Generic envelope that responses are parsed into; login treats a head code of 200 as success and
 * otherwise shows msg.
 */
package com.calneto.bean;

/** 服务器返回的统一格式：head 为状态，data 为内容 */
public class BaseResult<T> {
	public Head head;
	public T data;

	public Head getHead() {
		return head;
	}

	public T getData() {
		return data;
	}

	public static class Head {
		public int code;
		public String msg;

		public int getCode() {
			return code;
		}

		public String getMsg() {
			return msg;
		}
	}
}
