/*
 * Stand-in for the app's QR-code scanner screen com.quavinix.cxtx.MipcaActivityCapture (its source and the
 * camera are not available): the scanned text is typed into a field; "确定" returns it to the caller as
 * setResult(1010, extra "rsp") and closes.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavinix.finals.FinalReturn;

public class MipcaActivityCapture extends Activity {

	private EditText editRsp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout line = new LinearLayout(this);
		line.setOrientation(LinearLayout.VERTICAL);
		editRsp = new EditText(this);
		editRsp.setHint("扫描结果");
		line.addView(editRsp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Button btnOk = new Button(this);
		btnOk.setText("确定");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("rsp", editRsp.getText().toString().trim());
				setResult(FinalReturn.MipcaActivityCaptureReturn, intent);
				finish();
			}
		});
		line.addView(btnOk, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(line);
	}
}
