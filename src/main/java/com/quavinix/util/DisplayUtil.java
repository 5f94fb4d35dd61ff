/*
 * Static helpers shared by screens: URL encoding of parameter values, dp-to-pixel conversion,
 * screen size, keyboard hiding, phone and email checks, dialling, JSON field lookup, ListView
 * sizing, money and time formatting, and the notification sound. dateFormat and dateCha both go
 * through parseTime, which accepts either the fixed text pattern or a numeric unix time.
 */
package com.quavinix.util;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 界面与数据的常用工具方法
 */
public class DisplayUtil {

	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 参数值做URL编码(UTF-8)，null或空串返回""
	 */
	public static String chgParamsValue(String value) {
		if (value == null || value.equals("")) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard charset, so in practice this branch is not reached.
			return value;
		}
	}

	/**
	 * 通过handler显示提示信息，任何线程都可调用
	 */
	public static void showMsg(Handler handler, Context context, String msg) {
		ToastShow.ToastShowMesage(context, msg, handler);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 1dp at density 1.5 gives (int)(1.5 + 0.5) = 2px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 手机号验证(11位，1开头)
	 */
	public static boolean isMobile(String str) {
		// Also requires a second digit from 3 to 9, so 13812345678 passes and 12812345678 fails.
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 打开拨号界面
	 */
	public static void openCall(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/**
	 * 取json对象中的一个字段，取不到返回""
	 */
	public static String getJsonData(String key, String json) {
		try {
			// A missing key, invalid JSON or null input each give the empty string.
			return new JSONObject(json).optString(key, "");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 按全部行的高度设置ListView的高度(ScrollView中使用)
	 */
	public static void setPullLvHeight(ListView listView, ListAdapter adapter) {
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Each row is measured with unspecified size, so it reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider per gap: 3 rows of 40px with 2px dividers give 120 + 2*2 = 124.
		params.height = totalHeight
				+ listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * 金额保留两位小数，如4.5 -> "4.50"
	 */
	public static String moneyFormat(double money) {
		// US symbols keep the point as the decimal separator on any device locale, so 4.567 gives
		// "4.57".
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(money);
	}

	/**
	 * 时间("yyyy-MM-dd HH:mm:ss"或unix时间)按pattern格式化，无法解析时原样返回
	 */
	public static String dateFormat(String time, String pattern) {
		Date date = parseTime(time);
		if (date == null) {
			return time;
		}
		// Output uses the device's default time zone.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * 两个时间相差的秒数(time1 - time2)，无法解析时返回Long.MAX_VALUE
	 */
	public static long dateCha(String time1, String time2) {
		Date d1 = parseTime(time1);
		Date d2 = parseTime(time2);
		if (d1 == null || d2 == null) {
			// Unparseable input gives Long.MAX_VALUE, which is larger than any real difference.
			return Long.MAX_VALUE;
		}
		// Integer division truncates toward zero: a 1500 ms difference gives 1, and -1500 ms gives
		// -1.
		return (d1.getTime() - d2.getTime()) / 1000;
	}

	/**
	 * 播放系统通知提示音
	 */
	public static void openSysVoice(Context context) {
		Ringtone r = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (r != null) {
			r.play();
		}
	}

	private static Date parseTime(String time) {
		if (time == null) {
			return null;
		}
		String t = time.trim();
		// Only all-digit text takes the unix path; a sign, a decimal point or inner spaces send it
		// to the text parser.
		if (t.matches("^\\d+$")) {
			// Ten digits or fewer count as seconds, so 1700000000 becomes 1700000000000 ms; longer
			// values are used as milliseconds.
			long v = Long.parseLong(t);
			// 10位以内按秒，否则按毫秒
			return new Date(t.length() <= 10 ? v * 1000 : v);
		}
		try {
			// Parsed in the default time zone, with a new formatter on each call.
			return new SimpleDateFormat(TIME_PATTERN, Locale.US).parse(t);
		} catch (Exception e) {
			return null;
		}
	}
}
