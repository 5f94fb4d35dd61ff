/*
 * Shows the account balance and the recharge amount, lets the user tick one of two payment
 * channels, and on confirm asks the server for a recharge order, then pays it through the AliPay
 * SDK. Network calls and the blocking pay call run on new threads, and every UI change goes back
 * to the main thread through the shared handler. If the server answers with error status "1", a
 * prompt opens a phone-binding dialog. There, sending an SMS starts a 60-second resend countdown,
 * and submitting the code binds the phone and calls payMet again. The fields payType, checkPhone,
 * second and the dialog widgets are shared across these steps.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.alipay.android.msp.PayDataClass;
import com.quavinix.entity.ObjTable;
import com.quavinix.entity.RechargeTable;
import com.quavinix.service.ObjService;
import com.quavinix.service.RechargeService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.Confirm3;
import com.quavinix.util.Confirm5;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

/**
 * 选择支付方式充值
 *
 */

public class RechargeActivity2 extends Activity implements View.OnClickListener{
	Context mContext;
	/**
	 * Amount string from the "money" intent extra; it is shown and sent to the server as received.
	 */
	String money;
	ImageView imgOkWX,imgOkZFB;//微信、支付宝个打钩图标（0未选择 1微信 2支付宝）
	int payType=0;//当前选中支付通道 
	/**
	 * Created on the main thread when the activity is built, so runnables posted from worker
	 * threads run on the UI thread.
	 */
	Handler handler = new Handler();
	Dialog chePhoneDlg;//验证手机
	EditText editChePhone,editCode;
	Button btnSendCd;
	/**
	 * Countdown value: showSleepCode resets it to 60, the timer thread decrements it, and posted
	 * runnables read it for the button label.
	 */
	int second = 60;
	/**
	 * Number used for SMS and binding; it starts as the logged-in user's phone and is replaced by
	 * the typed number when an SMS is sent.
	 */
	String checkPhone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge2);
		mContext=this; 
		// Requires MyGlobal.loginTable to already hold the user's data.
		checkPhone = MyGlobal.loginTable.getData().getPhone();
		// Registers with MyGlobal; after a successful payment, payMet calls
		// MyGlobal.clearRecharge.
		MyGlobal.addRchActivity(this);
		
		money=getIntent().getStringExtra("money");
		
		init();
	}
	
	private void init(){
		imgOkWX=(ImageView)findViewById(R.id.imgOkWX);
		imgOkZFB=(ImageView)findViewById(R.id.imgOkZFB);
		TextView txt;
		Button btn=(Button)findViewById(R.id.btnReturn);
		btn.setOnClickListener(this);
		
		txt=(TextView)findViewById(R.id.txtUserMoney);
		txt.setText("账户余额 ￥"+MyGlobal.loginTable.getData().getMoney());
		
		txt=(TextView)findViewById(R.id.txtAddMoney);
		txt.setText("充值金额 ￥"+money);
		
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.rlRechargeWX);
		rl.setOnClickListener(this);
		rl=(RelativeLayout)findViewById(R.id.rlRechargeZFB);
		rl.setOnClickListener(this);
		
		btn=(Button)findViewById(R.id.btnOk);
		btn.setOnClickListener(this);
	}
	
	/**
	 * Hides both ticks first so only one is ever visible; any view other than the WeChat row
	 * selects channel 2.
	 */
	private void payTypeClick(View v){
		imgOkWX.setVisibility(View.GONE);
		imgOkZFB.setVisibility(View.GONE);
		if (R.id.rlRechargeWX == v.getId()) {
			payType=1;//微信
			imgOkWX.setVisibility(View.VISIBLE);
		}else{
			payType=2;//支付宝
			imgOkZFB.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnReturn:
				finish();
				break;
			case R.id.btnOk:
				payMet();
				break;
			case R.id.rlRechargeWX:
			case R.id.rlRechargeZFB:
				payTypeClick(v);
				break;
		}
	}
	
	/**
	 * Posts the token, checkPhone and the typed code to bindAccountPhone. On success it closes the
	 * dialog and calls payMet again on the main thread, so the payment resumes without another
	 * tap. checkPhone holds the number from the last successful send, not necessarily the text now
	 * in the field.
	 */
	private void checkPhonePass(){
		ProgressDialogShow.showLoadDialog(this, false, "请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String parmaStr="access_token="+MyShared.getAccessToken(RechargeActivity2.this.mContext);
					parmaStr+="&phone="+DisplayUtil.chgParamsValue(RechargeActivity2.this.checkPhone);
					parmaStr+="&verCode="+editCode.getText().toString().trim();
					String postUrl="tk_api.php?m=user&a=bindAccountPhone";
					ObjTable objTable=new ObjService().getReturnMessage(postUrl, parmaStr, mContext);
					
					if (objTable.isSuccess()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								DisplayUtil.showMsg(handler,RechargeActivity2.this.mContext, "绑定成功");
								chePhoneDlg.dismiss();
								payMet();
							}
						});
					}else{
						if (objTable.getMessage()!=null) {
							DisplayUtil.showMsg(handler,RechargeActivity2.this.mContext, objTable.getMessage());
						}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
					ToastShow.ToastShowMesage(mContext, e.getMessage()+"", handler);
				}finally{
					// In finally, so the progress dialog closes on success, server error and
					// exception alike.
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}
	
	private void sendSms(){
		ProgressDialogShow.showLoadDialog(this, false, "请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String parmaStr="access_token="+MyShared.getAccessToken(RechargeActivity2.this.mContext);
					parmaStr+="&phone="+DisplayUtil.chgParamsValue(RechargeActivity2.this.checkPhone);
					ObjTable objTable=new ObjService().getReturnMessage("tk_api.php?m=message&a=sendSms", parmaStr,mContext);
					
					if (objTable.isSuccess()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showSleepCode();
							}
						});
					}else{
						if (objTable.getMessage()!=null) {
							DisplayUtil.showMsg(handler,RechargeActivity2.this.mContext, objTable.getMessage());
						}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
					ToastShow.ToastShowMesage(mContext, e.getMessage()+"", handler);
				}finally{
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}
	
	/**
	 * A non-null tag on btnSendCd marks a running countdown, and the send handler ignores taps
	 * while it is set. Each pass decrements second, posts the label and sleeps one second, so the
	 * label runs from 59 to 0 over about a minute. The tag and label are then reset so the button
	 * works again. The loop returns early once the dialog is no longer showing.
	 */
	private void showSleepCode(){
		btnSendCd.setTag("true");
		btnSendCd.setBackgroundColor(Color.parseColor("#8B8B8B"));
		second =60;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(second>0){
					//如果弹窗被关闭，自动跳出
					if (!chePhoneDlg.isShowing()) return;
					second--;
					handler.post(new Runnable() {
						@Override
						public void run() {
							btnSendCd.setText("重新发送("+second+")");
						}
					});
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						btnSendCd.setTag(null);
						btnSendCd.setBackground(getResources().getDrawable(R.drawable.confirm4_btn_style));
						btnSendCd.setText("重新发送");
					}
				});
			}
		}).start();
	}
	
	/**
	 * Builds the dialog at screen width and prefills the phone field when checkPhone has more than
	 * one character. It then wires the bind button, which needs a code longer than 3 characters
	 * (for example "1234" passes and "123" does not). It also wires the send button, which checks
	 * the number before calling sendSms.
	 */
	private void openVerifyPhoe(){
		chePhoneDlg=new Dialog(mContext,R.style.my_dialog);
		chePhoneDlg.setContentView(R.layout.pop_check_phone);
		
		WindowManager.LayoutParams lp = chePhoneDlg.getWindow().getAttributes();
		lp.width = DisplayUtil.getWidth(mContext);  //设置宽度
		chePhoneDlg.getWindow().setAttributes(lp);
		chePhoneDlg.show();
		
		editChePhone=(EditText)chePhoneDlg.findViewById(R.id.editChePhone);
		if (checkPhone.length()>1) {
			editChePhone.setText(checkPhone);
		}
		editCode=(EditText)chePhoneDlg.findViewById(R.id.editCode);
		btnSendCd=(Button)chePhoneDlg.findViewById(R.id.btnSendCd);
		
		Button btn=(Button)chePhoneDlg.findViewById(R.id.btnOk);
		btn.setOnClickListener(new View.OnClickListener() {
			//绑定手机
			@Override
			public void onClick(View arg0) {
				if (editCode.getText().toString().trim().length()>3) {
					RechargeActivity2.this.checkPhonePass();
				}else{
					DisplayUtil.showMsg(handler,RechargeActivity2.this.mContext, "请正确输入验证码");
				}
			}
		});
		
		btnSendCd.setOnClickListener(new View.OnClickListener() {
			//发送短信
			@Override
			public void onClick(View arg0) {
				String phone=editChePhone.getText().toString().trim();
				// Tag null means no countdown is running; otherwise the tap does nothing.
				if (btnSendCd.getTag()==null) {
					if (phone.length()<1) {
						DisplayUtil.showMsg(handler,RechargeActivity2.this.mContext, "请输入手机号码");
					}else if (!DisplayUtil.isMobile(phone)) {
						DisplayUtil.showMsg(handler,RechargeActivity2.this.mContext, "请正确输入手机号码");
					}else{
						checkPhone=phone;
						sendSms();
					}
				}
			}
		});
	}
	
	/**
	 * Channel 0 prompts for a choice and channel 1 only shows a notice; both return before any
	 * request, so only channel 2 reaches the server.
	 */
	private void payMet(){
		if (payType==0) {
			DisplayUtil.showMsg(handler, RechargeActivity2.this, "请选择支付平台");
			return;
		}else if(payType==1){
			DisplayUtil.showMsg(handler, RechargeActivity2.this, "微信支付集成中，请先使用支付宝支付");
			return;
		}else{
			ProgressDialogShow.showLoadDialog(RechargeActivity2.this, false, "请稍候...");
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String parmaStr="access_token="+MyShared.getAccessToken(RechargeActivity2.this.mContext);
					parmaStr+="&money="+money;
					// The server's reply supplies the trade id and callback URL used to build the
					// order string; the callback is passed for two of its arguments.
					RechargeTable objTable=new RechargeService().getReturnMessage("tk_api.php?m=pay&a=recharge", parmaStr, RechargeActivity2.this.mContext);
					if (objTable.isSuccess()) {
						//进入支付宝充值逻辑
						AliPay alipay = new AliPay((Activity) RechargeActivity2.this.mContext, handler);
						String orderInfo=PayDataClass.getOrderInfo("示例商城", "账户充值", money, 
							objTable.getData().getTrade_id(), objTable.getData().getCallback(), objTable.getData().getCallback());
						//调起支付宝的支付页面
						String result = alipay.pay(orderInfo);
						System.out.println("交易返回:"+result);
						// "resultStatus={9000}" shows a 3000 ms success notice and refreshes the
						// login data. clearRecharge runs after 3200 ms, just after the notice
						// ends.
						if (result.indexOf("resultStatus={9000}")!=-1) {
							new Confirm5(RechargeActivity2.this.mContext, handler).show(3000, "余额充值成功", R.drawable.icon_order_submit_sucess);
							MyGlobal.selLogin(RechargeActivity2.this.mContext, handler);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									MyGlobal.clearRecharge();
								}
							}, 3200);
						}else if(result.indexOf("resultStatus={4000}")==-1&&result.indexOf("resultStatus={4001}")==-1&&result.indexOf("resultStatus={6001}")==-1){
							new Confirm5(RechargeActivity2.this.mContext, handler).show(3000, "充值失败", R.drawable.icon_order_submit_fail);
						}
						
					}else if (!objTable.isSuccess() && "1".equals(objTable.getErrStatus())) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Confirm3 confirm3=new Confirm3(RechargeActivity2.this.mContext);
								confirm3.setContent("绑定手机号码才能在线充值");
								confirm3.setOkText("去绑定");
								confirm3.setCancelText("取消");
								confirm3.show();
								confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
									@Override
									public void btnOkClickMet() {
										openVerifyPhoe();
									}
								});
							}
						});
					}else{
						if (objTable.getMessage()!=null){
							ToastShow.ToastShowMesage(RechargeActivity2.this.mContext, objTable.getMessage(),handler);
						}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
					ToastShow.ToastShowMesage(mContext, e.getMessage()+"", handler);
				}finally{
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}
}
