/*
 * Shows a splash screen with the logo placed a third of the way down. After two seconds it opens
 * the guide on the first launch of each app version and the main screen otherwise, finishing
 * itself either way. Pressing back during the wait cancels the hand-off.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.quavinix.sys.SystemUtil;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;

/** 
* 启动页面 
*/
public class MainLoadingActivity extends Activity {

	Context mContext;
	Handler handler = new Handler();
	boolean isOut = false;//是否结束
	
	@Override
    protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.main_loading); 
		mContext = this;
		init();
	}
	
	//初始化
	private void init() {
		//获得手机高度
		int height = DisplayUtil.getHeight(mContext);
		//显示LOGO布局
		LinearLayout lineMain = (LinearLayout)findViewById(R.id.lineMain);
		//从1/3处显示
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) lineMain.getLayoutParams();
		// For a 1920-pixel-high screen this gives a 640-pixel top margin.
		lp.setMargins(0, height/3, 0, 0);
		lineMain.setLayoutParams(lp);
		
		//2秒钟结束
		handler.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
            	//如果没有结束
            	if (!isOut){
            		//判断是否第一次打开
            		//取版本号
            		String versionNo = SystemUtil.getVersion(mContext);
        			// The key is the version string, so a stored value marks only that version as
        			// opened; an empty result sends the user to the guide once and stores "1" so
        			// later launches skip it.
        			String isInit = MyShared.getData(mContext,versionNo);
        			//是否存在
        			if ("".equals(isInit)) {
        				//置为1为已开打
        				MyShared.setData(mContext, versionNo, "1");
        				//进入引导页面
        				Intent intent = new Intent();
        				intent.setClass(MainLoadingActivity.this, GuideActivity.class);
        				startActivity(intent);
        				//结束
        				finish();
        			} else {
        				//进入主页面
        				Intent intent = new Intent();
        				intent.setClass(MainLoadingActivity.this, MainActivity.class);
        				startActivity(intent);
        				//结束
        				finish();
        			}
            	}
            }  
        }, 2000); 
	}
	
	@Override  
    public void onBackPressed() {  
		// Set before finishing so the pending two-second task does nothing instead of starting a
		// new screen.
		isOut = true;
		finish();
	}
	
	@Override
	public void onDestroy() {  
		//释放内存
		System.gc();
	    super.onDestroy();  
	}
}
