/*
 * Drives the left sliding menu: five rows open pages in MainActivity, and a header shows either
 * login and register buttons or the logged-in user's name, points and balance. Rows use a touch
 * listener rather than click listeners, so the row under the finger is highlighted on press. On
 * release that row becomes the selected one, and myClick creates or refreshes the matching page
 * and asks MainActivity to show it. lineSel holds the selected row id, and closeDwnColor repaints
 * every row from it.
 */
package com.quavinix.cxtx;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavinix.lib.CircleImageView;
import com.quavinix.sys.MyGlobal;

public class MainLeftContent extends Fragment implements android.view.View.OnClickListener {
	private boolean isClickOk = true;
	private Handler handler = new Handler();
	
	//各种未选择颜色的图片
	private int[] imgList={
			R.drawable.left_frame_item_dc,
			R.drawable.left_frame_item_dd,
			R.drawable.left_frame_item_xx,
			R.drawable.left_frame_item_lp,
			R.drawable.left_frame_item_me};
	//各种已选择颜色的图片
	private int[] imgDownList={
			R.drawable.left_frame_item_dc2,
			R.drawable.left_frame_item_dd2,
			R.drawable.left_frame_item_xx2,
			R.drawable.left_frame_item_lp2,
			R.drawable.left_frame_item_me2};
	//各种项的布局ID
	private int[] lines={R.id.line1,R.id.line2,R.id.line3,R.id.line4,R.id.line5};
	
	/**
	 * Starts on the first row, matching MainActivity opening on the main page that this row shows.
	 */
	int lineSel = R.id.line1;//点击的行
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.left_frame_item, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState); 
		
		//声明点击处理器
		MyLineOnTouch myLineOnTouch = new MyLineOnTouch();
		
		//循环为各项添加点击处理器
		for(int lineId : lines){
			LinearLayout line = (LinearLayout)getActivity().findViewById(lineId); 
			line.setOnTouchListener(myLineOnTouch);
		}  
		
		//登录按钮点击事件
		Button btnLogin = (Button)getActivity().findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		
		//注册按钮点击事件
		Button btnReg = (Button)getActivity().findViewById(R.id.btnReg);
		btnReg.setOnClickListener(this);
		
		//头像点击事件
		CircleImageView imgPhoto = (CircleImageView)getActivity().findViewById(R.id.imgPhoto);
		imgPhoto.setOnClickListener(this);
		
	}

	//点击后处理
	private void myClick(View v){
		//关闭icon消息
		MyGlobal.isMessageMainShow = false;
		
		//获得MainActivity
		MainActivity mainActivity =(MainActivity)getActivity();
		
		// Each case reuses the page stored in MainActivity if there is one, refreshing it first,
		// and otherwise creates it; either way switchContent then shows it and closes the menu.
		switch (v.getId()) {
		case R.id.line1:
			//如果为空,先new
			if(mainActivity.mMain==null) mainActivity.mMain = new MainContent();
			//打开新页面
			mainActivity.switchContent(mainActivity.mMain);
			break;
		case R.id.line2:
			//如果为空,先new
			if(mainActivity.mOrder==null){
				mainActivity.mOrder = new OrderActivity();
			}else{
				//如果不为空,选中顶部第一项
				((OrderActivity)mainActivity.mOrder).clickTop(true);
				//刷新列表,显示第一头第一页
				((OrderActivity)mainActivity.mOrder).getOrderData(true,true);
			}
			//打开新页面 
			mainActivity.switchContent(mainActivity.mOrder);
			break;
		// Of all the cases here, only the message page sets the flag back to true after it was
		// cleared at the top of this method.
		case R.id.line3://点击消息
			if(mainActivity.mMesg==null){
				//创建消息主页
				mainActivity.mMesg = new MessageMainActivity();
			}else{
				//刷新数据
				((MessageMainActivity)mainActivity.mMesg).getData(true);
			}
			//打开消息页面
			mainActivity.switchContent(mainActivity.mMesg);
			//置消息显不为真时显示ICON
			MyGlobal.isMessageMainShow = true;
			break;
		case R.id.line4:
			//如果为空,先new
			if(mainActivity.mGift==null){
				mainActivity.mGift = new GiftActivity();
			}else{
				//显示积分
				((GiftActivity)mainActivity.mGift).showIntegral();
			}
			//打开新页面
			mainActivity.switchContent(mainActivity.mGift);
			break;
		case R.id.line5:
			//如果为空,先new
			if(mainActivity.mAbout==null){
				mainActivity.mAbout = new AboutActivity();
				
			}else{
				//如果为不为空,检查版本号是不是最新
				((AboutActivity)mainActivity.mAbout).getUpdateBB();
			}
			//打开新页面
			mainActivity.switchContent(mainActivity.mAbout);  
			break;
		default:
			break;
		}
	}
	
	//改变主菜单颜色
	private void chgColorMain(View view,boolean isDown){
		// Worked case: with line1 selected, pressing line3 repaints line1 highlighted and the rest
		// plain, then highlights line3, so both look selected until the release moves lineSel to
		// line3.
		closeDwnColor();//关闭其它选择颜色
		chgColor(view,isDown);//当前选择改成选择颜色
	}
	
	
	//选择完后改回原样
	private void closeDwnColor(){
		for(int lineId:lines){
			LinearLayout line = (LinearLayout)getActivity().findViewById(lineId);
			//如果点击选择时,把当前设成选中状态
			if (lineSel ==lineId){
				chgColor(line,true);
			}else{//否则改为未选择状态
				chgColor(line,false);
			}
		}  
	}
	
	//改变颜色
	private void chgColor(View view,boolean isDown){
		//显示的文本
		TextView txtTitle = (TextView)view.findViewById(R.id.txtTitle);
		//显示的ICON
		ImageView imgPhoto = (ImageView)view.findViewById(R.id.imgPhoto);
		//获得当前的TAG
		int index =Integer.parseInt(view.getTag().toString());
		//如果是选中状态
		if(isDown){
			//改为选中状态选色
			txtTitle.setTextColor(Color.parseColor("#D19C9E"));
			imgPhoto.setImageResource(imgDownList[index]);
		}else{
			//改回原来颜色
			txtTitle.setTextColor(Color.parseColor("#FFFFFF"));
			imgPhoto.setImageResource(imgList[index]);
		}
	}
	
	//显示登录/注册and 用户信息
	public void showUser(){
		// The user block is shown only when loginTable is set and reports success; in every other
		// case, including no login yet, the login and register buttons are shown instead.
		LinearLayout lineUser = (LinearLayout)getActivity().findViewById(R.id.lineUser);//用户信息
		LinearLayout lineLogin = (LinearLayout)getActivity().findViewById(R.id.lineLogin);//登录/注册
		//判断如果登录成功,
		if(MyGlobal.loginTable!=null &&MyGlobal.loginTable.isSuccess()){
			//显示用户信息
			lineUser.setVisibility(View.VISIBLE);
			lineLogin.setVisibility(View.GONE);
			//显示用户名,信息
			TextView txtName = (TextView)getActivity().findViewById(R.id.txtLoginName);
			TextView txtLoginContent = (TextView)getActivity().findViewById(R.id.txtLoginContent);
			//名称
			txtName.setText(MyGlobal.loginTable.getData().getUsername());
			//用户信息
			String contentStr = "积分:"+MyGlobal.loginTable.getData().getIntegral()+
					"   余额:￥"+MyGlobal.loginTable.getData().getMoney();
			txtLoginContent.setText(contentStr);
		}else{ 
			//显示登录/注册
			lineUser.setVisibility(View.GONE);
			lineLogin.setVisibility(View.VISIBLE);
		}
	}
	
	
	//点击事件
	private class MyLineOnTouch implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent arg1) {

			if(arg1.getAction() == MotionEvent.ACTION_DOWN){
				//改变颜色
				chgColorMain(v,true);
			}else if(arg1.getAction() == MotionEvent.ACTION_UP){
				//判断点击是否可以接收下一步(防连点)
				if(isClickOk){
					//把当前点击对像Id给行
					lineSel =v.getId();
					//改变颜色
					chgColorMain(v,true);
					//点击禁用
					isClickOk = false;
					//点击事件处理
					myClick(v);
					
					// Clears the lock after 300 ms; a release during that window neither changes
					// the selection nor opens a page, though its press still highlights the row.
					handler.postDelayed(new Runnable() {  
		                  @Override  
		                  public void run() {  
		                	//点击可用
              				isClickOk = true;
		                  }  
		              }, 300); // 300毫秒内禁止再次点击 
				}
			}else if(arg1.getAction() == MotionEvent.ACTION_CANCEL){
				// A cancelled touch on a row that is not the selected one undoes its press
				// highlight; the repaint first restores the selected row from lineSel.
				if(lineSel !=v.getId())
					chgColorMain(v,false);
			}
			// Returning true consumes every event, so this row keeps receiving the rest of the
			// gesture, including the up and cancel events handled above.
			return true;
		}
		
	}

	@Override
	public void onDestroy() {
		Log.d(getTag(), "onDestroy");
		super.onDestroy();
	}

	//点击事件分解
	@Override
	public void onClick(View v) {
		//点击时,关闭信息图标
		MyGlobal.isMessageMainShow = false;
		
		switch (v.getId()) {
		// Setting lineSel to 0, which is never a resource id, leaves no menu row selected, so
		// closeDwnColor paints every row plain while the user page is shown.
		case R.id.imgPhoto://头像
			//把当前选项索引给行
			lineSel = 0;
			//关所有颜色
			closeDwnColor();

			//转多页面
			//获得MainActivity
			MainActivity mainActivity =(MainActivity)getActivity();
			//如果为空,先new
			if(mainActivity.mUser==null){
				mainActivity.mUser = new UserActivity();
			}else{
				//如果为不为空,刷新用户信息
				((UserActivity)mainActivity.mUser).showUserData();
			}
			//打开新页面
			mainActivity.switchContent(mainActivity.mUser);
			
			break;
		case R.id.btnLogin://点击登录
			//转到登录页面
			Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
			// Login and registration open as separate activities rather than page fragments, so
			// the menu's selection is left unchanged.
			startActivity(intentLogin);
			//动画特效:下上滑入
			getActivity().overridePendingTransition(R.anim.in_from_up_star, R.anim.in_from_up_end);
			break;
		case R.id.btnReg://点击注册
			//转到注册页面
			Intent intent = new Intent(getActivity(), RegistActivity.class);
			startActivity(intent);
			//动画特效:下上滑入
			getActivity().overridePendingTransition(R.anim.in_from_up_star, R.anim.in_from_up_end);
			break;
		default:
			break;
		}
	}

}
