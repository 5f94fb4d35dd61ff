/*
 * Shows the signed-in user's orders in two pull-to-refresh lists, one for today's orders and one
 * for earlier orders, with two top tabs to switch between them. Worker threads fetch pages from
 * the queryOrders endpoint, and the shared Handler brings each result back to the main thread,
 * where the table is stored and the matching adapter is created or notified. A page of exactly 10
 * rows enables load-more, and each load-more appends the next page to the stored table. Every
 * clickable view calls the single onClick, which finds the order through the view's tag and opens
 * payment, tracking or review screens, a phone or message dialog, or a confirm-receipt request.
 * initView runs 300 ms after onActivityCreated, and the view fields stay null until it has run.
 */
package com.quavinix.cxtx;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavinix.entity.CheckoutTable;
import com.quavinix.entity.ObjTable;
import com.quavinix.entity.QueryOrdersTable;
import com.quavinix.finals.FinalPullRefresh;
import com.quavinix.finals.FinalReturn;
import com.quavinix.lib.MyListView;
import com.quavinix.service.ObjService;
import com.quavinix.service.QueryOrdersService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.AsyncImageLoader;
import com.quavinix.util.Confirm3;
import com.quavinix.util.Confirm5;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

/**
 * One onClick serves the tabs, the list-row buttons and the dialog views, dispatching by view id,
 * so every clickable view must carry the tags its case reads.
 */
public class OrderActivity extends Fragment implements View.OnClickListener {

	/**
	 * Created while the fragment is constructed, so its Runnables run on that thread; worker
	 * threads post every view update and table change through it.
	 */
	Handler handler = new Handler();
	Context mContext;
	MyListView lvOrderToDay;

	LinearLayout lineToDayOrder;
	LinearLayout lineBeforeOrder;
	TextView txtToDayOrder;
	TextView txtBeforeOrder;
	MyListView lvOrderBefore;
	
	/**
	 * Latest response for each list. The adapters read these directly. A refresh replaces them and
	 * a load-more appends to their data list, in both cases only inside Runnables posted to the
	 * handler.
	 */
	QueryOrdersTable ordersToDayTable;
	QueryOrdersTable ordersBeforeTable;
	
	/**
	 * Each adapter stays null until chgView runs for its list; clickTop treats a null
	 * adapterBefore as meaning the earlier list has never been loaded.
	 */
	AdapterToDay adapterToDay;
	AdapterBefore adapterBefore;

	private AsyncImageLoader imgLoader;
	/**
	 * Current page for each list. getOrderData sets it to 1, nextOrderData increments it and
	 * decrements it again on failure. Example: a refresh gives 1 and two load-mores give 3; a
	 * failing third load-more goes to 4 and back to 3, so the next attempt asks for page 4 again.
	 */
	int pageToDay = 0;
	int pageBefore = 0;

	int txtColorGreen = Color.parseColor("#2FB367");
	int txtColorGrey = Color.parseColor("#A7A7A7");
	
	/**
	 * True while the today tab is selected; used to pick which list to reload after a receipt
	 * confirmation or a returning screen.
	 */
	boolean isSelLeft = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.order, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// Loads shop logos for the earlier list at 300 by 300; it is cleared in onDestroy.
		imgLoader = new AsyncImageLoader(getActivity(), 300, 300);

		// Views are looked up 300 ms later. Any exception from initView is discarded, leaving the
		// lists without listeners or data.
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					initView();
				} catch (Exception e) {
				}
			}
		}, 300L);
	}

	private void initView() {		
		
		// Views are found through the activity, not the fragment's root view, so these ids must
		// resolve within the activity's view hierarchy.
		ImageView imgOrderShowLeft =  (ImageView) getActivity().findViewById(R.id.imgOrderShowLeft);
		imgOrderShowLeft.setOnClickListener(this);
		
		lineToDayOrder = (LinearLayout) getActivity().findViewById(R.id.lineToDayOrder);
		lineToDayOrder.setOnClickListener(this);
		
		lineBeforeOrder = (LinearLayout) getActivity().findViewById(R.id.lineBeforeOrder);
		lineBeforeOrder.setOnClickListener(this);
		
		txtToDayOrder = (TextView) getActivity().findViewById(R.id.txtToDayOrder);
		txtBeforeOrder = (TextView) getActivity().findViewById(R.id.txtBeforeOrder);
		
		lvOrderToDay = (MyListView) getActivity().findViewById(R.id.lvOrderToDay);
		// Load-more starts off; getOrderData and nextOrderData turn it on only after receiving a
		// full page.
		lvOrderToDay.setPullRefreshEnable(true);
		lvOrderToDay.setPullLoadEnable(false);
		lvOrderToDay.setMyListViewListener(
				new MyListView.IMyListViewListener() {
					@Override
					public void onRefresh() {
						// isInit false means no progress dialog is shown, and the list's refresh
						// header is stopped when the request finishes.
						getOrderData(false, true);
					}

					@Override
					public void onLoadMore() {
						nextOrderData(true);
					}

				}, FinalPullRefresh.OrderActivity);

		// ListView gives header and footer rows the id -1. Real rows get their position from
		// getItemId, so only they open the detail screen, using the order stored in the row's
		// holder tag.
		lvOrderToDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				if(arg3 !=-1){
					Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
					Bundle bundle = new Bundle();
					QueryOrdersTable data = ((VHolderToDay)arg1.getTag()).data;
					bundle.putSerializable("data", data);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		
		
		lvOrderBefore = (MyListView) getActivity().findViewById(R.id.lvOrderBefore);
		lvOrderBefore.setPullRefreshEnable(true);
		lvOrderBefore.setPullLoadEnable(false);
		lvOrderBefore.setMyListViewListener(
				new MyListView.IMyListViewListener() {
					@Override
					public void onRefresh() {
						getOrderData(false, false);
					}

					@Override
					public void onLoadMore() {
						nextOrderData(false);
					}

				}, FinalPullRefresh.OrderActivity2);

		lvOrderBefore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				if(arg3 !=-1){
					Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
					Bundle bundle = new Bundle();
					// AdapterBefore also tags its rows with a VHolderToDay, so the same cast works
					// for the earlier list.
					QueryOrdersTable data = ((VHolderToDay)arg1.getTag()).data;
					bundle.putSerializable("data", data);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// Only the today list loads here, with a blocking dialog; the earlier list loads the first
		// time its tab is chosen.
		getOrderData(true, true);
	}

	/**
	 * Posted to the handler so it runs after the Runnable that stores the new table, because a
	 * handler runs posts in order. The first call for a list creates and attaches its adapter;
	 * later calls only notify it.
	 */
	private void chgView(final boolean isToDay){
		handler.post(new Runnable() {
			public void run() {
				if(isToDay){
					if(adapterToDay == null){
						adapterToDay = new AdapterToDay();
						lvOrderToDay.setAdapter(adapterToDay);
					}else{
						adapterToDay.notifyDataSetChanged();
					}
				}else{
					if(adapterBefore == null){
						adapterBefore = new AdapterBefore();
						lvOrderBefore.setAdapter(adapterBefore);
					}else{
						adapterBefore.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	/**
	 * Reloads page 1 of one list and replaces its whole table. The page counter is reset on the
	 * calling thread before the worker starts, so the worker reads 1.
	 */
	public void getOrderData(final boolean isInit,final boolean isToDay) {
		if(isToDay){
			pageToDay = 1;
		}else{
			pageBefore = 1;
		}
		if (isInit) {
			ProgressDialogShow.showLoadDialog(mContext, false, "请稍等...");
		}

		new Thread(new Runnable() {
			public void run() {
				try {
					if(!isInit){
						// Pull-to-refresh requests wait one second before sending; initial loads
						// send at once.
						Thread.sleep(1000);
					}
					// Example query for page 1 of today:
					// access_token=<token>&current=1&type=today; the earlier list sends type=-1
					// instead.
					String parmaStr = "access_token="+ MyShared.getAccessToken(mContext);
					if(isToDay){
						parmaStr += "&current=" + pageToDay;
						parmaStr += "&type=today";
					}else{
						parmaStr += "&current=" + pageBefore;
						parmaStr += "&type=-1";
					}
					final QueryOrdersTable data = new QueryOrdersService().getReturnMessage("tk_api.php?m=order&a=queryOrders", parmaStr,mContext);
					if (data.isSuccess()) {
						// Exactly 10 rows enables load-more: 10 rows turns it on, 7 rows turns it
						// off.
						if(data.getData().size() == 10){
							setPullLoadEnable(true,isToDay);
						}else{
							setPullLoadEnable(false,isToDay);
						}
						
						// An empty page shows a list-specific toast, but the empty table is still
						// stored below, so the list clears.
						if(data.getData().size() == 0){
							if(isToDay){
								ToastShow.ToastShowMesage(mContext, "今天您还没有下单哦", handler);
							}else{
								ToastShow.ToastShowMesage(mContext, "没有往日的订单信息", handler);
							}
						}
					}else {
						setPullLoadEnable(false,isToDay);
						if (data.getMessage() != null) {
							ToastShow.ToastShowMesage(mContext,data.getMessage(), handler);
						}
					}
					// The table is stored even when the request failed; the adapters then count 0
					// rows because isSuccess is false, so a failed reload empties the list.
					handler.post(new Runnable() {
						public void run() {
							if(isToDay){
								ordersToDayTable = data;
							}else{
								ordersBeforeTable = data;
							}
						}
					});
					
					chgView(isToDay);
				} catch (Exception e) {
					// On an exception nothing is stored and the previous table stays on screen;
					// the finally block still ends the progress indicator.
					System.out.println(e.getMessage()+"");
				} finally {
					// Initial loads close the blocking dialog; refreshes stop the list's refresh
					// header on the main thread.
					if (isInit) {
						ProgressDialogShow.dismissDialog();
					} else {
						handler.post(new Runnable() {
							public void run() {
								if(isToDay){
									lvOrderToDay.stopRefresh();
								}else{
									lvOrderBefore.stopRefresh();
								}
							}
						});
					}
				}

			}
		}).start();
	}

	/**
	 * Fetches the next page and appends it to the stored table. This needs a table from
	 * getOrderData already in place. The page number is raised before the request and lowered
	 * again on any failure, so a failed page is retried next time.
	 */
	private void nextOrderData(final boolean isToDay) {
		if(isToDay){
			pageToDay++;
		}else{
			pageBefore++;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					String parmaStr = "access_token="+ MyShared.getAccessToken(mContext);
					if(isToDay){
						parmaStr += "&current=" + pageToDay;
						parmaStr += "&type=today";
					}else{
						parmaStr += "&current=" + pageBefore;
						parmaStr += "&type=-1";
					}
					final QueryOrdersTable data = new QueryOrdersService().getReturnMessage("tk_api.php?m=order&a=queryOrders", parmaStr,mContext);
					// A success with a null data list goes to the else branch and is handled as a
					// failure.
					if (data.isSuccess() && data.getData()!=null) {
						if(data.getData().size() == 10){
							setPullLoadEnable(true,isToDay);
						}else{
							setPullLoadEnable(false,isToDay);
						}
						
						// The append is posted before chgView in the finally block, so the adapter
						// is notified after the rows are added.
						handler.post(new Runnable() {
							public void run() {
								if(isToDay){
									ordersToDayTable.getData().addAll(data.getData());
								}else{
									ordersBeforeTable.getData().addAll(data.getData());
								}
							}
						});
						
					}else {
						// A toast appears only when the server reports failure with a message; a
						// success with null data just rolls the page back without a message.
						if (!data.isSuccess() && data.getMessage() != null) {
							ToastShow.ToastShowMesage(getActivity(),data.getMessage(), handler);
						}
						if(isToDay){
							pageToDay--;
						}else{
							pageBefore--;
						}
					}

				} catch (Exception e) {
					System.out.println(e.getMessage()+"");
					if(isToDay){
						pageToDay--;
					}else{
						pageBefore--;
					}
				} finally {
					// Runs on every path: the footer spinner stops and the adapter is notified
					// even when nothing was added.
					handler.post(new Runnable() {
						public void run() {
							if(isToDay){
								lvOrderToDay.stopLoadMore();
							}else{
								lvOrderBefore.stopLoadMore();
							}
						}
					});
					
					chgView(isToDay);
				}

			}
		}).start();
	}

	/**
	 * Called from worker threads, so the list change is posted to the main thread.
	 */
	private void setPullLoadEnable(final boolean isOk,final boolean isToDay) {
		handler.post(new Runnable() {
			public void run() {
				if(isToDay){
					lvOrderToDay.setPullLoadEnable(isOk);
				}else{
					lvOrderBefore.setPullLoadEnable(isOk);
				}
			}
		});
	}

	/**
	 * true selects the red button drawable, false the green one.
	 */
	private void setGreenOrRedBg(boolean isRed,View v){
		if(isRed){
			v.setBackgroundResource(R.drawable.order_item_status_btn_red_style);
		}else{
			v.setBackgroundResource(R.drawable.order_item_status_btn_green_style);
		}
	}
	
	/**
	 * 切换顶部按钮切换状态
	 * @param isLeft true:今日订单
	 */
	public void clickTop(boolean isLeft){
		// Recolours both tabs and swaps which list is visible. onClick calls this only when the
		// tapped tab is not already selected.
		isSelLeft = isLeft;
		if(isLeft){
			txtToDayOrder.setTextColor(Color.parseColor("#50BF7F"));
			txtBeforeOrder.setTextColor(Color.parseColor("#FFFFFF"));
			
			lineToDayOrder.setBackgroundResource(R.drawable.shop_top_left_bg_style);
			lineBeforeOrder.setBackgroundResource(0);
		}else{
			txtToDayOrder.setTextColor(Color.parseColor("#FFFFFF"));
			txtBeforeOrder.setTextColor(Color.parseColor("#50BF7F"));
			
			
			lineBeforeOrder.setBackgroundResource(R.drawable.shop_top_right_bg_style);
			lineToDayOrder.setBackgroundResource(0);
		}
		if(isLeft){
			lvOrderToDay.setVisibility(View.VISIBLE);
			lvOrderBefore.setVisibility(View.GONE);
		}else{
			// The first switch to the earlier tab starts its initial load; after chgView has
			// created adapterBefore, switching back only changes visibility.
			if(adapterBefore==null){
				getOrderData(true, false);
			}
			lvOrderToDay.setVisibility(View.GONE);
			lvOrderBefore.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgOrderShowLeft:
			((MainActivity) getActivity()).toggle();
			break;
		case R.id.lineToDayOrder:
			if(!isSelLeft){
				clickTop(true);
			}
			break;
		case R.id.lineBeforeOrder:
			if(isSelLeft){
				clickTop(false);
			}
			break;			
		// This case and the next two are row buttons; the adapters tag each with the row's
		// VHolderToDay.
		case R.id.txtOrderStatus:
			txtOrderStatusClick(v);
			break;
		case R.id.txtOederJD:
			txtOederJDClick(v);
			break;
		case R.id.txtOederCC:
			cuicanMet(v);
			break;
		case R.id.txtCallPhone:
			// The phone-dialog row carries the number as its plain tag and the owning dialog under
			// tag_1, so the dialog closes after the dial starts.
			DisplayUtil.openCall(mContext, ((TextView)v).getTag().toString());
			Dialog dlg2 = (Dialog) v.getTag(R.id.tag_1);
			dlg2.dismiss();
			break;
		case R.id.imgCuiCanMsg: //短信
			// The chooser icons carry the order as their plain tag and the chooser dialog under
			// tag_1; the chooser closes once the next dialog is opened.
			cuicanMsgMet((QueryOrdersTable)v.getTag());
			Dialog dlg3 = (Dialog) v.getTag(R.id.tag_1);
			dlg3.dismiss();
			break;
		case R.id.imgCuiCanPhone:
			cuicanPhoneMet((QueryOrdersTable)v.getTag());
			Dialog dlg = (Dialog) v.getTag(R.id.tag_1);
			dlg.dismiss();			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 催餐
	 * @param v
	 */
	private void cuicanMet(View v){
		// A quick-able value of "1" goes straight to the phone list. Any other value opens a
		// chooser whose two icons are tagged so onClick can act on the order. The today adapter
		// disables this button when the value is "0".
		final QueryOrdersTable data = ((VHolderToDay)v.getTag()).data;
		if("1".equals(data.getQuickAble())){ //打电话
			cuicanPhoneMet(data);
		}else{ //弹出选择页面
			final Dialog dlg = new Dialog(mContext, R.style.my_dialog);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setContentView(R.layout.pop_cuican_type);
			Window win = dlg.getWindow();
			// The window attributes are read and written back unchanged.
			WindowManager.LayoutParams lp = win.getAttributes();
			win.setAttributes(lp);
			dlg.show();
			
			ImageView imgCuiCanPhone = (ImageView) dlg.findViewById(R.id.imgCuiCanPhone);
			imgCuiCanPhone.setOnClickListener(this);
			imgCuiCanPhone.setTag(data);
			imgCuiCanPhone.setTag(R.id.tag_1, dlg);
			
			ImageView imgCuiCanMsg = (ImageView) dlg.findViewById(R.id.imgCuiCanMsg);
			imgCuiCanMsg.setOnClickListener(this);
			imgCuiCanMsg.setTag(data);
			imgCuiCanMsg.setTag(R.id.tag_1, dlg);
		}
	}
	
	/**
	 * 催餐电话
	 * @param data
	 */
	private void cuicanPhoneMet(QueryOrdersTable data){
		// The dialog opens only when the order has at least one phone number; otherwise a short
		// message says the shop has no phone.
		if(data.getRsPhone()!=null && data.getRsPhone().length>=1){
			final Dialog dlg = new Dialog(mContext, R.style.my_dialog);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setContentView(R.layout.pop_cuican_phone);
			Window win = dlg.getWindow();
			WindowManager.LayoutParams lp = win.getAttributes();
			win.setAttributes(lp);
			LinearLayout lineMain = (LinearLayout) dlg.findViewById(R.id.lineMain);
			View v ;
			TextView txtCallPhone;
			// After the loop this holds the last row's divider. Hiding it removes the divider
			// below the final number, so with three numbers only the first two dividers show.
			TextView txtLineBg = null;
			for(String s : data.getRsPhone()){
				v = LayoutInflater.from(mContext).inflate(R.layout.pop_cuican_phone_item, null);
				txtCallPhone = (TextView)v.findViewById(R.id.txtCallPhone);
				txtCallPhone.setOnClickListener(this);
				txtLineBg = (TextView)v.findViewById(R.id.txtLineBg);
				txtCallPhone.setTag(R.id.tag_1, dlg);
				txtCallPhone.setTag(s);
				txtCallPhone.setText(s);
				lineMain.addView(v);
			}
			if(txtLineBg!=null){
				txtLineBg.setVisibility(View.GONE);
			}
			dlg.show();
		}else{
			DisplayUtil.showMsg(handler, mContext, "该商家没有电话");
		}
	}
	
	/**
	 * 催餐留言
	 * @param data
	 */
	private void cuicanMsgMet(final QueryOrdersTable data){
		// Opens a message dialog prefilled with the order's quick content. OK posts the trimmed
		// text with the order number to the hurriedMeal endpoint. On success a Confirm5 notice
		// shows for 3000 ms and the dialog closes; on failure the dialog stays open so the user
		// can send again.
		final Dialog dlg = new Dialog(mContext, R.style.my_dialog);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(R.layout.pop_cuican_msg);
		Window win = dlg.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setAttributes(lp);
		dlg.show();
		final EditText editMsg = (EditText)dlg.findViewById(R.id.editMsg);
		editMsg.setText(data.getQuick_content());
		Button btnOk = (Button) dlg.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String txtContent = editMsg.getText().toString().trim();
				// Whitespace-only input is rejected because the text is trimmed first.
				if (txtContent.length() < 1) {
					DisplayUtil.showMsg(handler, mContext, "请填写催单信息");
					return;
				}
				ProgressDialogShow.showLoadDialog(mContext, false, "请稍等...");
				new Thread(new Runnable() {
					public void run() {
						try {
							String parmaStr = "access_token="+ MyShared.getAccessToken(mContext);
							parmaStr += "&orderno=" + data.getOrderno();
							// The content goes through DisplayUtil.chgParamsValue before being
							// joined into the query string; the order number is added as is.
							parmaStr += "&content="+ DisplayUtil.chgParamsValue(txtContent);
							ObjTable objTable = new ObjService().getReturnMessage("tk_api.php?m=order&a=hurriedMeal", parmaStr,mContext);
							if (objTable.isSuccess()) {
								handler.post(new Runnable() {
									public void run() {
										new Confirm5(mContext, handler).show(3000, "催餐留言成功",R.drawable.icon_order_submit_sucess);
										dlg.dismiss();
									}
								});
							} else {
								if (objTable.getMessage() != null) {
									ToastShow.ToastShowMesage(mContext,objTable.getMessage(), handler);
								}
							}
						} catch (Exception e) {
							System.out.println(e.getMessage()+"");
						} finally {
							// The progress dialog closes whether the request succeeded, failed or
							// threw.
							ProgressDialogShow.dismissDialog();
						}
					}
				}).start();
			}

		});
	}

	private void txtOederJDClick(View v) {
		QueryOrdersTable data = ((VHolderToDay) v.getTag()).data;

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", data);
		Intent intent = new Intent(mContext, OrderTrackingsActivity.class);
		intent.putExtras(bundle);
		// Started for a result; onActivityResult reloads the selected list when the tracking
		// screen returns its code.
		startActivityForResult(intent, FinalReturn.OrderTrackingsActivityReturn);

	}
	
	private void txtOrderStatusClick(View v) {
		QueryOrdersTable data = ((VHolderToDay) v.getTag()).data;
		// Branches on the same status strings the adapters used to label this button, so each
		// label leads to its matching action.
		String status = data.getOrderStatus();

		if ("6".equals(status)) { // 去付款
			// Builds the payment request from the order and the logged-in user's balance;
			// MyGlobal.loginTable must be filled in before this runs. setData stores the table
			// inside itself.
			CheckoutTable objTable = new CheckoutTable();
			objTable.setTotle_fee(data.getTotleFee());
			objTable.setAccount_money(MyGlobal.loginTable.getData().getMoney());
			objTable.setOrderno(data.getOrderno());
			objTable.setTrade_id(data.getTradeId());
			objTable.setTrade_content("示例外卖在线支付");
			objTable.setData(objTable);
			objTable.setCallback(data.getCallback());

			Intent intent = new Intent(mContext, CheckoutPayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", objTable);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if ("5".equals(status)) { // 打电话
			// For status 5 the button's text is the first phone number set by the adapter, so that
			// text is dialled.
			DisplayUtil.openCall(mContext, ((TextView)v).getText().toString());
		} else if ("2".equals(status) || "3".equals(status)|| "4".equals(status)) { // 2 餐厅已确认，3 配送中，4 已送达
			// If receipt is unconfirmed, the user confirms it. Otherwise comment type "0" opens
			// the review screen and "1" or "2" opens the existing review; any other value does
			// nothing.
			if ("0".equals(data.getReceived())) { // 确认收货
				confirmGoodMet(data.getOrderno());
			} else { // 点评
				if ("0".equals(data.getCommentType())) { // 去点评
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					Intent intent = new Intent(mContext, OrderRemarkActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, FinalReturn.OrderRemarkActivityReturn);
				} else if ("1".equals(data.getCommentType())|| "2".equals(data.getCommentType())) { // 查看点评
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					Intent intent = new Intent(mContext,OrderRemarkSeeActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, FinalReturn.OrderRemarkSeeActivityReturn);
				}
			}
		}
	}
	
	/**
	 * 确认收货
	 * @param orderno 订单号
	 */
	private void confirmGoodMet(final String orderno){
		// Asks for confirmation first. Only the OK button sends the confirmGood request from a
		// worker thread. On success a toast is shown and the selected list reloads with the
		// blocking dialog.
		Confirm3 confirm3 = new Confirm3(mContext);
		confirm3.setContent("确认收货吗?");
		confirm3.setOkText("收货");
		confirm3.setCancelText("取消");
		confirm3.show();
		confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
			public void btnOkClickMet() {
				ProgressDialogShow.showLoadDialog(mContext, false, "收货中...");
				new Thread(new Runnable() {
					public void run() {
						try {
							String parmaStr = "access_token="+ MyShared.getAccessToken(mContext);
							parmaStr += "&orderno=" + orderno;

							ObjTable objTable = new ObjService().getReturnMessage("tk_api.php?m=order&a=confirmGood", parmaStr,mContext);
							if (objTable.isSuccess()) {
								handler.post(new Runnable() {
									public void run() {
										ToastShow.ToastShowMesage(mContext,"收货成功", handler);
										// Reloads whichever list is selected, which is the visible
										// list holding the tapped row.
										getOrderData(true,isSelLeft);
									}
								});
							} else {
								if (objTable.getMessage() != null) {
									ToastShow.ToastShowMesage(mContext,objTable.getMessage(), handler);
								}
							}
						} catch (Exception e) {
							System.out.println(e.getMessage()+"");
						} finally {
							ProgressDialogShow.dismissDialog();
						}
					}
				}).start();
			}
		});
	}

	/*
	 * 列表数据填充
	 */
	private class AdapterToDay extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts 0 rows when there is no table, the request failed or the data list is null,
			// so getView is only asked for positions that exist.
			return (ordersToDayTable == null || !ordersToDayTable.isSuccess() || ordersToDayTable.getData()== null) ? 0 : ordersToDayTable.getData().size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null; the click handlers read the order from the row's holder tag instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			// The id equals the position, so real rows never have the -1 id that the click
			// listener skips.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// The holder and its listeners are set up once per new row view; recycled views reuse
			// both, and the tags are rebound below.
			VHolderToDay mHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_item, null);
				mHolder = new VHolderToDay();
				mHolder.txtRsName = (TextView) convertView.findViewById(R.id.txtRsName);
				mHolder.txtOrderTime = (TextView) convertView.findViewById(R.id.txtOrderTime);
				mHolder.txtTotleFee = (TextView) convertView.findViewById(R.id.txtTotleFee);
				mHolder.txtOrderStatus = (TextView) convertView.findViewById(R.id.txtOrderStatus);
				mHolder.txtOrderStatusTip = (TextView) convertView.findViewById(R.id.txtOrderStatusTip);
				mHolder.txtOederJD = (TextView) convertView.findViewById(R.id.txtOederJD);
				mHolder.txtOederCC = (TextView) convertView.findViewById(R.id.txtOederCC);
				mHolder.lineDDorCD = (LinearLayout) convertView.findViewById(R.id.lineDDorCD);
				mHolder.txtDescInfo = (TextView) convertView.findViewById(R.id.txtDescInfo);

				mHolder.txtOrderStatus.setOnClickListener(OrderActivity.this);
				mHolder.txtOederJD.setOnClickListener(OrderActivity.this);
				mHolder.txtOederCC.setOnClickListener(OrderActivity.this);

				convertView.setTag(mHolder);
			} else {
				mHolder = (VHolderToDay) convertView.getTag();
			}

			mHolder.data = ordersToDayTable.getData().get(position);
			// Tags are reset on every bind because a recycled row may now show a different order.
			mHolder.txtOederJD.setTag(mHolder);
			mHolder.txtOederCC.setTag(mHolder);
			mHolder.txtOrderStatus.setTag(mHolder);

			// Visibility is reset on each bind, and each status branch then shows only what it
			// needs; without the reset, recycled rows would keep the previous order's buttons.
			mHolder.lineDDorCD.setVisibility(View.VISIBLE);
			mHolder.txtOrderStatus.setVisibility(View.GONE);
			mHolder.txtDescInfo.setVisibility(View.GONE);

			String oStatus = mHolder.data.getOrderStatus();
			mHolder.txtOrderStatusTip.setTextColor(txtColorGreen);
			mHolder.txtOrderStatusTip.setVisibility(View.VISIBLE);
			
			// A quick-able value of "0" greys out and disables that button; any other value
			// enables it with white text.
			if("0".equals(mHolder.data.getQuickAble())){
				mHolder.txtOederCC.setTextColor(Color.parseColor("#BDBDBD"));
				mHolder.txtOederCC.setBackgroundResource(R.drawable.order_item_grey_right_no_style);
				mHolder.txtOederCC.setEnabled(false);
			}else{
				mHolder.txtOederCC.setTextColor(Color.parseColor("#FFFFFF"));
				mHolder.txtOederCC.setEnabled(true);
				mHolder.txtOederCC.setBackgroundResource(R.drawable.order_item_grey_right_style);
			}

			// Status "0" or "1" shows only the tip; "2" to "4" add a receipt or review button; "5"
			// adds the description and first phone; "6" hides the tip and button row and shows a
			// pay button; "7" sets the tip only.
			if ("0".equals(oStatus) || "1".equals(oStatus)) {
				mHolder.txtOrderStatusTip.setText("等待餐厅确认");
			} else if ("2".equals(oStatus) || "3".equals(oStatus) || "4".equals(oStatus)) {
				String ts = "";
				if ("2".equals(oStatus)) {
					ts = "餐厅已确认";
				}else if ("3".equals(oStatus)) {
					ts = "配送中";
				}else if ("4".equals(oStatus)) {
					ts = "已送达";
				}
				mHolder.txtOrderStatusTip.setText(ts);
				mHolder.txtOrderStatus.setVisibility(View.VISIBLE);
				String received = mHolder.data.getReceived(); // 0:未收货
				if ("0".equals(received)) {
					mHolder.txtOrderStatus.setText("确认收货");
					setGreenOrRedBg(true,mHolder.txtOrderStatus);
				} else {
					// Once receipt is confirmed, the tip is relabelled as received, replacing the
					// label set for 2, 3 or 4.
					mHolder.txtOrderStatusTip.setText("已收货");
					String commentType = mHolder.data.getCommentType(); // 0:未点评
					if ("0".equals(commentType)) {
						mHolder.txtOrderStatus.setText("去点评");
						setGreenOrRedBg(true,mHolder.txtOrderStatus);
					} else {
						mHolder.txtOrderStatus.setText("查看点评");
						setGreenOrRedBg(false,mHolder.txtOrderStatus);
					}

				}
			} else if ("5".equals(oStatus)) { // 无效订单
				mHolder.txtOrderStatusTip.setText("无效订单");
				mHolder.txtDescInfo.setVisibility(View.VISIBLE);
				mHolder.txtDescInfo.setText(mHolder.data.getDesc_info());
				mHolder.txtOrderStatusTip.setTextColor(txtColorGrey);
				// The first phone number becomes the button text, and the status-5 click dials
				// that text.
				if(mHolder.data.getRsPhone()!=null && mHolder.data.getRsPhone().length>=1){
					mHolder.txtOrderStatus.setText(mHolder.data.getRsPhone()[0]);
					mHolder.txtOrderStatus.setVisibility(View.VISIBLE);
					setGreenOrRedBg(true,mHolder.txtOrderStatus);
				}
			} else if ("6".equals(oStatus)) { // 待支付
				mHolder.txtOrderStatusTip.setVisibility(View.INVISIBLE);
				mHolder.txtOrderStatus.setText("等待支付");
				setGreenOrRedBg(false,mHolder.txtOrderStatus);
				mHolder.txtOrderStatus.setVisibility(View.VISIBLE);
				mHolder.lineDDorCD.setVisibility(View.GONE);
			} else if ("7".equals(oStatus)) { // 支付失败
				mHolder.txtOrderStatusTip.setText("支付失败");
			}

			mHolder.txtRsName.setText(mHolder.data.getRsName());
			mHolder.txtOrderTime.setText("下单时间: " + mHolder.data.getOrderTime());
			mHolder.txtTotleFee.setText("￥" + mHolder.data.getTotleFee());

			return convertView;
		}
	}

	/*
	 * 列表数据填充
	 */
	private class AdapterBefore extends BaseAdapter {

		@Override
		public int getCount() {
			return (ordersBeforeTable == null || !ordersBeforeTable.isSuccess() || ordersBeforeTable.getData()== null) ? 0 : ordersBeforeTable.getData().size();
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Reuses VHolderToDay but fills only the logo, text fields and status button; the
			// other holder fields stay null, so only the status button gets the click listener.
			VHolderToDay mHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_item2, null);
				mHolder = new VHolderToDay();
				mHolder.imgPho = (ImageView) convertView.findViewById(R.id.imgPho);
				mHolder.txtRsName = (TextView) convertView.findViewById(R.id.txtRsName);
				mHolder.txtOrderTime = (TextView) convertView.findViewById(R.id.txtOrderTime);
				mHolder.txtTotleFee = (TextView) convertView.findViewById(R.id.txtTotleFee);
				mHolder.txtOrderStatus = (TextView) convertView.findViewById(R.id.txtOrderStatus);
				mHolder.txtOrderStatusTip = (TextView) convertView.findViewById(R.id.txtOrderStatusTip);
				mHolder.txtOrderStatus.setOnClickListener(OrderActivity.this);

				convertView.setTag(mHolder);
			} else {
				mHolder = (VHolderToDay) convertView.getTag();
			}

			mHolder.data = ordersBeforeTable.getData().get(position);
			
			/**
			 * 异步获取图片
			 */
			String imgUrl = mHolder.data.getLogo();
			// The placeholder and the URL tag are set before the async load, so a recycled row
			// does not keep showing the previous order's logo.
			mHolder.imgPho.setImageResource(R.drawable.pic_123shop);
			mHolder.imgPho.setTag(imgUrl);
			imgLoader.setImg(mHolder.imgPho, imgUrl, imgLoader,getActivity());

			mHolder.txtOrderStatus.setTag(mHolder);
			mHolder.txtOrderStatus.setVisibility(View.GONE);

			String oStatus = mHolder.data.getOrderStatus();
			mHolder.txtOrderStatusTip.setTextColor(txtColorGreen);
			mHolder.txtOrderStatusTip.setVisibility(View.VISIBLE);

			if ("0".equals(oStatus) || "1".equals(oStatus)) {
				mHolder.txtOrderStatusTip.setText("等待餐厅确认");
			} else if ("2".equals(oStatus) || "3".equals(oStatus) || "4".equals(oStatus)) {
				String ts = "";
				if ("2".equals(oStatus)) {
					ts = "餐厅已确认";
				}else if ("3".equals(oStatus)) {
					ts = "配送中";
				}else if ("4".equals(oStatus)) {
					ts = "已送达";
				}
				mHolder.txtOrderStatusTip.setText(ts);
				mHolder.txtOrderStatus.setVisibility(View.VISIBLE);
				String received = mHolder.data.getReceived(); // 0:未收货
				if ("0".equals(received)) {
					mHolder.txtOrderStatus.setText("确认收货");
					setGreenOrRedBg(true,mHolder.txtOrderStatus);
				} else {
					// In this list a confirmed receipt hides the tip entirely, where the today
					// list relabels it.
					mHolder.txtOrderStatusTip.setVisibility(View.GONE);
					String commentType = mHolder.data.getCommentType(); // 0:未点评
					if ("0".equals(commentType)) {
						mHolder.txtOrderStatus.setText("去点评");
						setGreenOrRedBg(true,mHolder.txtOrderStatus);
					} else {
						mHolder.txtOrderStatus.setText("查看点评");
						setGreenOrRedBg(false,mHolder.txtOrderStatus);
					}

				}
			} else if ("5".equals(oStatus)) { // 无效订单
				mHolder.txtOrderStatusTip.setText("无效订单");
				mHolder.txtOrderStatusTip.setTextColor(txtColorGrey);
				// The phone button is shown as in the today list, but its background is not set
				// here.
				if(mHolder.data.getRsPhone()!=null && mHolder.data.getRsPhone().length>=1){
					mHolder.txtOrderStatus.setText(mHolder.data.getRsPhone()[0]);
					mHolder.txtOrderStatus.setVisibility(View.VISIBLE);
				}
			} else if ("6".equals(oStatus)) { // 待支付
				mHolder.txtOrderStatusTip.setVisibility(View.GONE);
				mHolder.txtOrderStatus.setText("等待支付");
				setGreenOrRedBg(false,mHolder.txtOrderStatus);
				mHolder.txtOrderStatus.setVisibility(View.VISIBLE);
			} else if ("7".equals(oStatus)) { // 支付失败
				mHolder.txtOrderStatusTip.setText("支付失败");
			}

			mHolder.txtRsName.setText(mHolder.data.getRsName());
			// The time is shown without the label prefix the today list adds.
			mHolder.txtOrderTime.setText(mHolder.data.getOrderTime());
			mHolder.txtTotleFee.setText("￥" + mHolder.data.getTotleFee());

			return convertView;
		}
	}

	/**
	 * Row holder shared by both adapters; data is the order bound to the row, read by the item and
	 * button click handlers.
	 */
	private class VHolderToDay {
		ImageView imgPho;
		TextView txtRsName;
		TextView txtOrderTime;
		TextView txtTotleFee;
		TextView txtOrderStatus;
		TextView txtOrderStatusTip;
		TextView txtOederJD;
		TextView txtOederCC;
		TextView txtDescInfo;

		LinearLayout lineDDorCD;
		QueryOrdersTable data;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compares the result code, not the request code, with the three FinalReturn values; any
		// of them reloads the selected list with the blocking dialog.
		if (resultCode == FinalReturn.OrderRemarkActivityReturn || resultCode == FinalReturn.OrderRemarkSeeActivityReturn || resultCode == FinalReturn.OrderTrackingsActivityReturn) {
			getOrderData(true,isSelLeft);
		}
	}


	@Override
	public void onDestroy() {
		// Clears the logo loader before the fragment is destroyed; imgLoader is set in
		// onActivityCreated.
		imgLoader.clear();
		System.gc();
		super.onDestroy();
	}

}
