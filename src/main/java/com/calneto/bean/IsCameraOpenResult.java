package com.calneto.bean;

/** 当前时间是否开放视频：1 为开放 */
public class IsCameraOpenResult extends BaseResult<Integer> {
}
