/*
 * Turns a response body string into a typed object; implementations run off the main thread.
 */
package com.calneto.parse;

/** 把服务器返回的json解析成对象 */
public abstract class BaseParser<T> {

	public abstract T parseObject(String data);
}
