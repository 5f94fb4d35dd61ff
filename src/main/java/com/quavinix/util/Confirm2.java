/*
 * Shows a dialog sized to the full display width and height, with a content text and a single OK
 * button that runs the optional callback and then dismisses. Content, button label and
 * cancelability are set through the setters.
 */
package com.quavinix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavinix.cxtx.R;

public class Confirm2 implements View.OnClickListener{
	private Dialog dialogPhoto;
	private Button btnOk;
	private TextView txtContent;
	private MyBtnOkClick btnOkClick;
	
	public Confirm2(Context context) {
		dialogPhoto = new Dialog(context, R.style.my_dialog2);
		dialogPhoto.setContentView(R.layout.confirm2);
		dialogPhoto.setCancelable(true);
		WindowManager.LayoutParams lp = dialogPhoto.getWindow().getAttributes();
		lp.width = DisplayUtil.getWidth(context);
		// Unlike Confirm, the height is also set, so the window covers the whole display.
		lp.height = DisplayUtil.getHeight(context);
		dialogPhoto.getWindow().setAttributes(lp);
		
		btnOk = (Button) dialogPhoto.findViewById(R.id.btnOk);
		txtContent = (TextView) dialogPhoto.findViewById(R.id.txtContent);
		btnOk.setOnClickListener(this);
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
			// Without a callback, OK only closes the dialog; the callback runs before dismiss.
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
