/*
 * Stand-in for the app's Alipay order helper com.alipay.android.msp.PayDataClass (its source is not in the
 * project): builds the order-info string in the quick-pay format, without partner keys or signature.
 */
package com.alipay.android.msp;

public class PayDataClass {

	/** subject商品名, body描述, price金额(元, "0.00"), outTradeNo订单号, notifyUrl通知地址, returnUrl返回地址 */
	public static String getOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl, String returnUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&return_url=\"").append(returnUrl).append("\"");
		return sb.toString();
	}
}
