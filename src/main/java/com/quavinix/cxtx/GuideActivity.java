/*
 * Shows the guide layout and waits for its start button. A tap opens MainActivity and finishes
 * this screen, so Back from the main screen does not come back to the guide.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 引导页面: 每个版本第一次打开时由 MainLoadingActivity 启动, 点"立即体验"进入主页面.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		Button btnGuideStart = (Button) findViewById(R.id.btnGuideStart);
		btnGuideStart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGuideStart:
			//进入主页面
			Intent intent = new Intent();
			intent.setClass(GuideActivity.this, MainActivity.class);
			startActivity(intent);
			//结束
			finish();
			break;
		}
	}
}
