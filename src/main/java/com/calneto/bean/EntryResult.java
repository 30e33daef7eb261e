package com.calneto.bean;

/** 登录返回 */
public class EntryResult extends BaseResult<EntryResultData> {
}
