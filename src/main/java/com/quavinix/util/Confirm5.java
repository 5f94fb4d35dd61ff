/*
 * Shows a timed notice with an icon and text that closes itself. All dialog work is posted to the
 * given handler, so the constructor and show can be called from any thread.
 */
package com.quavinix.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavinix.cxtx.R;

public class Confirm5 {
	Dialog dialogPhoto;
	ImageView imgIcon;
	TextView txtContent;
	Handler handler;

	public Confirm5(final Context context, final Handler handler) {
		this.handler = handler;

		// Views are built on the handler's thread; show's posts queue after this one, so they find
		// the dialog ready.
		handler.post(new Runnable() {

			@Override
			public void run() {
				dialogPhoto = new Dialog(context, R.style.my_dialog);
				dialogPhoto.setContentView(R.layout.confirm5);
				// Not cancelable, so only the timed dismiss closes it.
				dialogPhoto.setCancelable(false);
				WindowManager.LayoutParams lp = dialogPhoto.getWindow().getAttributes();
				lp.width = DisplayUtil.getWidth(context);
				dialogPhoto.getWindow().setAttributes(lp);

				imgIcon = (ImageView) dialogPhoto.findViewById(R.id.imgIcon);
				txtContent = (TextView) dialogPhoto.findViewById(R.id.txtContent);
			}
		});
	};

	public void show(final int closeTime, final String txtStr, final int imgId) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				imgIcon.setImageResource(imgId);
				txtContent.setText(txtStr);
				dialogPhoto.show();
			}
		});
		// Dismissal is queued closeTime milliseconds after the call, so 2000 closes the notice
		// about two seconds after show.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialogPhoto.dismiss();
			}
		}, closeTime);
	}
}
