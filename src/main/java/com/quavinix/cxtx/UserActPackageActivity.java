/*
 * Shows the signed-in user's packages from the "getUserActPackage" endpoint in a pull-to-refresh
 * list, page by page. onCreate waits 300 ms, then init wires the list and getData(true) loads page
 * 1 behind a loading dialog. Pulling down calls getData(false), which reloads from page 1, and
 * pulling up calls nextData, which appends the next page. Both run their requests on worker
 * threads that hold obj, so requests run one at a time. All view and dataTable changes are posted
 * to handler, so the list and adapter are only touched on the main thread.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavinix.entity.UserActPackageTable;
import com.quavinix.finals.FinalPullRefresh;
import com.quavinix.lib.MyListView;
import com.quavinix.service.UserActPackageService;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

public class UserActPackageActivity extends Activity implements
		View.OnClickListener {

	Context mContext;
	/**
	 * Lock held by the request threads of getData and nextData.
	 */
	Object obj = new Object();
	MyListView lvData;
	Adapter adapter;
	/**
	 * Latest response table: replaced on refresh, extended by nextData, read directly by Adapter,
	 * cleared in onDestroy.
	 */
	UserActPackageTable dataTable;

	/**
	 * Created with the activity on the main thread, so every runnable posted to it runs there.
	 */
	Handler handler = new Handler();
	/**
	 * 1-based page sent as "current"; reset by getData, raised by nextData and stepped back when a
	 * next page brings nothing or fails.
	 */
	int page = 1;

	/**
	 * Set by the back key and onDestroy. The delayed start checks it, so leaving within the first
	 * 300 ms skips init and the first request.
	 */
	boolean isOut = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_act_package);
		mContext = this;

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isOut) {
					init();
					getData(true);
				}
			}
		}, 300);

	}

	private void init() {
		ImageView imgReturn = (ImageView) findViewById(R.id.imgReturn);
		imgReturn.setOnClickListener(this);

		lvData = (MyListView) findViewById(R.id.lvData);
		lvData.setPullRefreshEnable(true);
		// Load more starts off; a response with a full page of 10 rows turns it on.
		lvData.setPullLoadEnable(false);
		lvData.setMyListViewListener(new MyListView.IMyListViewListener() {

			@Override
			public void onRefresh() {
				getData(false);
			}

			@Override
			public void onLoadMore() {
				nextData();
			}
		}, FinalPullRefresh.UserActPackage);

		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Header and footer rows report id -1, while data rows get their position from
				// getItemId, so only data rows reach the tag cast.
				if (arg3 == -1)
					return;

				ViewHolder mHolder = (ViewHolder) arg1.getTag();

				if ("0".equals(mHolder.data.getStatus())) {
				}
			}
		});
	}

	private void getData(final boolean isInit) {

		// A refresh always restarts at page 1, so the next load more asks for page 2.
		page = 1;
		if (isInit) {
			ProgressDialogShow.showLoadDialog(this, false, "请稍等...");
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					synchronized (obj) {
						if (!isInit) {
							// A pull refresh waits a second first, so the refresh header stays
							// shown at least that long.
							Thread.sleep(1000);
						}
						String parmaStr = "current=" + page;
						parmaStr += "&access_token="
								+ MyShared.getAccessToken(mContext);

						final UserActPackageTable dt = new UserActPackageService()
								.getReturnMessage(
										"tk_api.php?m=actPackage&a=getUserActPackage",
										parmaStr, mContext);
						// The adapter's data is swapped on the main thread, before chgView's notify.
						handler.post(new Runnable() {
							@Override
							public void run() {
								dataTable = dt;
							}
						});
						if (dt.isSuccess()
								&& dt.getData() != null) {

							if (dt.getData().size() == 0)
								ToastShow.ToastShowMesage(mContext, "您暂时没有优惠包",
										handler);

							// A full page of 10 is taken to mean more may follow; e.g. 7 rows
							// hides load more. With exactly 10 rows in all, the next load returns
							// none and nextData steps page back.
							if (dt.getData().size() == 10) {
								setPullLoadEnable(true);
							} else {
								setPullLoadEnable(false);
							}

						} else {
							if (dt.getMessage() != null)
								ToastShow.ToastShowMesage(mContext,
										dt.getMessage(), handler);
						}

						// Posted after the dataTable swap, so the adapter reads the new table when
						// it is created or notified.
						chgView();
					}
				} catch (Exception e) {
					// A thrown exception is only printed; the finally block still runs.
					System.out.println(e.getMessage() + "");
				} finally {

					// The first load closes its dialog; a refresh instead stops the list's refresh
					// header on the main thread.
					if (isInit) {
						ProgressDialogShow.dismissDialog();
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								lvData.stopRefresh();
							}
						});
					}
				}
			}
		}).start();
	}

	private void nextData() {
		// Raised before the thread starts, so after page 1 the request sends current=2.
		page++;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					synchronized (obj) {
						String parmaStr = "current=" + page;
						parmaStr += "&access_token="
								+ MyShared.getAccessToken(mContext);

						final UserActPackageTable dt = new UserActPackageService()
								.getReturnMessage(
										"tk_api.php?m=actPackage&a=getUserActPackage",
										parmaStr, mContext);

						// Only a successful, non-empty page is appended; anything else undoes the
						// increment, so a later load more asks for the same page again.
						if (dt.isSuccess() && dt.getData() != null
								&& dt.getData().size() > 0) {

							if (dt.getData().size() == 10) {
								setPullLoadEnable(true);
							} else {
								setPullLoadEnable(false);
							}

							handler.post(new Runnable() {
								@Override
								public void run() {
									// The append runs on the main thread into the list the adapter
									// reads; it is skipped once onDestroy has cleared dataTable.
									if (dataTable != null)
										dataTable.getData().addAll(dt.getData());
								}
							});
						} else {
							// A successful but empty page shows no message; only a failure with a
							// message is shown.
							if (!dt.isSuccess() && dt.getMessage() != null) {
								ToastShow.ToastShowMesage(mContext,
										dt.getMessage(), handler);
							}
							page--;
						}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
					ToastShow.ToastShowMesage(mContext, e.getMessage() + "", handler);
					page--;
				} finally {
					// Runs after success or failure: the footer stops and the adapter is notified,
					// so the list redraws whatever dataTable holds.
					handler.post(new Runnable() {
						@Override
						public void run() {
							lvData.stopLoadMore();
						}
					});

					chgView();
				}
			}
		}).start();
	}

	/**
	 * 设置是否显示正在加载更多 控件
	 * 
	 * @param isOk
	 */
	private void setPullLoadEnable(final boolean isOk) {
		// Called from worker threads, so the list change is posted to the main thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				lvData.setPullLoadEnable(isOk);
			}
		});
	}

	/**
	 * 刷新数据
	 */
	private void chgView() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The first call creates and attaches the adapter; later calls only notify, since
				// the adapter reads dataTable directly.
				if (adapter == null) {
					adapter = new Adapter();
					lvData.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Cached row views plus the row's item, stored as the row view's tag so the item click can
	 * read the tapped item.
	 */
	private class ViewHolder {
		TextView txtName;
		TextView txtSendName;
		TextView txtStartTime;
		TextView txtStatus;

		UserActPackageTable data;
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero when there is no table, the response failed or it has no data, so a failed
			// refresh shows an empty list.
			return (dataTable != null && dataTable.isSuccess() && dataTable
					.getData() != null) ? dataTable.getData().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Positions are never negative, which keeps data rows apart from the -1 id checked in
			// the item click.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.user_act_package_item, null);
				mHolder = new ViewHolder();
				mHolder.txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				mHolder.txtSendName = (TextView) convertView
						.findViewById(R.id.txtSendName);
				mHolder.txtStartTime = (TextView) convertView
						.findViewById(R.id.txtStartTime);
				mHolder.txtStatus = (TextView) convertView
						.findViewById(R.id.txtStatus);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// getCount bounds position, so this reads a row of the current dataTable.
			mHolder.data = dataTable.getData().get(position);

			mHolder.txtName.setText(mHolder.data.getName());
			mHolder.txtSendName.setText(mHolder.data.getSendName());
			
			String dStar = DisplayUtil.dateFormat(mHolder.data.getStartTime(), "yyyy-MM-dd");
			String dEnd = DisplayUtil.dateFormat(mHolder.data.getEndTime(), "yyyy-MM-dd");
			
			String timeStr = "有效时间: " + dStar;
			timeStr += " — " + dEnd;
			
			mHolder.txtStartTime.setText(timeStr);

			String status = "";
			// Status "0" shows as unused in dark grey; any other value, null included, shows as
			// used in light grey.
			if ("0".equals(mHolder.data.getStatus())) {
				status = "未使用";
				mHolder.txtName.setTextColor(Color.parseColor("#5F5F5F"));
				mHolder.txtStatus.setTextColor(Color.parseColor("#5F5F5F"));
			} else {
				status = "已使用";
				mHolder.txtName.setTextColor(Color.parseColor("#B9B9B9"));
				mHolder.txtStatus.setTextColor(Color.parseColor("#B9B9B9"));
			}

			mHolder.txtStatus.setText(status);

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// With dataTable cleared, a pending append from nextData does nothing; isOut stops a
		// delayed start that has not run yet.
		dataTable = null;
		isOut = true;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Set before finish, so a delayed start that is still pending skips init and the request.
		isOut = true;

		finish();
	}

}
