/*
 * Shows a full-display dialog with content text and OK and Cancel buttons, each of which runs its
 * own optional callback and then dismisses. The two callbacks are separate interfaces, so a caller
 * can react to either or both. Closing by back press, allowed unless setCancelable(false) was
 * called, runs neither callback.
 */
package com.quavinix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavinix.cxtx.R;

public class Confirm3 implements View.OnClickListener{
	private Dialog dialogPhoto;
	private Button btnOk,btnCancel;
	private TextView txtContent;
	private MyBtnOkClick btnOkClick;
	private MyBtnCancelClick btnCancelClick;
	
	public Confirm3(Context context) {
		dialogPhoto = new Dialog(context, R.style.my_dialog3);
		dialogPhoto.setContentView(R.layout.confirm3);
		dialogPhoto.setCancelable(true);
		WindowManager.LayoutParams lp = dialogPhoto.getWindow().getAttributes();
		lp.width = DisplayUtil.getWidth(context);
		// Width and height both come from the display size, so the window fills the screen.
		lp.height = DisplayUtil.getHeight(context);
		dialogPhoto.getWindow().setAttributes(lp);
		
		btnOk = (Button) dialogPhoto.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		txtContent = (TextView) dialogPhoto.findViewById(R.id.txtContent);
		btnCancel = (Button) dialogPhoto.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
	};
	
	public void setCancelText(String str){
		btnCancel.setText(str);
	}
	
	public void setOkText(String str){
		btnOk.setText(str);
	}
	
	public void setContent(String str){
		txtContent.setText(str);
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
			if(btnOkClick!=null){
				btnOkClick.btnOkClickMet();
			}
			dialogPhoto.dismiss();
			break;
		case R.id.btnCancel:
			// Cancel has its own hook here, unlike Confirm where it only dismisses.
			if(btnCancelClick!=null){
				btnCancelClick.btnCancelClickMet();
			}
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
	 * 点击取消按钮的事件触发
	 */
	public interface MyBtnCancelClick {
		public void btnCancelClickMet();
	}
	
	/**
	 * Either setter may be skipped; the matching button then only closes the dialog.
	 */
	public void setBtnOkClick(MyBtnOkClick btnOkClick) {
		this.btnOkClick = btnOkClick;
	}
	
	public void setBtnCancelClick(MyBtnCancelClick btnCancelClick) {
		this.btnCancelClick = btnCancelClick;
	}
}
