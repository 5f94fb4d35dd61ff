/*
 * Shows the checkout amounts from the CheckoutTable passed in the launching Intent, then lets the
 * user pay the remainder by Alipay or switch the order to cash on delivery, while the WeChat row
 * only shows a message. initView computes payMoneyStr once as total fee minus account balance, and
 * zfbMet later sends that string as the Alipay amount, so initView must run before any payment.
 * Both payment paths first ask for confirmation in a Confirm3 dialog and then do their network or
 * SDK work on a background thread, passing the shared handler to the toast and notice helpers and
 * using it for the delayed close. On success each path shows a Confirm5 notice, waits 3200 ms,
 * calls MyGlobal.showOeder and finishes; backing out asks for confirmation and exits the same way
 * without paying.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.alipay.android.msp.PayDataClass;
import com.quavinix.entity.CheckoutTable;
import com.quavinix.entity.ObjTable;
import com.quavinix.service.ObjService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.Confirm3;
import com.quavinix.util.Confirm5;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

/**
 * 
* 结账付款
 */
public class CheckoutPayActivity extends Activity implements View.OnClickListener{

	Context mContext;
	Handler handler = new Handler();
	/**
	 * Order details read by every payment path and cleared in onDestroy.
	 */
	CheckoutTable data;
	/**
	 * Remaining amount as formatted text; overwritten in initView before any click can reach
	 * zfbMet.
	 */
	String payMoneyStr = "0.01";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.checkout_pay);
	    mContext=this;
	    
	    initView();
    }
	
	private void initView(){
		// The cast assumes the launching Intent stored a CheckoutTable under "data"; without it
		// every later data.getData() call fails.
		data=(CheckoutTable) getIntent().getSerializableExtra("data");
		
		TextView txtSunMoney=(TextView)findViewById(R.id.txtSunMoney);
		txtSunMoney.setText("￥"+data.getData().getTotle_fee());
		TextView txtAccountMoney=(TextView)findViewById(R.id.txtAccountMoney);
		txtAccountMoney.setText("账户余额:￥"+data.getData().getAccount_money());
		TextView txtAccountMoney2=(TextView)findViewById(R.id.txtAccountMoney2);
		txtAccountMoney2.setText("默认使用余额支付:￥"+data.getData().getAccount_money());
		//还需支付剩余款项
		
		double payMoney=Double.parseDouble(data.getData().getTotle_fee())-Double.parseDouble(data.getData().getAccount_money());
		// Both strings are parsed as doubles, so a total of "50.00" with a balance of "20.00"
		// gives 30.0, which DisplayUtil.moneyFormat turns into the text shown here and paid
		// through Alipay.
		payMoneyStr=DisplayUtil.moneyFormat(payMoney);
		TextView txtPayMoney=(TextView)findViewById(R.id.txtPayMoney);
		txtPayMoney.setText("另需支付剩余款项：￥"+payMoneyStr);
		
		RelativeLayout rlPayWX=(RelativeLayout) findViewById(R.id.rlPayWX);
		rlPayWX.setOnClickListener(this);
		RelativeLayout rlPayZFB=(RelativeLayout) findViewById(R.id.rlPayZFB);
		rlPayZFB.setOnClickListener(this);
		RelativeLayout rlPayHDFK=(RelativeLayout) findViewById(R.id.rlPayHDFK);
		rlPayHDFK.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Only the OK button gets a handler, so cancelling just closes the dialog and keeps the
		// user on this screen.
		final Confirm3 confirm3 = new Confirm3(mContext);
		confirm3.setContent("是否放弃本次支付?");
		confirm3.setOkText("放弃支付");
		confirm3.setCancelText("继续支付");
		confirm3.show();
		confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
			public void btnOkClickMet() {
				// Same exit as a successful payment: the order view is triggered through
				// MyGlobal.showOeder, then the activity finishes.
				MyGlobal.showOeder();
				CheckoutPayActivity.this.finish();
			}
		});
	}
	
	/**
	 * 货到付款
	 */
	private void hdfkMet(){
		final Confirm3 confirm3 = new Confirm3(mContext);
		confirm3.setContent("确定改为货到付款?");
		confirm3.setOkText("货到付款");
		confirm3.setCancelText("取消");
		confirm3.show();
		confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
			public void btnOkClickMet() {
				ProgressDialogShow.showLoadDialog(mContext, false, "请稍等...");
				// The request runs off the main thread, and the progress dialog shown just before
				// is dismissed in the finally block whether the call succeeds or throws.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Form-encoded body carrying the access token and the order number.
							String parmaStr="access_token="+MyShared.getAccessToken(mContext);
							parmaStr+="&orderno="+data.getData().getOrderno();
							
							ObjService obj=new ObjService();
							ObjTable objTable=obj.getReturnMessage("tk_api.php?m=pay&a=exchagePayWay", parmaStr, mContext);
							
							if(objTable.isSuccess()){
								new Confirm5(mContext,handler).show(3000, "货到付款成功", R.drawable.icon_order_submit_sucess);
								// The 3200 ms delay lets the 3000 ms success notice run out before
								// the screen closes.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										MyGlobal.showOeder();
										finish();
									}
								}, 3200);
							}else{
								// A failed reply without a message shows nothing beyond closing
								// the progress dialog.
								if (objTable.getMessage() != null) {
									ToastShow.ToastShowMesage(mContext,objTable.getMessage(),handler);
								}
							}
						} catch (Exception e) {
							System.out.println(e.getMessage());
							ToastShow.ToastShowMesage(mContext, e.getMessage() + "", handler);
						} finally {
							ProgressDialogShow.dismissDialog();
						}
					}
				}).start();
			}
		});
	}
	
	
	/**
	 * 支付宝付款
	 */
	private void zfbMet(){
		final Confirm3 confirm3 = new Confirm3(mContext);
		confirm3.setContent("确定支付宝付款?");
		confirm3.setOkText("确定");
		confirm3.setCancelText("取消");
		confirm3.show();
		confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
			public void btnOkClickMet() {
				Thread payThread = new Thread() {
					@Override
					public void run() {
						// alipay.pay returns only when the SDK finishes, which is why this whole
						// block runs on its own thread.
						AliPay alipay = new AliPay((Activity)mContext, handler);

						// The amount is payMoneyStr, the remainder after the balance, not the
						// order total; the callback value is passed for both callback arguments.
						String orderInfo = PayDataClass.getOrderInfo("示例商城", data.getData().getTrade_content(), payMoneyStr, data.getData().getTrade_id()+"", data.getData().getCallback(), data.getData().getCallback());

						String result = alipay.pay(orderInfo);
						
						// The SDK result is scanned as text, and only a status of 9000 is treated
						// as paid.
						if (result.indexOf("resultStatus={9000}") != -1) {
							new Confirm5(mContext,handler).show(3000, "订单支付成功", R.drawable.icon_order_submit_sucess);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									MyGlobal.selLogin(mContext, handler);// 重新获取系统参数
									MyGlobal.showOeder();
									finish();
								}
							}, 3200);
						} else {
							// Statuses 4000, 4001 and 6001 end without any notice; any other
							// non-success status shows the failure notice.
							if (result.indexOf("resultStatus={4000}") != -1) {
								// 系统异常
							} else if (result.indexOf("resultStatus={4001}") != -1) {
								// 数据格式不正确
							} else if (result.indexOf("resultStatus={6001}") != -1) {
								// 用户中途取消
							} else {
								new Confirm5(mContext,handler).show(3000, "订单支付失败", R.drawable.icon_order_submit_fail);
							}
						}

					}
				};

				payThread.start();
			}
		});	
	}
	
	@Override
	public void onDestroy() {
		data=null;
		System.gc();
		super.onDestroy();
	}
	
	@Override
    public void onClick(View v) {
		// Dispatches the three payment rows registered in initView.
		switch (v.getId()) {
			case R.id.rlPayWX:
				DisplayUtil.showMsg(handler, this, "微信支付集成中，请先使用支付宝支付");
			break;
			case R.id.rlPayZFB:
				zfbMet();
			break;
			case R.id.rlPayHDFK:
				hdfkMet();
			break;
		}
    }
	
}
