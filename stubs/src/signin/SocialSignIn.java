/*
 * Stand-in for the QQ and Weibo sign-in SDKs (the QQ connect SDK and the Weibo SSO SDK), which are not rebuilt:
 * nobody is asked to sign in. getToken hands back the platform's token: the one a test set with setTestToken,
 * otherwise one made once per platform on this device and kept in its own preferences, so it stays the same.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SocialSignIn {

	private static volatile String testQQToken;
	private static volatile String testWeiBoToken;

	/** 测试用: 指定该平台返回的token, null则恢复本机token */
	public static void setTestToken(boolean isWeiBo, String token) {
		if (isWeiBo) {
			testWeiBoToken = token;
		} else {
			testQQToken = token;
		}
	}

	/** 取QQ(isWeiBo=false)或微博(isWeiBo=true)的授权token */
	public static String getToken(Context context, boolean isWeiBo) {
		String token = isWeiBo ? testWeiBoToken : testQQToken;
		if (token != null) {
			return token;
		}
		String key = isWeiBo ? "weibo" : "qq";
		SharedPreferences sp = context.getSharedPreferences("social_signin", Context.MODE_PRIVATE);
		token = sp.getString(key, null);
		if (token == null) {
			token = key + UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(key, token).commit();
		}
		return token;
	}
}
