/*
 * Runs a checkout screen. After a 300 ms delay it binds the views and fetches a preorder on a
 * worker thread. It then uses the shared handler to fill in the pay method, default address and
 * delivery time on the main thread. Address, note, discount package and time come back from child
 * activities or dialogs and are kept mostly as view tags. On submit, those tags and the cart in
 * MyGlobal.myDatas are read into one JSON info parameter. A phone verify or bind reply opens a
 * code dialog, and success there calls submit again.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavinix.entity.CheckoutTable;
import com.quavinix.entity.GetAddressTable;
import com.quavinix.entity.MyData;
import com.quavinix.entity.ObjTable;
import com.quavinix.entity.PreorderTable;
import com.quavinix.entity.ShopCarFoods;
import com.quavinix.entity.UserActPackageTable2;
import com.quavinix.finals.FinalReturn;
import com.quavinix.service.CheckoutService;
import com.quavinix.service.ObjService;
import com.quavinix.service.PreorderService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.Confirm3;
import com.quavinix.util.Confirm3.MyBtnCancelClick;
import com.quavinix.util.Confirm3.MyBtnOkClick;
import com.quavinix.util.Confirm5;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CheckoutActivity extends Activity implements OnClickListener {
	Context mContext;
	Handler handler = new Handler();
	/**
	 * Set by onBackPressed and checked by the delayed start, so a screen left within 300 ms skips
	 * view binding and the preorder request.
	 */
	boolean isOut = false;
	/**
	 * Raw value of the "rsp" intent extra; it goes to the preorder and checkout requests through
	 * chgParamsValue and to the discount package screen as is.
	 */
	String rsp = "";
	PreorderTable preorder;
	ImageView imgPay, imgPay2;
	TextView txtPayTip, txtLoginName, txtSelTime, txtNote, txtYouHui;
	RelativeLayout rlAddAddress, rlShowAddress;
	boolean onlinePay;// 是否在线支付
	/**
	 * Whether online pay is allowed at all (merchant supports it and the user is logged in), while
	 * onlinePay is the current choice; chgPayMet only sets onlinePay to true when this is true.
	 */
	boolean isOnlinePay = false;
	/**
	 * Note items returned by CheckoutNoteActivity, handed back to it as "beizhu" on the next open.
	 */
	String[] beiZhuData;
	UserActPackageTable2 userActPackageTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkout);
		mContext = this;
		MyGlobal.addActivity(this);
		// initView must run before init, because init writes to txtLoginName, which initView looks
		// up.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!isOut) {
					initView();
					init();
				}
			}
		}, 300);
	}

	/**
	 * Looks up the views and routes their clicks to this activity's onClick; the total is shown
	 * exactly as passed in the "sunMoney" extra.
	 */
	private void initView() {

		TextView txtSunMoney = (TextView) findViewById(R.id.txtSunMoney);
		txtSunMoney.setText(getIntent().getStringExtra("sunMoney"));
		imgPay = (ImageView) findViewById(R.id.imgPay);
		imgPay.setOnClickListener(this);
		imgPay2 = (ImageView) findViewById(R.id.imgPay2);
		imgPay2.setOnClickListener(this);
		txtPayTip = (TextView) findViewById(R.id.txtPayTip);
		txtLoginName = (TextView) findViewById(R.id.txtLoginName);
		RelativeLayout rlYouHui = (RelativeLayout) findViewById(R.id.rlYouHui);
		rlYouHui.setOnClickListener(this);
		txtYouHui = (TextView) findViewById(R.id.txtYouHui);

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);

		rlAddAddress = (RelativeLayout) findViewById(R.id.rlAddAddress);
		rlAddAddress.setOnClickListener(this);
		rlShowAddress = (RelativeLayout) findViewById(R.id.rlShowAddress);
		rlShowAddress.setOnClickListener(this);

		txtSelTime = (TextView) findViewById(R.id.txtSelTime);
		txtNote = (TextView) findViewById(R.id.txtNote);
		RelativeLayout rlSendDate = (RelativeLayout) findViewById(R.id.rlSendDate);
		rlSendDate.setOnClickListener(this);
		RelativeLayout rlNote = (RelativeLayout) findViewById(R.id.rlNote);
		rlNote.setOnClickListener(this);

		ImageView imgReturn = (ImageView) findViewById(R.id.imgReturn);
		imgReturn.setOnClickListener(this);
	}

	/**
	 * Logged-in users see their name; otherwise the label becomes a login link handled in onClick.
	 */
	private void init() {
		rsp = getIntent().getStringExtra("rsp");
		if (MyGlobal.isLogin()) {
			txtLoginName.setText(MyGlobal.loginTable.getData().getUsername());
		} else {
			txtLoginName.setText("登录");
			txtLoginName.setOnClickListener(this);
		}
		getPreorder();
	}

	/**
	 * Shows a blocking dialog and requests the preorder on a worker thread. The finally block
	 * dismisses the dialog on every path, including a retry, which opens a new one.
	 */
	private void getPreorder() {
		ProgressDialogShow.showLoadDialog(CheckoutActivity.this, false, "请稍等...");
		new Thread(new Runnable() {
			public void run() {
				try {
					String parmaStr = "access_token="
							+ MyShared.getAccessToken(mContext);
					parmaStr += "&rsp=" + DisplayUtil.chgParamsValue(rsp);
					preorder = new PreorderService().getReturnMessage(
							"tk_api.php?m=shopcar&a=preorder", parmaStr,
							mContext);
					if (preorder.isSuccess()) {
						handler.post(new Runnable() {
							public void run() {
								setPayStatus();
								// getAddressId returning null still passes this test, and
								// showDefAddress then shows the add-address row; only an empty id
								// skips the call.
								if (!"".equals(preorder.getData().getAddressId())) {
									showDefAddress(
											preorder.getData().getAddressId(),
											preorder.getData().getAddress(),
											preorder.getData().getPhone(),
											preorder.getData().getBackupPhone());
								}
								// sendNow "1" sets the tag to "" for immediate delivery, and
								// submitMet accepts it because it only rejects a null tag. If
								// neither branch runs, the tag stays null and submitting asks for
								// a time.
								if ("1".equals(preorder.getData().getSendNow())) {
									txtSelTime.setText("立即送出");
									txtSelTime.setTag("");
								} else if (preorder.getData() == null
										|| preorder.getData().getPreOrderTime() == null
										|| preorder.getData()
												.getPreOrderTime().size() <= 0) {

								} else {
									// The first offered time is preselected: the text shows z_time
									// and the tag holds the key that is sent as preOrderTime.
									txtSelTime
											.setText(preorder.getData()
													.getPreOrderTime().get(0)
													.getZ_time());
									txtSelTime
											.setTag(preorder.getData()
													.getPreOrderTime().get(0)
													.getKey());
								}
							}
						});
					} else {
						// A failure without a message gives no prompt; only the loading dialog
						// closes.
						if (preorder.getMessage() == null) {
							return;
						}
						handler.post(new Runnable() {
							public void run() {
								Confirm3 confirm = new Confirm3(mContext);
								confirm.setContent(preorder.getMessage());
								confirm.setOkText("继续");
								confirm.setCancelText("返回");
								confirm.setCancelable(false);
								confirm.show();
								// "继续" retries the whole request and "返回" closes the screen; the
								// dialog is not cancelable, so one of them must be chosen.
								confirm.setBtnOkClick(new MyBtnOkClick() {
									public void btnOkClickMet() {
										getPreorder();
									}
								});
								confirm.setBtnCancelClick(new MyBtnCancelClick() {
									public void btnCancelClickMet() {
										finish();
									}
								});
							}
						});
					}
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
					DisplayUtil.showMsg(handler, mContext, e.getMessage() + "");
					// Without a preorder the screen can be neither filled nor submitted, so it
					// closes as "Back" does.
					handler.post(new Runnable() {
						public void run() {
							finish();
						}
					});
				} finally {
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}

	/**
	 * Sets both pay flags and the two images for three cases: merchant online and logged in,
	 * merchant online but logged out, or merchant offline. imgPay and imgPay2 always get opposite
	 * images. It runs again after login returns.
	 */
	private void setPayStatus() {
		if ("1".equals(preorder.getData().getPayOnline())) {
			if (!MyGlobal.isLogin()) {
				txtPayTip.setText("登录才可以使用在线支付");
				isOnlinePay = false;
				onlinePay = false;
				imgPay.setImageResource(R.drawable.sel);
				imgPay2.setImageResource(R.drawable.sel2);
			} else {
				txtPayTip.setText("支持余额、微信、支付宝");
				imgPay.setImageResource(R.drawable.sel2);
				imgPay2.setImageResource(R.drawable.sel);
				onlinePay = true;
				isOnlinePay = true;
			}
		} else {
			isOnlinePay = false;
			onlinePay = false;
			txtPayTip.setText("该商家不支持在线支付");
			imgPay.setImageResource(R.drawable.sel);
			imgPay2.setImageResource(R.drawable.sel2);
		}
	}

	/**
	 * A null id shows the add row and clears the tag, and submitMet reads that as no address.
	 * Otherwise the tag holds the id sent as addressId, and the phone is kept in checkPhone to
	 * prefill the verification dialog.
	 */
	private void showDefAddress(String id, String address, String phone,
			String phone2) {
		if (id == null) {
			rlAddAddress.setVisibility(View.VISIBLE);
			rlShowAddress.setVisibility(View.GONE);
			rlShowAddress.setTag(null);
		} else {
			rlAddAddress.setVisibility(View.GONE);
			rlShowAddress.setVisibility(View.VISIBLE);
			rlShowAddress.setTag(id);
			((TextView) rlShowAddress.findViewById(R.id.txtShowAddress))
					.setText(address);
			checkPhone = phone;
			String str = "手机号:" + phone + "   备用号码：" + phone2;
			((TextView) rlShowAddress.findViewById(R.id.txtShowPhone))
					.setText(str);
		}
	}

	@Override
	public void onBackPressed() {
		isOut = true;
		finish();
	}

	/**
	 * imgPay picks online and imgPay2 offline, and a tap on the current choice is ignored. For
	 * example, with a merchant that is offline only, isOnlinePay is false, so tapping imgPay
	 * returns at the second check.
	 */
	private void chgPayMet(View v) {
		if (R.id.imgPay == v.getId()) {
			if (onlinePay) {
				return;
			}
			if (!isOnlinePay) {
				return;
			}
			onlinePay = true;
			imgPay.setImageResource(R.drawable.sel2);
			imgPay2.setImageResource(R.drawable.sel);
		} else {
			if (!onlinePay) {
				return;
			}
			onlinePay = false;
			imgPay.setImageResource(R.drawable.sel);
			imgPay2.setImageResource(R.drawable.sel2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		case R.id.txtLoginName:
			if (!MyGlobal.isLogin()) {
				MyGlobal.toLogin(mContext);
			}
			break;
		case R.id.rlYouHui:
			if (!MyGlobal.isLogin()) {
				DisplayUtil.showMsg(handler, mContext, "登录后才能使用优惠包");
				return;
			}
			Intent intent4 = new Intent(mContext, UserActPackageActivity2.class);
			intent4.putExtra("rsp", rsp);
			startActivityForResult(intent4, FinalReturn.UserActPackageActivity2Return);
			break;
		case R.id.rlAddAddress:
		case R.id.rlShowAddress:
			Intent intent2 = new Intent(mContext, UserAddressListActivity.class);
			intent2.putExtra("isShop", true);
			// Tells the address list whether an address is already chosen, based on the tag set by
			// showDefAddress.
			intent2.putExtra("isNoAddress", rlShowAddress.getTag() != null ? false
					: true);
			startActivityForResult(intent2, FinalReturn.UserAddressListActivityReturn);
			break;
		case R.id.rlSendDate:
			openSelTime();
			break;
		case R.id.rlNote:
			Intent intent3 = new Intent(mContext, CheckoutNoteActivity.class);
			intent3.putExtra("beizhu", beiZhuData);
			startActivityForResult(intent3, FinalReturn.CheckoutNoteActivityReturn);
			break;
		case R.id.imgPay:
		case R.id.imgPay2:
			chgPayMet(v);
			break;
		case R.id.btnOk:
			submitMet();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are dispatched on resultCode, not requestCode, so each child screen must finish
		// with its matching FinalReturn constant as the result code.
		if (resultCode == FinalReturn.LoginActivityReturn) {

			txtLoginName.setText(MyGlobal.loginTable.getData().getUsername());
			setPayStatus();
			// After login the pay options are recomputed and the address is cleared, so an address
			// must be picked again.
			showDefAddress(null, null, null, null);
		} else if (resultCode == FinalReturn.UserAddressListActivityReturn) {
			// A null result from the address list clears the address, blocking submit until one is
			// chosen.
			if (data == null) {
				showDefAddress(null, null, null, null);
			} else {
				GetAddressTable data2 = (GetAddressTable) data
						.getSerializableExtra("data");
				showDefAddress(data2.getAddressId(), data2.getAddress(),
						data2.getPhone(), data2.getBackupPhone());
			}
		} else if (resultCode == FinalReturn.CheckoutNoteActivityReturn) {
			beiZhuData = data.getStringArrayExtra("beizhu");
			String beizhuShow = data.getStringExtra("beizhuShow");
			// An empty note shows the placeholder and stores "" as the tag; submitMet sends the
			// tag, not the text, as info.
			if (beizhuShow.length() > 0) {
				txtNote.setText(beizhuShow);
				txtNote.setTag(beizhuShow);
			} else {
				txtNote.setText("点击添加备注");
				txtNote.setTag("");
			}
		} else if (resultCode == FinalReturn.UserActPackageActivity2Return) {
			// The package name is shown and its pac_id kept as the tag; with no package chosen the
			// tag stays null and submitMet sends an empty pac_id.
			userActPackageTable = (UserActPackageTable2) data
					.getSerializableExtra("data");
			txtYouHui.setText(userActPackageTable.getName());
			txtYouHui.setTag(userActPackageTable.getPac_id());
		}
	}

	/**
	 * Set when checkout fails with errStatus "3". It picks the dialog wording and switches
	 * checkPhonePass to the bind endpoint instead of the verify endpoint.
	 */
	boolean isBindPhone = false;
	/**
	 * Phone of the chosen address, replaced by whatever number the verification code was last sent
	 * to.
	 */
	String checkPhone = "";

	/**
	 * Checks the address tag and then the time tag on the main thread before starting the request;
	 * each check shows a message and stops.
	 */
	private void submitMet() {
		if (rlShowAddress.getTag() == null) {
			DisplayUtil.showMsg(handler, mContext, "请选择配送地址");
			return;
		} else if (txtSelTime.getTag() == null) {
			DisplayUtil.showMsg(handler, mContext, "请选择送达时间");
			return;
		}
		ProgressDialogShow.showLoadDialog(CheckoutActivity.this, false, "请稍等...");
		new Thread(new Runnable() {
			public void run() {
				try {
					String parmaStr = "access_token="
							+ MyShared.getAccessToken(mContext);

					JSONObject param = new JSONObject();
					param.put("latlng", MyShared.getLatLng(mContext));
					param.put("rsp", DisplayUtil.chgParamsValue(rsp));
					param.put("addressId", rlShowAddress.getTag().toString());
					param.put("payOnline", onlinePay ? "1" : "0");
					if (txtYouHui.getTag() == null) {
						param.put("pac_id", "");
					} else {
						param.put("pac_id", txtYouHui.getTag().toString());
					}
					param.put("info", DisplayUtil.chgParamsValue(txtNote
							.getTag().toString()));
					param.put("from_dev", 1);
					param.put("preOrderTime", txtSelTime.getTag().toString());

					// Only cart entries with selCount above zero are sent, each as a count string
					// and a food id.
					List<ShopCarFoods> shopCarFoods = new ArrayList<ShopCarFoods>();
					for (MyData data : MyGlobal.myDatas) {
						if (data.selCount > 0) {
							ShopCarFoods sData = new ShopCarFoods();
							sData.fnums = data.selCount + "";
							sData.foodId = data.foods.getfId();
							shopCarFoods.add(sData);
						}
					}
					// The list is put in as a JSON string, so param.toString() writes it as
					// "[...]" with escaped quotes inside.
					param.put("shopCarFoods", new Gson().toJson(shopCarFoods));

					parmaStr += "&info=" + param.toString();

					// These two replaces turn that string into a nested array:
					// {"shopCarFoods":"[{\"fnums\":\"2\"}]"} becomes
					// {"shopCarFoods":[{"fnums":"2"}]}. They act on the whole parameter string,
					// not just that field.
					parmaStr = parmaStr.replace("\"[", "[").replace("]\"", "]");
					parmaStr = parmaStr.replace("\\\"", "\"");
					final CheckoutTable objTable = new CheckoutService()
							.getReturnMessage(
									"tk_api.php?m=order&a=checkout", parmaStr,
									mContext);
					if (objTable.isSuccess()) {
						handler.post(new Runnable() {
							public void run() {
								// errStatus "2" opens the payment screen with the whole
								// CheckoutTable as "data". Any other success shows a 3000 ms
								// confirmation, and the follow-up MyGlobal calls run at 3200 ms,
								// after it ends.
								if ("2".equals(objTable.getData()
										.getErrStatus())) {
									Intent intent = new Intent(mContext,
											CheckoutPayActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("data", objTable);
									intent.putExtras(bundle);
									startActivity(intent);
									MyGlobal.clearOrdersPage();
								} else {
									Confirm5 confirm = new Confirm5(mContext,
											handler);
									confirm.show(3000, "提交订单成功",
											R.drawable.icon_order_submit_sucess);
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											MyGlobal.selLogin(mContext, handler);
											MyGlobal.showOeder();
											MyGlobal.clearOrdersPage();
										}
									}, 3200);
								}
							}
						});
						return;
					} else {
						// errStatus "1" asks for phone verification and "3" for binding; both lead
						// to openVerifyPhoe through the dialog's ok button.
						if (objTable.getData() != null
								&& ("1".equals(objTable.getData()
										.getErrStatus())
										|| "3".equals(objTable.getData()
												.getErrStatus()))) {
							isBindPhone = "3".equals(objTable.getData()
									.getErrStatus());
							handler.post(new Runnable() {
								public void run() {
									Confirm3 confirm3 = new Confirm3(mContext);
									confirm3.setContent(isBindPhone ? "请绑定手机号码"
											: "请验证手机号");
									confirm3.setOkText(isBindPhone ? "去绑定"
											: "去验证");
									confirm3.setCancelText("取消");
									confirm3.show();
									confirm3.setBtnOkClick(new MyBtnOkClick() {
										public void btnOkClickMet() {
											openVerifyPhoe();
										}
									});
								}
							});
						} else {
							// A failure with no message and no known errStatus ends silently,
							// apart from closing the loading dialog.
							if (objTable.getMessage() == null) {
								return;
							}
							DisplayUtil.showMsg(handler, mContext,
									objTable.getMessage());
						}
					}

				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
					DisplayUtil.showMsg(handler, mContext, e.getMessage() + "");
				} finally {
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}

	EditText editChePhone, editCode;
	Button btnSendCd;
	Dialog chePhoneDlg;

	/**
	 * Builds a full-width code dialog each time it is called. TYPE_NULL keeps the soft keyboard
	 * from opening for the phone field, which is prefilled when checkPhone has more than one
	 * character.
	 */
	private void openVerifyPhoe() {
		chePhoneDlg = new Dialog(mContext, R.style.my_dialog);
		chePhoneDlg.setContentView(R.layout.pop_check_phone);
		WindowManager.LayoutParams lp = chePhoneDlg.getWindow()
				.getAttributes();
		lp.width = DisplayUtil.getWidth(mContext);
		chePhoneDlg.getWindow().setAttributes(lp);
		chePhoneDlg.show();
		editChePhone = (EditText) chePhoneDlg.findViewById(R.id.editChePhone);
		editChePhone.setInputType(InputType.TYPE_NULL);
		if (checkPhone.length() > 1) {
			editChePhone.setText(checkPhone);
		}
		editCode = (EditText) chePhoneDlg.findViewById(R.id.editCode);
		btnSendCd = (Button) chePhoneDlg.findViewById(R.id.btnSendCd);
		Button btnOk = (Button) chePhoneDlg.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The trimmed code must be at least four characters: "123" is rejected and "1234"
				// goes to checkPhonePass.
				if (editCode.getText().toString().trim().length() > 3) {
					checkPhonePass();
				} else {
					DisplayUtil.showMsg(handler, mContext, "请正确输入验证码");
				}
			}
		});
		btnSendCd.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String phone = editChePhone.getText().toString().trim();
				// A non-null tag means the countdown from showSleepCode is still running, so
				// resend taps are ignored until it clears.
				if (btnSendCd.getTag() != null) {
					return;
				}
				if (phone.length() < 1) {
					DisplayUtil.showMsg(handler, mContext, "请输入手机号码");
				} else if (!DisplayUtil.isMobile(phone)) {
					DisplayUtil.showMsg(handler, mContext, "请正确输入手机号码");
				} else {
					checkPhone = phone;
					sendSms();
				}
			}
		});
	}

	/**
	 * Posts checkPhone and the entered code to the verify or bind endpoint. On success it closes
	 * the dialog and calls submitMet, which rereads the view tags and so sends the same order
	 * again. Exceptions are only printed.
	 */
	private void checkPhonePass() {
		ProgressDialogShow.showLoadDialog(CheckoutActivity.this, false, "请稍等...");
		new Thread(new Runnable() {
			public void run() {
				try {
					String parmaStr = "access_token="
							+ MyShared.getAccessToken(mContext);
					parmaStr += "&phone="
							+ DisplayUtil.chgParamsValue(checkPhone);
					parmaStr += "&verCode="
							+ editCode.getText().toString().trim();
					String postUrl = "tk_api.php?m=message&a=checkPhonePass";
					if (isBindPhone) {
						postUrl = "tk_api.php?m=user&a=bindAccountPhone";
					}
					final ObjTable objTable = new ObjService().getReturnMessage(
							postUrl, parmaStr, mContext);
					if (objTable.isSuccess()) {
						handler.post(new Runnable() {
							public void run() {
								DisplayUtil.showMsg(handler, mContext,
										isBindPhone ? "绑定成功" : "验证成功");
								chePhoneDlg.dismiss();
								submitMet();
							}
						});
					} else {
						if (objTable.getMessage() == null) {
							return;
						}
						DisplayUtil.showMsg(handler, mContext,
								objTable.getMessage());
					}
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
				} finally {
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}

	/**
	 * 发送短信验证码
	 */
	private void sendSms() {
		// On success the countdown starts on the send button; a failure shows the server message,
		// and exceptions are only printed.
		ProgressDialogShow.showLoadDialog(CheckoutActivity.this, false, "请稍等...");
		new Thread(new Runnable() {
			public void run() {
				try {
					String parmaStr = "access_token="
							+ MyShared.getAccessToken(mContext);
					parmaStr += "&phone="
							+ DisplayUtil.chgParamsValue(checkPhone);
					final ObjTable objTable = new ObjService().getReturnMessage(
							"tk_api.php?m=message&a=sendSms", parmaStr, mContext);
					if (objTable.isSuccess()) {
						handler.post(new Runnable() {
							public void run() {
								showSleepCode();
							}
						});
					} else {
						if (objTable.getMessage() == null) {
							return;
						}
						DisplayUtil.showMsg(handler, mContext,
								objTable.getMessage());
					}
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
				} finally {
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}

	/**
	 * Countdown value shared by the timer thread and the runnables it posts; each runnable reads
	 * the value current when it runs, not when it was posted.
	 */
	int second = 60;

	/**
	 * Marks the button busy, then counts down 60 one-second steps on a worker thread, updating the
	 * label on each step.
	 */
	private void showSleepCode() {
		btnSendCd.setTag("true");
		btnSendCd.setBackgroundColor(Color.parseColor("#8B8B8B"));
		second = 60;
		new Thread(new Runnable() {
			public void run() {
				while (second > 0) {
					// Once the dialog is gone the thread ends without the reset below; a later
					// openVerifyPhoe inflates a new dialog whose button has no tag.
					if (!chePhoneDlg.isShowing()) {
						return;
					}
					second--;
					handler.post(new Runnable() {
						public void run() {
							btnSendCd.setText("重新发送(" + second + ")");
						}
					});
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// After the count reaches zero the tag is cleared, so the button accepts taps
				// again, and its style and text are restored.
				handler.post(new Runnable() {
					public void run() {
						btnSendCd.setTag(null);
						btnSendCd.setBackground(getResources().getDrawable(
								R.drawable.confirm4_btn_style));
						btnSendCd.setText("重新发送");
					}
				});
			}
		}).start();
	}

	/**
	 * With no offered times no dialog opens, and the time is set to immediate only when sendNow is
	 * "1". Otherwise a list dialog lets the user pick a time by index or pick "立即送出", which is
	 * hidden when sendNow is "0".
	 */
	private void openSelTime() {
		if (preorder.getData().getPreOrderTime() == null
				|| preorder.getData().getPreOrderTime().size() < 1) {
			if ("1".equals(preorder.getData().getSendNow())) {
				txtSelTime.setText("立即送出");
				txtSelTime.setTag("");
			}
			return;
		}
		final Dialog dialogPhoto = new Dialog(mContext, R.style.my_dialog);
		dialogPhoto.setContentView(R.layout.popwindows_sel_time);
		dialogPhoto.setCanceledOnTouchOutside(true);
		dialogPhoto.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams lp = dialogPhoto.getWindow()
				.getAttributes();
		lp.width = DisplayUtil.getWidth(mContext);
		dialogPhoto.getWindow().setAttributes(lp);
		ListView lvData = (ListView) dialogPhoto.findViewById(R.id.lvData);
		lvData.setAdapter(new AdapterTime());
		lvData.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row index matches the preOrderTime index, because AdapterTime builds its
				// rows from the same list in order.
				txtSelTime.setText(preorder.getData().getPreOrderTime()
						.get(arg2).getZ_time());
				txtSelTime.setTag(preorder.getData().getPreOrderTime().get(arg2)
						.getKey());
				dialogPhoto.dismiss();
			}
		});
		TextView txtSendNow = (TextView) dialogPhoto
				.findViewById(R.id.txtSendNow);
		txtSendNow.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				txtSelTime.setText("立即送出");
				txtSelTime.setTag("");
				dialogPhoto.dismiss();
			}
		});
		if ("0".equals(preorder.getData().getSendNow())) {
			txtSendNow.setVisibility(View.GONE);
		}
		dialogPhoto.show();
	}

	/**
	 * Reads the preorder time list straight from the field; getItem returns null and the id equals
	 * the position, so the click handler works by index. Each row is inflated anew rather than
	 * reusing the passed view.
	 */
	private class AdapterTime extends BaseAdapter {
		@Override
		public int getCount() {
			return preorder.getData().getPreOrderTime() == null ? 0
					: preorder.getData().getPreOrderTime().size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.popwindows_sel_time_item, null);
			TextView txt1 = (TextView) view.findViewById(R.id.txt1);
			txt1.setText(preorder.getData().getPreOrderTime().get(position)
					.getZ_time());
			return view;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the references to the preorder and the chosen package before the activity is torn
		// down.
		userActPackageTable = null;
		preorder = null;
		System.gc();
		super.onDestroy();
	}

}
