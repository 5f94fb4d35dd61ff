/*
 * Shows short toasts, either directly on the calling thread or posted to a handler's thread; null
 * or empty text shows nothing.
 */
package com.quavinix.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 显示提示信息
 */
public class ToastShow {

	/**
	 * UI线程中直接显示
	 */
	public static void ToastShowMesage(Context context, String msg) {
		if (msg == null || msg.equals("")) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 任意线程中调用，通过handler在其线程显示
	 */
	public static void ToastShowMesage(final Context context, final String msg, Handler handler) {
		if (msg == null || msg.equals("")) {
			return;
		}
		// Posting moves the toast onto the handler's looper thread, so this method can be called
		// from any thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
