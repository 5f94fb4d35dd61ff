/*
 * Keeps at most one loading dialog in a static field. Each show call first dismisses any existing
 * dialog, then creates one with the loading layout and shows it, and dismissDialog closes it and
 * clears the field. Because the field is shared by all callers, a new show replaces a dialog
 * opened by another screen.
 */
package com.quavinix.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.TextView;

import com.quavinix.cxtx.R;

public class ProgressDialogShow {
	private static ProgressDialog loadBar = null;

	/**
	 * showLoadDialog(显示加载框 )
	 */
	public static void showLoadDialog(Context context) {
		try {
			dismissDialog();
			if (loadBar == null) {
				loadBar = new ProgressDialog(context, R.style.my_dialog2);
				loadBar.show();
				loadBar.setContentView(R.layout.loading);
				loadBar.setCancelable(true);
			}

		} catch (Exception e) {
			// On any failure the half-built dialog is dismissed and the field cleared, so the next
			// call starts fresh.
			if (loadBar != null) {
				loadBar.dismiss();
			}
			loadBar = null;
			System.out.println("    " + e);
		}
	}

	public static TextView showLoadDialog(Context context,boolean isCancel, String txtContent) {
		try {
			dismissDialog();
			if (loadBar == null) {
				loadBar = new ProgressDialog(context, R.style.my_dialog2);
				loadBar.show();
				loadBar.setContentView(R.layout.loading);
				loadBar.setCancelable(isCancel);
				TextView processhint = (TextView) loadBar
						.findViewById(R.id.processhint);
				processhint.setText(txtContent);
				return processhint;
			}

		} catch (Exception e) {
			if (loadBar != null) {
				loadBar.dismiss();
			}
			loadBar = null;
			System.out.println("    " + e);
		}
		// Reached only after an exception, so callers must handle a null TextView.
		return null;
	}

	/**
	 * dismissDialog(关闭加载框 )
	 */
	public static void dismissDialog() {
		if (loadBar != null) {
			loadBar.dismiss();
			loadBar = null;
		}
	}

}
