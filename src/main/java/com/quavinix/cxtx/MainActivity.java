/*
 * Hosts the app's main screen as a sliding-menu activity: the content frame shows one page
 * fragment at a time, and the behind frame holds the left menu fragment. The menu fragment creates
 * page fragments into the public fields here and calls switchContent, which hides the current page
 * and shows the chosen one, so pages keep their state between visits. mCurrentMain tracks the
 * visible page and must name a fragment already in the content frame. Back closes an open menu
 * first, and otherwise needs two presses within two seconds to exit.
 */
package com.quavinix.cxtx;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.quavinix.sys.MyGlobal;
import com.quavinix.sys.SystemExit;

public class MainActivity extends SlidingFragmentActivity {

	/**
	 * Set by the first back press and cleared by a delayed task two seconds later; a second press
	 * while it is true exits.
	 */
	private boolean isExit;//退出吗?
	private Handler handler = new Handler();

	public Fragment mMain;
	public Fragment mOrder;
	public Fragment mMesg;
	public Fragment mGift;
	public Fragment mAbout;
	public Fragment mMenu;
	/**
	 * Starts as mMain, which initSlidingMenu adds with replace, so the first hide in switchContent
	 * has a fragment to act on.
	 */
	public Fragment mCurrentMain;  
	public Fragment mUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlidingMenu(savedInstanceState);
		SystemExit.getInstance().addActivity(this);  
		
		//置当前页面为主页
		MyGlobal.mainActivity = this;
		MyGlobal.isMainShow = true;
	}

	private void initSlidingMenu(Bundle savedInstanceState) {

		mMain = new MainContent();
		mMenu = new MainLeftContent();
		mCurrentMain=mMain; 

		//初始化设置content_frame布局中的内容为MainContent
		setContentView(R.layout.content_frame);
		getSupportFragmentManager().
		beginTransaction().
		replace(R.id.content_frame, mMain).
		commit();

		// 设置左侧滑动菜单left_frame中的内容为MainLeftContent
		setBehindContentView(R.layout.left_frame);   
		getSupportFragmentManager().
		beginTransaction().
		replace(R.id.left_frame, mMenu).
		commit();

		// 自定义较SlidingMenu
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
		getSlidingMenu().setShadowDrawable(R.drawable.shadow);
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
		getSlidingMenu().setFadeDegree(0.35f);		 
	}

	/**
	 * 切换显示的内容fragment,并关闭滑动菜单
	 *  
	 * @param to
	 */

	@SuppressWarnings("deprecation")
	public void switchContent(Fragment to) {  
		// commit提交的是一个Runnable到当前线程的消息队列中(UI主线程)  
		// 小心:会出现"java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState"  
		// commitAllowingStateLoss 设置为允许状态丢失,解决了"java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState"  
		// remove或hide的Fragment不再显示
		if (mCurrentMain != to) {  

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();  

			// A fragment met for the first time is added to the frame; later visits only show it
			// again, so its views and data survive.
			if (!to.isAdded()) { //to还没有增加  

				// 隐藏当前的fragment,增加下一个到Activity中  
				transaction.hide(mCurrentMain).add(R.id.content_frame, to).commitAllowingStateLoss();  

			} else {//to之前已增加到Activity中
				transaction.hide(mCurrentMain).show(to).commitAllowingStateLoss();  //to再次显示

			}  
			mCurrentMain = to; //当前显示的是to

		}  

		// 不管是否切换fragment,都要关闭现在的滑动菜单
		getSlidingMenu().showContent();  
	}   

	/** 
	 * 显示fragmentShow,并移除原先显示的fragment
	 * @param fragmentShow 要显示的fragment
	 */
	public void switchContent2(Fragment fragmentShow) {  

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();  
		if (!fragmentShow.isAdded()) { //要显示的fragmentShow还未添加到Activity
			//将fragmentShow添加到Activity中
			transaction.add(R.id.content_frame, fragmentShow);  
		} else {  //fragmentShow已添加
			//显示出已添加的fragmentShow后
			transaction.show(fragmentShow);  
		}  
		//原先显示的fragment彻底移除
		transaction.remove(mCurrentMain).commit();  

		mCurrentMain = fragmentShow;  
		//同时关闭滑动菜单
		getSlidingMenu().showContent();  
	}  

	//打开菜单栏
	public void openLeftFrm(){
		toggle();
	}  

	//系统返回事件处理
	@Override     
	public void onBackPressed(){

		if(getSlidingMenu().isMenuShowing()){
			getSlidingMenu().showContent();
		}else{
			if(isExit == false ) {  
				isExit = true; // 准备退出  
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				handler.postDelayed(new Runnable() {  
					@Override  
					public void run() {  
						isExit = false; // 取消退出  
					}  
				}, 2000); // 2秒后取消退出状态  
			}else{  
				//退出时
				MyGlobal.isMainShow = false;
				SystemExit.getInstance().exit();  
			} 
		} 
	}  
}
