/*
 * Same subscription flow as its parent, with the purchase sent through the TELEPAY billing
 * channel.
 */
package com.pelsalor.livetv;

import billing.Billing;

/**
 * 电信帐单订阅，流程与 Google Play 订阅相同
 */
public class SubscribeTelepayActivity extends SubscribeIABActivity {
	@Override
	protected String billingChannel() {
		return Billing.TELEPAY;
	}
}
