/*
 * Shows a full-display dialog with content text and one OK button, built from its own style and
 * layout. OK runs the optional callback and then dismisses; apart from those resources it matches
 * Confirm2.
 */
package com.quavinix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavinix.cxtx.R;

public class Confirm4 implements View.OnClickListener{
	
	private Dialog dialogPhoto;
	private Button btnOk;
	private TextView txtContent;
	private MyBtnOkClick btnOkClick;
	
	public Confirm4(Context context) {
		dialogPhoto = new Dialog(context, R.style.my_dialog4);
		dialogPhoto.setContentView(R.layout.confirm4);
		dialogPhoto.setCancelable(true);
		WindowManager.LayoutParams lp = dialogPhoto.getWindow().getAttributes();
		lp.width = DisplayUtil.getWidth(context);
		// Width and height are both taken from the display, so the window fills the screen.
		lp.height = DisplayUtil.getHeight(context);
		dialogPhoto.getWindow().setAttributes(lp);
		
		btnOk = (Button) dialogPhoto.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		txtContent = (TextView) dialogPhoto.findViewById(R.id.txtContent);
	};
	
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
			// If no callback was set, OK simply closes the dialog; being cancelable, back also
			// closes it without the callback.
			if(btnOkClick!=null){
				btnOkClick.btnOkClickMet();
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
	
	public void setBtnOkClick(MyBtnOkClick btnOkClick) {
		this.btnOkClick = btnOkClick;
	}
}
