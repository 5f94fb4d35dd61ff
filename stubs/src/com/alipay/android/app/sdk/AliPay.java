/*
 * Stand-in for the old Alipay quick-pay SDK's com.alipay.android.app.sdk.AliPay (not served by any Maven
 * registry). Billing is not rebuilt: no payment is made, and pay always answers "user cancelled"
 * (resultStatus={6001}), so what is paid online stays unpaid.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	/** 同步调用, 在后台线程里用 */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
