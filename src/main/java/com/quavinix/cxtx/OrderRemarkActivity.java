/*
 * Lets a user review a finished order as a whole and then review each dish in it that has not been
 * reviewed yet. onCreate takes the serialized order from the intent. initView then records which
 * foods still need a review, fills in the header and builds one card per such food. It also sets
 * up two draggable markers whose snapped positions are kept in their view tags. The order tab
 * sends the order review through orderPraise, and each card's button sends its dish review through
 * foodPraise. Both calls run on a worker thread; on success, a step posted three seconds later
 * credits 10 points, moves on to the next tab or card, or leaves through outFrm.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavinix.entity.ObjTable;
import com.quavinix.entity.QueryOrdersTable;
import com.quavinix.finals.FinalReturn;
import com.quavinix.service.ObjService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.Confirm3;
import com.quavinix.util.Confirm5;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderRemarkActivity extends Activity implements View.OnClickListener {

	Context mContext;
	/**
	 * Order passed in the "data" extra; it is read in initView and set to null in onDestroy.
	 */
	QueryOrdersTable data;

	Handler handler = new Handler();
	ImageView imgSelServer, imgSelTime;
	/**
	 * True once the order itself counts as reviewed, either from the intent extra or after
	 * orderPraise succeeds; while true, the order tab cannot be reopened.
	 */
	boolean isFoodPraise;
	/**
	 * Set by any successful submission, so that outFrm returns a result code to the caller.
	 */
	boolean isRetuenUpd = false;

	LinearLayout lineDD, lineCP;
	TextView txtDD, txtCP;
	ScrollView sMainView;
	LinearLayout lineMain;
	/**
	 * Screen width minus 40dp: both markers are clamped inside this width while dragged, and
	 * lWidth is one twelfth of it.
	 */
	int screenWidth;
	/**
	 * Positions in data.getoFoods() of the unreviewed foods, kept as strings so that foodPraise
	 * can remove an entry by value instead of by list position.
	 */
	List<String> oFoodsIndex = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_remark);
		mContext = this;
		initView();
		// Read after initView, so a reviewed order with a food list opens straight on the food tab.
		isFoodPraise = getIntent().getBooleanExtra("isFoodPraise", false);
		if (isFoodPraise && data.getoFoods() != null)
			clickTop(false);
	}

	private void initView() {
		// Example: a 1080px screen at density 3 gives 1080 - 120 = 960, so lWidth = 80.
		screenWidth = DisplayUtil.getWidth(mContext)
				- DisplayUtil.dip2px(mContext, 40);
		lWidth = screenWidth / 12;
		data = (QueryOrdersTable) getIntent().getSerializableExtra("data");

		// Without a food list, no views are bound and no listeners are attached.
		if (data.getoFoods() != null) {
			for (int i = 0; i < data.getoFoods().size(); i++) {
				// Only the exact string "0" marks a food as still needing a review.
				if ("0".equals(data.getoFoods().get(i).getHas_comment())) {
					oFoodsIndex.add(i + "");
				}
			}

			Button btnReturn = (Button) findViewById(R.id.btnReturn);
			btnReturn.setOnClickListener(this);
			Button btnOk = (Button) findViewById(R.id.btnOk);
			btnOk.setOnClickListener(this);
			TextView txtCount = (TextView) findViewById(R.id.txtCount);
			txtCount.setText(data.getoFoods().size() + "份 餐厅已确认");
			TextView txtSunMoney = (TextView) findViewById(R.id.txtSunMoney);
			txtSunMoney.setText("￥" + data.getTotleFee());
			TextView txtTime = (TextView) findViewById(R.id.txtTime);
			txtTime.setText("提交时间:" + data.getOrderTime());
			lineDD = (LinearLayout) findViewById(R.id.lineDD);
			lineDD.setOnClickListener(this);
			lineCP = (LinearLayout) findViewById(R.id.lineCP);
			lineCP.setOnClickListener(this);
			txtDD = (TextView) findViewById(R.id.txtDD);
			txtCP = (TextView) findViewById(R.id.txtCP);
			sMainView = (ScrollView) findViewById(R.id.sMainView);
			lineMain = (LinearLayout) findViewById(R.id.lineMain);
			showItem();
			initSelServer();
			initSelTime();
			showIndexWZ();
		}
	}

	/**
	 * Last raw X coordinate seen by each marker's touch listener; on release it serves as the drop
	 * point for snapping.
	 */
	int serverLastX;
	int timeLastX;
	int lWidth = 0;

	/**
	 * Snaps the service marker to one of three stops and stores 3, 2 or 1 in its tag, which
	 * orderPraise sends as fwStar.
	 */
	private void initSelServer() {
		System.out.println("初始化？");
		imgSelServer = (ImageView) findViewById(R.id.imgSelServer);
		imgSelServer.setVisibility(View.INVISIBLE);
		imgSelServer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On a move, the marker shifts by the change since the last event and is clamped
				// so it stays within 0..screenWidth.
				final int action = event.getAction();
				FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) v
						.getLayoutParams();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					serverLastX = (int) event.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - serverLastX;
					int left = v.getLeft() + dx;
					int right = v.getRight() + dx;
					if (left < 0) {
						left = 0;
						right = left + v.getWidth();
					}
					if (right > screenWidth) {
						right = screenWidth;
						left = right - v.getWidth();
					}
					lp.leftMargin = left;
					v.setLayoutParams(lp);
					serverLastX = (int) event.getRawX();
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Example with lWidth 80: a release at X 500 is not below 320 but is below
					// 640, so leftMargin becomes 480 + viewW and the tag becomes 2.
					if (serverLastX < lWidth * 4) {
						lp.leftMargin = lWidth + viewW;
						v.setLayoutParams(lp);
						imgSelServer.setTag(3);
					} else if (serverLastX < lWidth * 8) {
						lp.leftMargin = lWidth * 6 + viewW;
						v.setLayoutParams(lp);
						imgSelServer.setTag(2);
					} else {
						lp.leftMargin = lWidth * 11 + viewW;
						v.setLayoutParams(lp);
						imgSelServer.setTag(1);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Snaps the time marker to one of eleven stops and stores index * 5 + 5 in its tag, a value
	 * from 10 to 60 that orderPraise sends as sendTime.
	 */
	private void initSelTime() {
		imgSelTime = (ImageView) findViewById(R.id.imgSelTime);
		imgSelTime.setVisibility(View.INVISIBLE);
		imgSelTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) v
						.getLayoutParams();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					timeLastX = (int) event.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - timeLastX;
					int left = v.getLeft() + dx;
					int right = v.getRight() + dx;
					if (left < 0) {
						left = 0;
						right = left + v.getWidth();
					}
					if (right > screenWidth) {
						right = screenWidth;
						left = right - v.getWidth();
					}
					lp.leftMargin = left;
					v.setLayoutParams(lp);
					timeLastX = (int) event.getRawX();
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Example with lWidth 80: a release at X 500 gives index 6, leftMargin 480 +
					// viewW and tag 35.
					int index = timeLastX / lWidth;
					if (index < 1) {
						index = 1;
					} else if (index > 11) {
						index = 11;
					}
					lp.leftMargin = lWidth * index + viewW;
					v.setLayoutParams(lp);
					v.setTag((index * 5) + 5);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Waits 500 ms so the marker has been laid out before its width is read; both markers then
	 * start on the first stop with tags that match it (3 and 10).
	 */
	private void showIndexWZ() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Negative half the marker width, so a margin of lWidth * n + viewW centres the
				// marker on stop n.
				viewW = -(imgSelServer.getWidth() / 2);
				FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) imgSelServer
						.getLayoutParams();
				lp.leftMargin = lWidth + viewW;
				imgSelServer.setLayoutParams(lp);
				imgSelServer.setTag(3);
				imgSelServer.setVisibility(View.VISIBLE);

				FrameLayout.LayoutParams lpTime = (android.widget.FrameLayout.LayoutParams) imgSelTime
						.getLayoutParams();
				lpTime.leftMargin = lWidth + viewW;
				imgSelTime.setLayoutParams(lpTime);
				imgSelTime.setTag(10);
				imgSelTime.setVisibility(View.VISIBLE);
			}
		}, 500);
	}

	/**
	 * Offset shared by both markers; it stays 0 until showIndexWZ runs.
	 */
	int viewW = 0;

	/**
	 * true shows the order tab (sMainView) and highlights lineDD; false shows the food cards in
	 * lineMain and highlights lineCP.
	 */
	private void clickTop(boolean isLeft) {
		if (isLeft) {
			sMainView.setVisibility(View.VISIBLE);
			lineMain.setVisibility(View.GONE);

			txtDD.setTextColor(Color.parseColor("#50BF7F"));
			txtCP.setTextColor(Color.parseColor("#FFFFFF"));
			lineDD.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shop_top_left_bg_style));
			lineCP.setBackgroundResource(0);
		} else {
			sMainView.setVisibility(View.GONE);
			lineMain.setVisibility(View.VISIBLE);
			txtDD.setTextColor(Color.parseColor("#FFFFFF"));
			txtCP.setTextColor(Color.parseColor("#50BF7F"));
			lineCP.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shop_top_right_bg_style));
			lineDD.setBackgroundResource(0);
		}
	}

	/**
	 * Builds one card for each entry in oFoodsIndex; each card's ViewHolder is stored on its
	 * submit button so that foodPraise can recover the food, its inputs and the card from the
	 * clicked view.
	 */
	private void showItem() {
		lineMain.removeAllViews();
		ViewHolder mHolder;
		View v;
		for (String index : oFoodsIndex) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.order_remark_item, null);
			mHolder = new ViewHolder();
			mHolder.delView = v;
			mHolder.txtTitle = (TextView) v.findViewById(R.id.txtTitle);
			mHolder.txtMoney = (TextView) v.findViewById(R.id.txtMoney);
			mHolder.rbKwStar = (RatingBar) v.findViewById(R.id.rbKwStar);
			mHolder.editMsg = (EditText) v.findViewById(R.id.editMsg);

			mHolder.btnSubMit = (Button) v.findViewById(R.id.btnSubMit);
			mHolder.btnSubMit.setOnClickListener(this);

			mHolder.oFoods = data.getoFoods().get(Integer.parseInt(index));
			mHolder.position = index;
			mHolder.btnSubMit.setTag(mHolder);

			mHolder.txtTitle.setText(mHolder.oFoods.getTitle());
			mHolder.txtMoney.setText("￥" + mHolder.oFoods.getPrice());

			lineMain.addView(v);
		}
	}

	/**
	 * Sends the order review with the access token and a JSON "info" body built from the two
	 * marker tags; all UI feedback goes through handler.
	 */
	private void orderPraise(final String txtMsg) {
		ProgressDialogShow.showLoadDialog(mContext, false, "评价中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String parmaStr = "";
					JSONObject parma = new JSONObject();
					parma.put("orderno", data.getOrderno());
					parma.put("sendTime", imgSelTime.getTag().toString());
					parma.put("content", DisplayUtil.chgParamsValue(txtMsg));
					parma.put("fwStar", imgSelServer.getTag().toString());
					parmaStr = "access_token="
							+ MyShared.getAccessToken(mContext);
					parmaStr += "&info=" + parma.toString();

					ObjService si = new ObjService();
					ObjTable objTable = si.getReturnMessage(
							"tk_api.php?m=order&a=orderPraise", parmaStr,
							mContext);

					// The 3000 ms delay matches how long the points dialog is shown.
					if (objTable.isSuccess()) {
						isRetuenUpd = true;
						Confirm5 confirm5 = new Confirm5(mContext, handler);
						confirm5.show(3000, "点评成功，获取10个积分",
								R.drawable.icon_integral);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Locks the order tab, then shows any remaining dish cards or
								// leaves the screen.
								isFoodPraise = true;
								MyGlobal.myIntegralUpd(10);
								if (oFoodsIndex.size() > 0) {
									clickTop(false);
								} else {
									outFrm();
								}
							}
						}, 3000);
					} else {
						if (objTable.getMessage() != null)
							ToastShow.ToastShowMesage(mContext,
									objTable.getMessage(), handler);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
					ToastShow.ToastShowMesage(mContext, e.getMessage() + "", handler);
				} finally {
					// Dismisses the loading dialog whether the request succeeds, fails or throws.
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}

	private class ViewHolder {
		QueryOrdersTable.OFoods oFoods;
		EditText editMsg;
		TextView txtTitle, txtMoney;
		RatingBar rbKwStar;
		Button btnSubMit;
		String position;
		View delView;
	}

	/**
	 * Reads the message and rating on the UI thread before starting the worker; an empty trimmed
	 * message is rejected. The rating is cut to an int, so 3.5 stars is sent as 3.
	 */
	private void foodPraise(View v) {
		final ViewHolder vHolder = (ViewHolder) v.getTag();
		final QueryOrdersTable.OFoods oFoods = vHolder.oFoods;
		final String txtMsg = vHolder.editMsg.getText().toString().trim();
		final int kwStar = (int) vHolder.rbKwStar.getRating();
		final String delIndex = vHolder.position;
		if (txtMsg.length() < 1) {
			DisplayUtil.showMsg(handler, mContext, "亲，写点评价吧！");
		} else {
			ProgressDialogShow.showLoadDialog(mContext, false, "评价中...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String parmaStr = "";
						JSONObject parma = new JSONObject();
						parma.put("orderno", data.getOrderno());
						parma.put("foodId", oFoods.getFoodId());
						parma.put("content", DisplayUtil.chgParamsValue(txtMsg));
						parma.put("fwStar", kwStar + "");
						parmaStr = "access_token="
								+ MyShared.getAccessToken(mContext);
						parmaStr += "&info=" + parma.toString();

						ObjService si = new ObjService();
						ObjTable objTable = si.getReturnMessage(
								"tk_api.php?m=order&a=foodPraise", parmaStr,
								mContext);

						if (objTable.isSuccess()) {
							isRetuenUpd = true;
							Confirm5 confirm5 = new Confirm5(mContext, handler);
							confirm5.show(3000, "点评成功，获取10个积分",
									R.drawable.icon_integral);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									MyGlobal.myIntegralUpd(10);
									vHolder.editMsg.setText("");
									vHolder.rbKwStar.setRating(0);
									// This is List.remove(Object), so it removes the entry whose
									// string matches this card's position, wherever that entry now
									// sits in the list.
									oFoodsIndex.remove(delIndex);
									if (oFoodsIndex.size() > 0) {
										// The last card is not removed here, because the activity
										// finishes instead.
										lineMain.removeView(vHolder.delView);
									} else {
										outFrm();
									}
								}
							}, 3000);
						} else {
							if (objTable.getMessage() != null)
								ToastShow.ToastShowMesage(mContext,
										objTable.getMessage(), handler);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage() + "");
						ToastShow.ToastShowMesage(mContext, e.getMessage() + "", handler);
					} finally {
						ProgressDialogShow.dismissDialog();
					}
				}
			}).start();
		}
	}

	@Override
	public void onBackPressed() {
		outFrm();
	}

	/**
	 * Returns FinalReturn.OrderRemarkActivityReturn only when at least one review was accepted;
	 * otherwise the activity just finishes.
	 */
	private void outFrm() {
		if (isRetuenUpd)
			setResult(FinalReturn.OrderRemarkActivityReturn);
		this.finish();
	}

	@Override
	public void onDestroy() {
		data = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			outFrm();
			break;
		case R.id.btnOk:
			// The order review text is required; a non-empty message still needs confirmation in
			// Confirm3 before orderPraise runs.
			EditText editMsg = (EditText) findViewById(R.id.editMsg);
			final String txtMsg = editMsg.getText().toString().trim();
			if (txtMsg.length() < 1) {
				DisplayUtil.showMsg(handler, mContext, "亲，请写点评价吧");
			} else {
				Confirm3 confirm3 = new Confirm3(mContext);
				confirm3.setContent("确定提交评价?");
				confirm3.setOkText("确定");
				confirm3.setCancelText("取消");
				confirm3.show();
				confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
					@Override
					public void btnOkClickMet() {
						orderPraise(txtMsg);
					}
				});
			}
			break;
		case R.id.lineDD:
			// Once the order is reviewed, only a message is shown and the tab does not switch.
			if (isFoodPraise)
				DisplayUtil.showMsg(handler, mContext, "订单已经评价过了");
			else
				clickTop(true);
			break;
		case R.id.lineCP:
			clickTop(false);
			break;
		// Every card's button shares this id; the clicked view carries its own holder.
		case R.id.btnSubMit:
			foodPraise(v);
			break;
		}
	}
}
