package com.calneto.bean;

/** 添加评论 */
public class CommentAddResult extends BaseResult<Object> {
}
