/*
 * Shows one restaurant's menu and detail page and keeps a running cart total. After a 300 ms
 * delay, onCreate binds views and getFood fetches the menu on a worker thread. getFood flattens
 * categories and foods into the global list MyGlobal.myDatas, then on the main thread attaches the
 * Adapter and builds the detail panel in loadDetial. Add and delete clicks change selCount on the
 * shared MyData rows, and showSunMoney recomputes the count and total against the minimum order
 * fee. That check gates the cart button, and the search and submit screens report back through
 * onActivityResult.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavinix.entity.MyData;
import com.quavinix.entity.ObjTable;
import com.quavinix.entity.QueryFoodTable;
import com.quavinix.finals.FinalReturn;
import com.quavinix.lib.CustomView;
import com.quavinix.service.ObjService;
import com.quavinix.service.QueryFoodService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.Confirm3;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.ImageUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

import java.util.ArrayList;

/**
 * One click listener serves every clickable view here, including list rows and dialog items, and
 * onClick dispatches on the view id.
 */
public class ShopActivity extends Activity implements View.OnClickListener{
	Handler handler = new Handler();
	Context mContext;
	QueryFoodTable foodTable;
	Adapter adapter;
	ListView lvData;
	/**
	 * Built once by loadDetial and added to flMain hidden; it stays null until the menu request
	 * succeeds.
	 */
	View rightView = null;//右侧view
	LinearLayout lineDetail;
	LinearLayout lineCaiDan;
	/**
	 * Set by onBackPressed and onDestroy so the delayed startup Runnable does not build views or
	 * start a request after the user has left.
	 */
	boolean isOut = false;
	TextView txtIsFocus ;
	RatingBar rbFocus;
	Bitmap thumbLogo;
	ImageView imgThumbLogo;
	String rsp = "";
	CustomView lineShopMain;//餐厅主容器
	/**
	 * True while the menu tab is shown; onClick only swaps panels when this flag actually changes.
	 */
	boolean isSelLeft = true;//是否选择了左侧
	ImageView imgGouWuChe;
	TextView txtSunMoney;
	TextView txtShopSelCount;
	TextView txtCaiDan;
	TextView txtDetail;
	/**
	 * True after openSearch has enlarged and scrolled the main container; onResume undoes that
	 * once and clears the flag.
	 */
	boolean isScroll = false;
	/**
	 * Only showSunMoney sets this, and only when the cart total reaches the minimum order fee; the
	 * cart icon does nothing otherwise.
	 */
	boolean isGouWuCheClickOk = false;
	ImageView imgSearch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);
		MyGlobal.addActivity(this);
		mContext = this;
		// This restaurant key is sent with the menu and follow requests and passed on to the
		// submit and leave-message screens.
		rsp = this.getIntent().getStringExtra("rsp");
		
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(!isOut){
					// The list is reset before getFood fills it, because the Adapter and the
					// totals read this global list directly.
					MyGlobal.myDatas = new ArrayList<MyData>();//专门放菜单的
					initView();
					getFood();
				}
			}
		}, 300);
		
	}
	

	private void initView() {
		imgGouWuChe = (ImageView) findViewById(R.id.imgGouWuChe);
		imgGouWuChe.setOnClickListener(this);
		
		txtSunMoney = (TextView) findViewById(R.id.txtSunMoney);
		txtShopSelCount = (TextView) findViewById(R.id.txtShopSelCount);
		
		lineShopMain = (CustomView) findViewById(R.id.lineShopMain);
		lvData = (ListView) findViewById(R.id.lvData);
		lineCaiDan = (LinearLayout) findViewById(R.id.lineCaiDan);
		lineDetail = (LinearLayout) findViewById(R.id.lineDetail);
		txtCaiDan = (TextView) findViewById(R.id.txtCaiDan);
		txtDetail = (TextView) findViewById(R.id.txtDetail);
		
		ImageView imgReurn = (ImageView) findViewById(R.id.imgReurn);
		imgReurn.setOnClickListener(this);
	}
	
	/**
	 * Runs the menu request off the main thread behind a modal wait dialog, then flattens the
	 * result and hands UI setup back to the handler.
	 */
	private void getFood(){
		ProgressDialogShow.showLoadDialog(mContext, false, "请稍等...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Each value read from shared preferences, and rsp itself, goes through
					// chgParamsValue before being appended to the query string.
					String parmaStr  = "access_token=" + DisplayUtil.chgParamsValue(MyShared.getData(mContext, "access_token"));
					parmaStr +="&latlng=" + DisplayUtil.chgParamsValue(MyShared.getData(mContext, "latlng"));
					parmaStr +="&rsp=" + DisplayUtil.chgParamsValue(rsp);
					QueryFoodService service = new QueryFoodService();
					foodTable = service.getReturnMessage("tk_api.php?m=restaurant&a=queryFood", parmaStr, mContext);
					if(foodTable.isSuccess()){
						// index counts every row, headers included, so it equals the row's
						// position in myDatas; for example, categories of 2 and 1 foods give
						// header 0, foods 1 and 2, header 3 and food 4.
						int index = -1;
						for (int i = 0; i < foodTable.getData().getFoodCats().size(); i++) {
							index+=1;
							MyData data = new MyData(true,foodTable.getData().getFoodCats().get(i).getCatName(),index);
							MyGlobal.myDatas.add(data);
							for (int b = 0; b < foodTable.getData().getFoodCats().get(i).getFoods().size(); b++) {
								index+=1;
								QueryFoodTable.FoodCats.Foods foods =foodTable.getData().getFoodCats().get(i).getFoods().get(b);
								MyData data2 = new MyData(index);
								data2.foods = foods;
								MyGlobal.myDatas.add(data2);
							}
						}
						
						// View work must run on the main thread; the search and tab listeners are
						// attached only here, so they cannot fire before the adapter and rightView
						// exist.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								imgSearch = (ImageView) findViewById(R.id.imgSearch);
								imgSearch.setOnClickListener(ShopActivity.this);
								lineCaiDan.setOnClickListener(ShopActivity.this);
								lineDetail.setOnClickListener(ShopActivity.this);
								adapter = new Adapter();
								lvData.setAdapter(adapter);
								loadDetial();
							}
						});
					}else{
						// On a failed response, a toast appears only when the server sent a
						// message; otherwise the screen stays empty without notice.
						if(foodTable.getMessage()!=null)
							ToastShow.ToastShowMesage(mContext, foodTable.getMessage(), handler);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
					// Exceptions from the request or from parsing show their message as a toast
					// instead of ending the thread.
					ToastShow.ToastShowMesage(mContext, e.getMessage() + "", handler);
				}finally{
					// Closes the wait dialog on success, failure and exception alike.
					ProgressDialogShow.dismissDialog();
				}
				
			}
		}).start();

	}
	
	/**
	 * 显示状态
	 */
	private void showGouWuCheStatus(){
		String openStatus = foodTable.getData().getOpenStatus();//营业状态（1营业中 2预订中 3已打烊 4忙碌 5休假中）
		// Closed (3), busy (4) and on-leave (5) show a grey bar and a visible status banner, while
		// open (1) and reservations (2) show a green label; any other value leaves the bar
		// unchanged.
		if("3".equals(openStatus) || "4".equals(openStatus) || "5".equals(openStatus)){
			TextView txtStatus = (TextView) findViewById(R.id.txtStatus);
			String tipSTR = "餐厅已经打烊了，暂时不接受新订单";
			String tipSTR2 = "餐厅打烊，不接受订单";
			if("4".equals(openStatus)){
				tipSTR =  "餐厅忙碌中，暂时不接受新订单";
				tipSTR2 =  "餐厅忙碌，不接受订单";
			}else if("5".equals(openStatus)){
				tipSTR =  "餐厅休假中，暂时不接受新订单";
				tipSTR2 =  "餐厅休假，不接受订单";
			}
			setSunMoney(tipSTR2,false);
			txtStatus.setText(tipSTR);
			txtStatus.setVisibility(View.VISIBLE);
		}
		// showSunMoney also calls this method when the cart total is zero, to bring back the
		// status label.
		if("1".equals(openStatus)){
			setSunMoney("营业中...",true);
		}else if("2".equals(openStatus)){
			setSunMoney("预定中...",true);
		}
	}
	/**
	 * Needs a successful foodTable and runs once, from the main-thread post in getFood; the panel
	 * starts hidden until the detail tab is chosen.
	 */
	private void loadDetial(){
		showGouWuCheStatus();
		rightView = LayoutInflater.from(mContext).inflate(R.layout.shop_detail, null);
		rightView.setVisibility(View.GONE);
		FrameLayout flMain = (FrameLayout) findViewById(R.id.flMain);
		flMain.addView(rightView);
		
		txtIsFocus = (TextView) rightView.findViewById(R.id.txtIsFocus);
		rbFocus = (RatingBar) rightView.findViewById(R.id.rbFocus);
		// The follow state is kept as a "0" or "1" tag on rbFocus, and opFocusRes reads that tag
		// to decide which action to confirm.
		if("0".equals(foodTable.getData().getIsFocus())){
			rbFocus.setTag("0");
			txtIsFocus.setText("关注");
		}else{
			rbFocus.setRating(1);
			rbFocus.setTag("1");
			txtIsFocus.setText("取消关注");
		}
		LinearLayout lineFocus = (LinearLayout) rightView.findViewById(R.id.lineFocus);
		lineFocus.setOnClickListener(this);
		
		TextView txtAddFee = (TextView) rightView.findViewById(R.id.txtAddFee);
		TextView txtMinSendFee = (TextView) rightView.findViewById(R.id.txtMinSendFee);
		TextView txtAvgSendTime = (TextView) rightView.findViewById(R.id.txtAvgSendTime);
		TextView txtFocus = (TextView) rightView.findViewById(R.id.txtFocus);
		TextView txtOpenTime = (TextView) rightView.findViewById(R.id.txtOpenTime);
		TextView txtAnnouncement = (TextView) rightView.findViewById(R.id.txtAnnouncement);
		TextView txtIntro = (TextView) rightView.findViewById(R.id.txtIntro);
		TextView txtAddress = (TextView) rightView.findViewById(R.id.txtAddress);
		TextView txtPhone = (TextView) rightView.findViewById(R.id.txtPhone);
		
		
		TextView txtShopName = (TextView) findViewById(R.id.txtShopName);
		TextView txtShopName2 = (TextView) rightView.findViewById(R.id.txtShopName2);
		
		RatingBar ratingBar_restaurant = (RatingBar) rightView.findViewById(R.id.ratingBar_restaurant);
		// commentStar is expected to be a numeric string; for example, "4.5" fills four and a half
		// stars.
		ratingBar_restaurant.setRating(Float.parseFloat(foodTable.getData().getCommentStar()));
		txtAddFee.setText("￥" + foodTable.getData().getAddFee());
		txtMinSendFee.setText("￥" + foodTable.getData().getMinSendFee());
		txtAvgSendTime.setText(foodTable.getData().getAvgSendTime() + "min");
		txtFocus.setText(foodTable.getData().getFocus());
		txtOpenTime.setText(foodTable.getData().getOpenTime());
		txtAnnouncement.setText(foodTable.getData().getAnnouncement());
		txtIntro.setText(foodTable.getData().getIntro());
		txtAddress.setText(foodTable.getData().getAddress());
		
		txtShopName.setText(foodTable.getData().getRsName());
		txtShopName2.setText(foodTable.getData().getRsName());
		
		
		ImageView imgDetailPhone = (ImageView) rightView.findViewById(R.id.imgDetailPhone);
		imgDetailPhone.setOnClickListener(this);
		
		// Both the icon and the text carry the phone array as their tag, and showCallList reads it
		// from there; the numbers are joined with line breaks, so {"a","b"} displays as "a\r\nb".
		if(foodTable.getData().getPhone()!=null){
			imgDetailPhone.setTag(foodTable.getData().getPhone());
			String phoneStr = "";
			for (int i = 0; i < foodTable.getData().getPhone().length; i++) {
				phoneStr += foodTable.getData().getPhone()[i];
				if(i!=foodTable.getData().getPhone().length -1)
					phoneStr+="\r\n";
			}
			txtPhone.setText(phoneStr);
			txtPhone.setTag(foodTable.getData().getPhone());
			txtPhone.setOnClickListener(this);
		}
		
		RelativeLayout rlToLeave = (RelativeLayout) rightView.findViewById(R.id.rlToLeave);
		rlToLeave.setOnClickListener(this);
		
		imgThumbLogo = (ImageView) rightView.findViewById(R.id.imgThumbLogo);
		// The logo is decoded at 300x300 on a worker thread and set on the main thread; the field
		// keeps the bitmap so onDestroy can recycle it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					thumbLogo = ImageUtil.getBitmap(foodTable.getData().getThumbLogo(), mContext, 300, 300);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(thumbLogo!=null)
								imgThumbLogo.setImageBitmap(thumbLogo);
						}
					});
				} catch (Exception e) {
					System.out.println(e.getMessage()+"");
				}
				
			}
		}).start();
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isScroll){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineShopMain.getLayoutParams();
			int sHeight = DisplayUtil.dip2px(mContext, 95);
			lp.height = (lineShopMain.getHeight()-sHeight);
			lineShopMain.setLayoutParams(lp);
			lineShopMain.smoothScrollBy(0, -sHeight,600);
			isScroll = false;
		}
		
		

	}
	
	/**
	 * 改变顶部背景
	 */
	private void chgTopBg(boolean isLeft){
		// Highlights the selected tab with green text and its rounded background, and clears the
		// background of the other tab.
		if(isLeft){
			txtCaiDan.setTextColor(Color.parseColor("#50BF7F"));
			txtDetail.setTextColor(Color.parseColor("#FFFFFF"));
			lineCaiDan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_top_left_bg_style));
			lineDetail.setBackgroundResource(0);
		}else{
			txtCaiDan.setTextColor(Color.parseColor("#FFFFFF"));
			txtDetail.setTextColor(Color.parseColor("#50BF7F"));
			lineDetail.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_top_right_bg_style));
			lineCaiDan.setBackgroundResource(0);
		}
	}
	/**
	 * 调用电话
	 */
	private void showCallList(View view){
		// The tag is the String[] stored by loadDetial; each row keeps the dialog under tag_1 so
		// that onClick can dismiss it after dialing.
		String [] phones = (String[]) view.getTag();
		final Dialog dlg = new Dialog(mContext, R.style.my_dialog);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(R.layout.pop_cuican_phone);
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();  
		dlg.getWindow().setAttributes(lp);
		TextView txtTitle = (TextView) dlg.findViewById(R.id.txtTitle);
		txtTitle.setText("选择拨打电话");
		LinearLayout lineMain = (LinearLayout) dlg.findViewById(R.id.lineMain);
		TextView txtLineBg = null;
		for (String phone : phones) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.pop_cuican_phone_item, null);
			TextView txtCallPhone = (TextView) v.findViewById(R.id.txtCallPhone);
			txtCallPhone.setOnClickListener(this);
			txtLineBg = (TextView) v.findViewById(R.id.txtLineBg);
			txtCallPhone.setTag(R.id.tag_1, dlg);
			txtCallPhone.setTag(phone);
			txtCallPhone.setText(phone);
			lineMain.addView(v);
		}
		// txtLineBg ends up pointing at the last row's separator, which is hidden so no line is
		// drawn below the final number.
		if(txtLineBg!=null)
			txtLineBg.setVisibility(View.GONE);
		dlg.show();
	}
	
	/**
	 * 操作关注
	 */
	private void opFocusRes(){
		// Following needs a login, so a logged-out user gets a prompt that can open LoginActivity,
		// and no request is sent.
		if(!MyGlobal.isLogin()){
			Confirm3 confirm3 = new Confirm3(mContext);
			confirm3.setContent("请先登录...");
			confirm3.setOkText("去登录");
			confirm3.setCancelText("取消");
			confirm3.show();
			confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
				
				@Override
				public void btnOkClickMet() {
					Intent intentLogin = new Intent(mContext, LoginActivity.class);
					startActivity(intentLogin);
					overridePendingTransition(R.anim.in_from_up_star,R.anim.in_from_up_end);
				}
			});
			return;
		}
		// "0" means the user does not follow the restaurant, so confirming sends "1"; any other
		// tag sends "0".
		final  String isFocus  = rbFocus.getTag().toString();
		String tipStr = "确定取消关注?";
		if("0".equals(isFocus)){
			tipStr = "确定关注?";
		}
		Confirm3 confirm3 = new Confirm3(mContext);
		confirm3.setContent(tipStr);
		confirm3.setOkText("确定");
		confirm3.setCancelText("取消");
		confirm3.show();
		confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
			
			@Override
			public void btnOkClickMet() {
				opFocusResMet("0".equals(isFocus) ? "1":"0");
			}
		});
		
	}
	
	/**
	 * 开始操作关注
	 */
	private void opFocusResMet(final String isFocus){
		// Sends the requested follow state; the icon and label change only after the server
		// reports success.
		ProgressDialogShow.showLoadDialog(ShopActivity.this, false, "0".equals(isFocus) ? "取消中...":"关注中...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String parmaStr  = "access_token=" + MyShared.getAccessToken(mContext);
					parmaStr+= "&isFocus=" + isFocus;
					parmaStr+= "&rsp=" + DisplayUtil.chgParamsValue(rsp);
					ObjService service = new ObjService();
					ObjTable objTable = service.getReturnMessage("tk_api.php?m=restaurant&a=opFocusRes", parmaStr, mContext);
					if(objTable.isSuccess()){
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// The global update receives true when the restaurant was just
								// followed, and the local tag is rewritten so the next toggle asks
								// the opposite question.
								MyGlobal.myFocuesUpd("1".equals(isFocus));
								if("0".equals(isFocus)){
									rbFocus.setTag("0");
									rbFocus.setRating(0);
									txtIsFocus.setText("关注");
								}else{
									rbFocus.setTag("1");
									rbFocus.setRating(1);
									txtIsFocus.setText("取消关注");
								}
							}
						});
			      }else{
			    	  if(objTable.getMessage()!=null)
			    		  ToastShow.ToastShowMesage(mContext, objTable.getMessage(), handler);
			      }
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
				}finally{
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}
	
	/**
	 * 增加菜
	 */
	private void addCai(View v){
		String openStatus = foodTable.getData().getOpenStatus();//营业状态（1营业中 2预订中 3已打烊 4忙碌 5休假中）
		// While the restaurant is closed, busy or on leave, no item can be added; the dialog's OK
		// button finishes this screen.
		if("3".equals(openStatus) || "4".equals(openStatus) || "5".equals(openStatus)){
			//打烊了
			String tipSTR = "Sorry，餐厅已经打烊了";
			if("4".equals(openStatus))
				tipSTR = "Sorry，忙碌中不接单";
			else if("5".equals(openStatus))
				tipSTR = "Sorry，餐厅休假中";
			Confirm3 confirm3 = new Confirm3(mContext);
			confirm3.setContent(tipSTR);
			confirm3.setOkText("查看附近餐厅");
			confirm3.setCancelText("取消");
			confirm3.show();
			confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
				
				@Override
				public void btnOkClickMet() {
					finish();
				}
			});
		}else{
			// getView tags txtMoney with its ViewHolder, so the increment lands on the MyData
			// currently bound to that recycled row.
			ViewHolder mHolder  = (ViewHolder) v.getTag();
			mHolder.data.selCount ++;
			showSunMoney();
		}
		
	}
	
	/**
	 * 删除
	 */
	private void delCai(View v){
		ViewHolder mHolder  = (ViewHolder) v.getTag();
		// The count never goes below zero; a click at zero changes nothing and skips the
		// recompute.
		if(mHolder.data.selCount==0) return;
		mHolder.data.selCount -- ;
		showSunMoney();
		
	}
	
	/**
	 * 显示价格
	 */
	private void showSunMoney(){
		// Redraws rows and sums selCount times price over rows with a positive count, which must
		// carry foods; for example, 2 x 12.5 plus 1 x 8 gives 3 items and 33.0.
		adapter.notifyDataSetChanged();
		isGouWuCheClickOk = false;
		double moneySun = 0;
		int i = 0;
		for (MyData data : MyGlobal.myDatas) {
			if(data.selCount>0){
				// price already holds the promotion price when getView has swapped it in for this
				// row.
				moneySun += data.selCount * Double.parseDouble(data.foods.getPrice());
				i += data.selCount;
			}
		}
		if(i==0){
			txtShopSelCount.setVisibility(View.GONE);
		}else{
			txtShopSelCount.setText(i+"");
			txtShopSelCount.setVisibility(View.VISIBLE);
		}
		// With nothing selected, the bar goes back to the restaurant's status text instead of a
		// total.
		if(moneySun==0){
			showGouWuCheStatus();
		}else{
			double minSendFee = Double.parseDouble(foodTable.getData().getMinSendFee());
			// Below the minimum order fee the bar shows the shortfall in grey, for example 40 - 33
			// = 7; at or above it, the cart is enabled and the green total appears.
			if(moneySun<minSendFee){
				setSunMoney("还差" + DisplayUtil.moneyFormat(minSendFee-moneySun) +"起送", false);
			}else{
				isGouWuCheClickOk = true;
				setSunMoney("总价￥" + DisplayUtil.moneyFormat(moneySun),true);
			}
		}
	}
	
	/**
	 * 设置钱数布局
	 */
	private void setSunMoney(String txtStr,boolean isGreen){
		// Padding is saved and restored because setBackgroundResource can replace it with the
		// drawable's own padding.
		int bottom = txtSunMoney.getPaddingBottom();
		int top = txtSunMoney.getPaddingTop();
		int right = txtSunMoney.getPaddingRight();
		int left = txtSunMoney.getPaddingLeft();
		txtSunMoney.setVisibility(View.VISIBLE);  
		txtSunMoney.setText(txtStr);
		
		if(isGreen){
			txtSunMoney.setBackgroundResource(R.drawable.shop_green_bg);
			txtSunMoney.setTextColor(Color.parseColor("#FFFFFF"));
		}else{
			txtSunMoney.setBackgroundResource(R.drawable.shop_grey_bg);
			txtSunMoney.setTextColor(Color.parseColor("#676767"));
		}
		txtSunMoney.setPadding(left, top, right, bottom);  
	}
	
	/**
	 * 开始搜索
	 */
	private void openSearch(){
		// Grows the container by 95 dp and scrolls it up; after 300 ms it opens the search screen
		// for a result, and isScroll blocks repeated taps until onResume resets it.
		if(!isScroll){
			isScroll = true;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineShopMain.getLayoutParams();
			int sHeight = DisplayUtil.dip2px(mContext, 95);
			lp.height = (lineShopMain.getHeight()+sHeight);
			lineShopMain.setLayoutParams(lp);
			lineShopMain.smoothScrollBy(0, +sHeight,600);
		
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(mContext, ShopItemSearchActivity.class);
					startActivityForResult(intent, FinalReturn.ShopItemSearchActivityReturn);
				}
			}, 300);
		}
		
		
		
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, comparing it with the same constants that serve as request
		// codes.
		if(resultCode==FinalReturn.ShopItemSearchActivityReturn){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The index is read as a position in myDatas, matching the numbering in
					// getFood; when the extra is missing, 0 scrolls to the top.
					int index = data.getIntExtra("index", 0);
					lvData.smoothScrollToPosition(index);
				}
			}, 300);
		}else if(resultCode==FinalReturn.ShopSubmitActivityReturn){
			//返回来
			showSunMoney();
		}
	}

	@Override
	public void onBackPressed() {
		// Marks the screen as left before finishing, so a pending startup Runnable does nothing.
		isOut = true;
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Frees the logo bitmap and empties the global menu list, so data from this restaurant
		// does not carry over to the next screen that reads it.
		if(thumbLogo!=null)
			thumbLogo.recycle();
		isOut = true;
		foodTable = null;
		MyGlobal.myDatas.clear();
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReurn:
			finish();
			break;
		case R.id.imgSearch:
			//开始搜索
			openSearch();
			break;
		case R.id.lineCaiDan:
			// Switches to the menu list and shows search, but only when the detail tab was active.
			if(!isSelLeft){
				isSelLeft = true;
				chgTopBg(true);
				lvData.setVisibility(View.VISIBLE);
				rightView.setVisibility(View.GONE);
				imgSearch.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.lineDetail:
			if(isSelLeft){
				isSelLeft = false;
				chgTopBg(false);
				lvData.setVisibility(View.GONE);
				imgSearch.setVisibility(View.GONE);
				rightView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.txtPhone:
		case R.id.imgDetailPhone:
			if(v.getTag()!=null)
				showCallList(v);
			break;
		case R.id.txtMoney:
			//添加菜
			addCai(v);
			break;
		case R.id.txtCallPhone:
			// The row's plain tag holds the number, and tag_1 holds the dialog that is closed
			// after dialing starts.
			DisplayUtil.openCall(mContext, ((TextView)v).getTag().toString());
			Dialog dlg2 = (Dialog) v.getTag(R.id.tag_1);
			dlg2.dismiss();
			break;
		case R.id.imgGouWuChe:
			// Opens checkout only once the minimum is met, passing the minimum fee and the
			// restaurant key along.
			if(isGouWuCheClickOk){
				Intent i = new Intent(mContext, ShopSubmitActivity.class);
				i.putExtra("minSendFee", foodTable.getData().getMinSendFee());
				i.putExtra("rsp", rsp);
				startActivityForResult(i,FinalReturn.ShopSubmitActivityReturn);
			}
			break;
		case R.id.lineFocus:
			//关注餐厅
			opFocusRes();
			break;
		case R.id.rlToLeave:
			//给菜厅留言
			Intent toLeave = new Intent(mContext, LeaveMsgActivity.class);
			toLeave.putExtra("rsp", rsp);
			startActivity(toLeave);
			break;
		case R.id.imdDel:
			//删除
			delCai(v);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Renders MyGlobal.myDatas as header rows or food rows; getItem returns null, so click
	 * handlers reach row data through the ViewHolder instead.
	 */
	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return MyGlobal.myDatas==null?0:MyGlobal.myDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// New row views are inflated once and keep their child views in a ViewHolder; recycled
			// views reuse that holder.
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_item, null);
				mHolder = new ViewHolder();
				mHolder.txtCatName = (TextView) convertView.findViewById(R.id.txtCatName);
				mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				mHolder.txtMonOrders = (TextView) convertView.findViewById(R.id.txtMonOrders);
				mHolder.rlDatail = (RelativeLayout) convertView.findViewById(R.id.rlDatail);
				mHolder.txtMoney = (TextView) convertView.findViewById(R.id.txtMoney);
				mHolder.txtMoney.setOnClickListener(ShopActivity.this);
				mHolder.imdDel = (ImageView) convertView.findViewById(R.id.imdDel);
				mHolder.imdDel.setOnClickListener(ShopActivity.this);
				mHolder.txtCount = (TextView) convertView.findViewById(R.id.txtCount);
				mHolder.txtLastHeight = (TextView) convertView.findViewById(R.id.txtLastHeight);
				mHolder.ratingBarItem = (RatingBar) convertView.findViewById(R.id.ratingBarItem);
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			mHolder.data = MyGlobal.myDatas.get(position);
			// The holder is re-tagged on every bind so add and delete clicks act on the row now
			// shown.
			mHolder.txtMoney.setTag(mHolder);
			mHolder.imdDel.setTag(mHolder);
			// Only the final row shows the txtLastHeight spacer.
			if(position==MyGlobal.myDatas.size()-1){
				mHolder.txtLastHeight.setVisibility(View.VISIBLE);
			}else {
				mHolder.txtLastHeight.setVisibility(View.GONE);
			}if(MyGlobal.myDatas.get(position).isTop){
				mHolder.txtCatName.setText(MyGlobal.myDatas.get(position).catName);
				mHolder.txtCatName.setVisibility(View.VISIBLE);
				mHolder.rlDatail.setVisibility(View.GONE);
				
			}else{
				mHolder.txtCatName.setVisibility(View.GONE);
				mHolder.rlDatail.setVisibility(View.VISIBLE);
				mHolder.txtTitle.setText(mHolder.data.foods.getTitle());
				mHolder.txtMonOrders.setText("月售"+ mHolder.data.foods.getMonOrders() +"份");
				mHolder.ratingBarItem.setRating(Float.parseFloat(mHolder.data.foods.getCommentStar()));
				// A positive promotion price overwrites price in the model itself, so later binds
				// and showSunMoney totals use it too.
				if(Double.parseDouble(mHolder.data.foods.getPromotePrice())>0){
					//有促销价格用促销
					mHolder.data.foods.setPrice(mHolder.data.foods.getPromotePrice());
				}
				mHolder.txtMoney.setText("￥" + mHolder.data.foods.getPrice());
				// Rows with a selection show the delete button, the "n x" count and the
				// highlighted price style; rows without one hide them.
				if(mHolder.data.selCount>0){
					mHolder.imdDel.setVisibility(View.VISIBLE);
					mHolder.txtCount.setVisibility(View.VISIBLE);
					mHolder.txtCount.setText(mHolder.data.selCount +" x");
					mHolder.txtMoney.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_item_money_sel_style));
					mHolder.txtMoney.setTextColor(Color.parseColor("#FFFFFF"));
				}else{
					mHolder.imdDel.setVisibility(View.GONE);
					mHolder.txtCount.setVisibility(View.GONE);
					mHolder.txtMoney.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_item_money_style));
					mHolder.txtMoney.setTextColor(Color.parseColor("#5E5E5E"));
				}
			}
			return convertView;
		}
	}
	/**
	 * Holds one row's child views plus the MyData it currently shows; txtMoney and imdDel carry
	 * this holder as their tag.
	 */
	private class ViewHolder{
		TextView txtCatName;
		TextView txtTitle;
		TextView txtMonOrders;
		RelativeLayout rlDatail;
		TextView txtMoney;
		TextView txtCount;
		ImageView imdDel;
		MyData data;
		TextView txtLastHeight;
		RatingBar ratingBarItem;
	}
	
}
