/*
 * Shows a full-width dialog with OK and Cancel buttons; OK runs the optional MyBtnOkClick callback
 * and then dismisses, Cancel only dismisses. Button texts and cancelability can be changed through
 * the setters.
 */
package com.quavinix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavinix.cxtx.R;

public class Confirm implements View.OnClickListener{
	private Dialog dialogPhoto;
	private Button btnOk,btnCancel;
	private MyBtnOkClick btnOkClick;
	
	public Confirm(Context context) {
		dialogPhoto = new Dialog(context, R.style.my_dialog);
		dialogPhoto.setContentView(R.layout.confirm);
		dialogPhoto.setCancelable(true);
		dialogPhoto.getWindow().setWindowAnimations(
				R.style.dialogWindowAnim);
		WindowManager.LayoutParams lp = dialogPhoto.getWindow().getAttributes();
		// Only the width is set, to the display width; the height keeps the layout's value.
		lp.width = DisplayUtil.getWidth(context);
		dialogPhoto.getWindow().setAttributes(lp);
		
		btnOk = (Button) dialogPhoto.findViewById(R.id.btnOk);
		btnCancel = (Button) dialogPhoto.findViewById(R.id.btnCancel);
		LinearLayout lineMain = (LinearLayout) dialogPhoto.findViewById(R.id.lineMain);
		
		// 204 of 255 leaves the panel background about 80% opaque.
		lineMain.getBackground().setAlpha(204);
		
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	};
	
	public void setCancelText(String str){
		btnCancel.setText(str);
	}
	
	public void setOkText(String str){
		btnOk.setText(str);
	}
	
	public void setCancelable(boolean b){
		dialogPhoto.setCancelable(b);
	};

	public void show() {
		dialogPhoto.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// With no callback set, OK closes the dialog just as Cancel does.
			if(btnOkClick!=null){
				btnOkClick.btnOkClickMet();
			}
			dialogPhoto.dismiss();
			break;
			case R.id.btnCancel:
				dialogPhoto.dismiss();
				break;
		default:
			break;
		}
	}

	/**
	 * 点击确定按钮的事件触发
	 */
	public interface MyBtnOkClick {
		public void btnOkClickMet();
	}
	
	/**
	 * Can be set after show, since the callback is read at click time.
	 */
	public void setBtnOkClick(MyBtnOkClick btnOkClick) {
		this.btnOkClick = btnOkClick;
	}
}
