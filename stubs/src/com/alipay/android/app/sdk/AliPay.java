/*
 * Stand-in for the old Alipay quick-pay SDK's com.alipay.android.app.sdk.AliPay (not served by any Maven
 * registry). No payment is made: pay answers "user cancelled" (resultStatus={6001}), unless a test has called
 * setTestResultPaid(true), then it answers success (resultStatus={9000}). The app never calls setTestResultPaid.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static volatile boolean testResultPaid;

	public AliPay(Activity activity, Handler handler) {
	}

	/** 测试用: true时pay返回支付成功 */
	public static void setTestResultPaid(boolean paid) {
		testResultPaid = paid;
	}

	/** 同步调用, 在后台线程里用 */
	public String pay(String orderInfo) {
		if (testResultPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
