/*
 * Payment status response; data.type holds the payment flag.
 */
package com.calneto.bean;

/** 是否已付费：type 为 1 表示已付费 */
public class IsChargesResult extends BaseResult<IsChargesResult.Charges> {

	public static class Charges {
		public int type;

		public int getType() {
			return type;
		}
	}
}
