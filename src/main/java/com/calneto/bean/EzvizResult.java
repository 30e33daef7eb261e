/*
 * Response whose data carries only an access token string.
 */
package com.calneto.bean;

/** 取摄像头或上传的 token */
public class EzvizResult extends BaseResult<EzvizResult.Token> {

	public static class Token {
		public String accesssToken;

		public String getAccesssToken() {
			return accesssToken;
		}
	}
}
