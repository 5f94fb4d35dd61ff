/*
 * Drives the main shop-list screen: on start it opens a shop from a scanned VIEW link or routes a
 * push intent, then after 300 ms runs a setup chain of city code, version check, coordinates, area
 * and finally the list query. The city code and the coordinates both come from AMap location
 * requests, and the isGetCityCode flag tells onLocationChanged and the 12-second timeouts which of
 * the two requests is running. Network calls run on new threads and hand their results back
 * through the shared handler, so every view change happens on the UI thread. The fields page,
 * sortType, modelType and modelId shape every list query, and the sort and filter dialogs change
 * them and reload from page 1. The response is kept in canGuanTable, copied into showList by
 * chgView and drawn by the inner Adapter.
 */
package com.quavinix.cxtx;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.quavinix.entity.AreaClassifies;
import com.quavinix.entity.AreaTable;
import com.quavinix.entity.CanGuanTable;
import com.quavinix.entity.Cats;
import com.quavinix.entity.GetNoFinishOrderTable;
import com.quavinix.entity.ObjTable;
import com.quavinix.finals.FinalAction;
import com.quavinix.finals.FinalPullRefresh;
import com.quavinix.finals.FinalReturn;
import com.quavinix.lib.CustomView;
import com.quavinix.lib.DashedLine;
import com.quavinix.lib.MyListView;
import com.quavinix.lib.MyListView.IMyListViewListener;
import com.quavinix.push.PutService;
import com.quavinix.service.AreaService;
import com.quavinix.service.CanGuanService;
import com.quavinix.service.GetNoFinishOrderService;
import com.quavinix.service.ObjService;
import com.quavinix.service.VersionService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.sys.SystemUtil;
import com.quavinix.util.AsyncImageLoader;
import com.quavinix.util.Confirm3;
import com.quavinix.util.Confirm3.MyBtnCancelClick;
import com.quavinix.util.Confirm4;
import com.quavinix.util.Confirm5;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One OnClickListener serves the fragment's own views and the views inside the dialogs it builds,
 * routing by view id; dialog views carry their Dialog and row data in tags. Views are found
 * through getActivity().findViewById, so the activity's layout must already hold them when
 * initView runs.
 */
public class MainContent extends Fragment implements OnClickListener, AMapLocationListener {
	LinearLayout lineMainContent_tip;
	TextView txtMainContent_tip;
	Button btnMainOk_tip;
	// 餐厅搜索滑动布局
	CustomView lineCTMain;
	private TextView txtAddress;// 地址
	private ImageView imgAddress;// 地址图片
	TextView txtZongHeSort;
	TextView txtKouWeiSort;
	TextView txtCuXiaoSort;

	/**
	 * True while openCTSearch has grown and scrolled the search bar; it blocks a second expansion,
	 * and onResume uses it to undo the change once.
	 */
	private boolean isScroll = false;

	private MyListView lvData;

	private Adapter adapter;
	private AsyncImageLoader imgLoader;
	// 地址管理
	private boolean isGetCityCode;// 用于知晓是用高德获取城市编码，还是获取经纬度
	/**
	 * Reset to null before each request; the timeout runnables treat a value that is still null
	 * after 12 s as a failed fix.
	 */
	private AMapLocation aMapLocation;
	/**
	 * Created anew for each request and set back to null by stopLocation.
	 */
	private LocationManagerProxy mAMapLocManager = null;

	/**
	 * Replaced by each first-page load, and later pages are appended into its list, so it holds
	 * every loaded page; openSearch also reads the category and promotion lists from it. Written
	 * on background threads.
	 */
	private CanGuanTable canGuanTable;// 调用接口返回的数据
	/**
	 * chgView swaps in a fresh list instead of changing this one in place.
	 */
	private List<CanGuanTable> showList = new ArrayList<CanGuanTable>();// 列表显示的数据(只在UI线程更新)
	private AreaTable areaTable;// 调用接口获取的区域范围
	private CanGuanTable currData;// 当前选中的数据
	// 搜索
	private int page = 1;// 页码
	private String sortType = "0";// 0:默认排序 1:评价最好 2:关注数最多 3:销售最高 4:送餐速度最快
	private String modelType = "0";// 0：不筛选 1：按分类搜索分类id 2：只查询关注列表 3：按促销搜索活跃范围id
	private String modelId = "";// 搜索的id

	/**
	 * Created with the fragment on the main thread, so the runnables posted to it touch views on
	 * the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the views are looked up later through the activity, not through
		// this returned view.
		View view = inflater.inflate(R.layout.content_frame_item, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// toShop and pushMet run at once, while view binding and the setup chain wait 300 ms; any
		// exception from either is shown as a toast, appended to "" so a missing message prints as
		// "null".
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		imgLoader = new AsyncImageLoader(getActivity(), 300, 300);
		// 扫码，直接进入店铺
		toShop();
		// 推送消息入口（订单消息和系统消息）
		pushMet();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					initView();
					init();
				} catch (Exception e) {
					ToastShow.ToastShowMesage(mContext, e.getMessage() + "", handler);
				}
			}
		}, 300);
	}

	// 推送消息入口（订单消息和系统消息）
	private void pushMet() {
		// Only an intent whose action is FinalAction.MyAction_Main is handled: module "2011" calls
		// MyGlobal.showOeder, "2012" calls MyGlobal.showMesg, and any other value is ignored.
		Intent intent = getActivity().getIntent();
		if (intent != null && FinalAction.MyAction_Main.equals(intent.getAction())) {
			String module = intent.getStringExtra("module");
			System.out.println("module-----" + module);
			if ("2011".equals(module)) {
				MyGlobal.showOeder();
			} else if ("2012".equals(module)) {
				MyGlobal.showMesg();
			}
		}
	}

	/**
	 * 扫码，直接进入店铺
	 */
	private void toShop() {
		// Runs only for a VIEW launch with a URI, and only when MyShared already holds a non-empty
		// lat/lng value and access token. The shop id is the "shopid" query value, else "rsp",
		// else the text after the last slash of the path; for a path "/s/123" with no query the id
		// is "123".
		Intent launchIntent = getActivity().getIntent();
		String action = launchIntent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = launchIntent.getData();
			if (uri != null && !"".equals(MyShared.getLatLng(getActivity()))
					&& !"".equals(MyShared.getAccessToken(getActivity()))) {
				// 协议中存在的参数
				String rsp = uri.getQueryParameter("shopid");
				if (rsp == null) {
					rsp = uri.getQueryParameter("rsp");
				}
				String pathStr = uri.getPath();
				if (rsp == null && pathStr.indexOf("/") != -1) {
					rsp = pathStr.substring(pathStr.lastIndexOf("/") + 1);
				}
				if (rsp == null) {
					DisplayUtil.showMsg(handler, getActivity(), "扫描未识别，请再次扫描");
				} else {
					Intent intent = new Intent(getActivity(), ShopActivity.class);
					intent.putExtra("rsp", rsp);
					startActivity(intent);
				}

			}
		}
	}

	/**
	 * Binds the header, sort and filter bars and the list; load-more starts off and getCanGuanData
	 * turns it on only after a full page.
	 */
	private void initView() {
		lineMainContent_tip = (LinearLayout) getActivity().findViewById(R.id.lineMainContent_tip);
		txtMainContent_tip = (TextView) getActivity().findViewById(R.id.txtMainContent_tip);
		btnMainOk_tip = (Button) getActivity().findViewById(R.id.btnMainOk_tip);

		ImageView imgSaoMiao = (ImageView) getActivity().findViewById(R.id.imgSaoMiao);
		imgSaoMiao.setOnClickListener(this);
		// 餐厅搜索
		lineCTMain = (CustomView) getActivity().findViewById(R.id.lineCTMain);
		txtAddress = (TextView) getActivity().findViewById(R.id.txtAddress);
		imgAddress = (ImageView) getActivity().findViewById(R.id.imgAddress);
		txtZongHeSort = (TextView) getActivity().findViewById(R.id.txtZongHeSort);
		txtKouWeiSort = (TextView) getActivity().findViewById(R.id.txtKouWeiSort);
		txtCuXiaoSort = (TextView) getActivity().findViewById(R.id.txtCuXiaoSort);
		RelativeLayout rlZongHeSort = (RelativeLayout) getActivity().findViewById(R.id.rlZongHeSort);
		rlZongHeSort.setOnClickListener(this);
		RelativeLayout rlKouWeiSort = (RelativeLayout) getActivity().findViewById(R.id.rlKouWeiSort);
		rlKouWeiSort.setOnClickListener(this);
		RelativeLayout rlCuXiaoSort = (RelativeLayout) getActivity().findViewById(R.id.rlCuXiaoSort);
		rlCuXiaoSort.setOnClickListener(this);
		RelativeLayout rlMeFocus = (RelativeLayout) getActivity().findViewById(R.id.rlMeFocus);
		rlMeFocus.setOnClickListener(this);
		ImageView imgCTSearch = (ImageView) getActivity().findViewById(R.id.imgCTSearch);
		imgCTSearch.setOnClickListener(this);
		ImageView imgShowLeft = (ImageView) getActivity().findViewById(R.id.imgShowLeft);
		imgShowLeft.setOnClickListener(this);
		RelativeLayout rlSelAddress = (RelativeLayout) getActivity().findViewById(R.id.rlSelAddress);
		rlSelAddress.setOnClickListener(this);

		lvData = (MyListView) getActivity().findViewById(R.id.lvData);
		lvData.setPullRefreshEnable(true);
		lvData.setPullLoadEnable(false);
		// Pull-down calls getCanGuanData(false), which skips the progress dialog, waits 1 s and
		// then stops the refresh; load-more calls nextCanGuanData.
		lvData.setMyListViewListener(new IMyListViewListener() {

			@Override
			public void onRefresh() {
				getCanGuanData(false);
			}

			@Override
			public void onLoadMore() {
				nextCanGuanData();
			}
		}, FinalPullRefresh.MainContent);
		lvData.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter.getItemId returns the position, so id -1 only comes from rows the list
				// adds outside the adapter, such as header or footer views; the row's data is read
				// from its ViewHolder tag.
				if (id != -1) {
					Intent intent = new Intent(getActivity(), ShopActivity.class);
					intent.putExtra("rsp", ((ViewHolder) view.getTag()).data.getRsp());
					startActivity(intent);
				}
			}
		});
		lvData.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (id != -1) {
					if (!MyGlobal.isLogin()) {
						DisplayUtil.showMsg(handler, getActivity(), "登录后才能执行关注");
					} else {
						// The chosen row is kept in currData because opFocusRes and the background
						// thread in opFocusResMet both read it after this handler returns.
						currData = ((ViewHolder) view.getTag()).data;
						opFocusRes();
					}
				}
				return true;
			}
		});
	}

	/**
	 * 执行关注逻辑
	 */
	private void opFocusRes() {
		// An is_focus of "0" means not followed; confirming sends "1" in that case and "0" for any
		// other value, so the request sets the opposite of the current state.
		final String isFocus = currData.getIs_focus();
		String tipStr = "确定取消关注?";
		if ("0".equals(isFocus)) {
			tipStr = "确定关注?";
		}
		Confirm3 confirm3 = new Confirm3(getActivity());
		confirm3.setContent(tipStr);
		confirm3.setOkText("确定");
		confirm3.setCancelText("取消");
		confirm3.show();
		confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {

			@Override
			public void btnOkClickMet() {
				opFocusResMet("0".equals(isFocus) ? "1" : "0");
			}
		});
	}

	/**
	 * isFocus is the state to set. On success the change is applied to currData in place, reported
	 * to MyGlobal.myFocuesUpd, and the list is reloaded only when modelType is "2" (followed shops
	 * only), since there an unfollowed shop must leave the list. The progress dialog is closed in
	 * finally whatever the outcome.
	 */
	private void opFocusResMet(final String isFocus) {
		String progressTip = "0".equals(isFocus) ? "取消中..." : "关注中...";
		ProgressDialogShow.showLoadDialog(getActivity(), false, progressTip);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String parmaStr = "access_token=" + MyShared.getAccessToken(getActivity());
					parmaStr += "&isFocus=" + isFocus;
					parmaStr += "&rsp=" + DisplayUtil.chgParamsValue(currData.getRsp());

					ObjService service = new ObjService();
					ObjTable objTable = service.getReturnMessage("tk_api.php?m=restaurant&a=opFocusRes", parmaStr,
							getActivity());
					if (objTable.isSuccess()) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								String tipStr = "取消成功";
								if ("1".equals(isFocus)) {
									tipStr = "关注成功";
								}
								currData.setIs_focus(isFocus);
								DisplayUtil.showMsg(handler, getActivity(), tipStr);
								MyGlobal.myFocuesUpd("1".equals(isFocus));
								if ("2".equals(modelType)) {
									getCanGuanData(true);// 重新刷新我的关注
								}
							}
						});
					} else {
						if (objTable.getMessage() != null) {
							ToastShow.ToastShowMesage(getActivity(), objTable.getMessage(), handler);
						}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
				} finally {
					ProgressDialogShow.dismissDialog();
				}
			}
		}).start();
	}

	/*******************************************************
	 * 加载数据
	 *******************************************************
	 */
	/**
	 * 初始化经纬度信息
	 */
	private void init() {
		// With a stored city code the chain goes straight to getCityDomain. Without one it asks
		// AMap for a fix every 3000 ms or 10 m in city-code mode; if no fix arrived after 12 s the
		// city list opens with request code 1, and location stops and the dialog closes either
		// way, as long as the mode is still city code.
		String cityCode = MyShared.getData(getActivity(), "cityCode");
		if ("".equals(cityCode)) {
			isGetCityCode = true;
			ProgressDialogShow.showLoadDialog(getActivity(), false, "城市定位中...");
			mAMapLocManager = LocationManagerProxy.getInstance(getActivity());
			aMapLocation = null;
			mAMapLocManager.requestLocationUpdates("lbs", 3000, 10, this);
			// 如果12秒后还没有定位成功就停止定位，切换到选择城市界面
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isGetCityCode) {// 是否是定位城市编码 ，如果定位了经纬度，一切重新开始
						if (aMapLocation == null) {
							Intent intent = new Intent(getActivity(), CityListActivity.class);
							startActivityForResult(intent, 1);
						}
						stopLocation();
						ProgressDialogShow.dismissDialog();
					}
				}
			}, 12000);
		} else {
			getCityDomain();// 如果已经有了城市编码那就可以直接去拿当前接口的api地址
		}
	}

	/**
	 * 获取经纬度字符串
	 */
	private void getLatLng() {
		// Resolves position in three steps: a stored "latlng" means the area is already known and
		// the list loads at once; a stored "lat" goes to getArea to resolve the area; otherwise a
		// coordinate-mode location request starts, and a 12-second timeout without a fix shows a
		// non-cancelable retry dialog that calls this method again.
		String latlng = MyShared.getData(getActivity(), "latlng");
		String latlngStr = MyShared.getData(getActivity(), "latlngStr");
		if (!"".equals(latlng)) {
			lineMainContent_tip.setVisibility(View.GONE);
			txtAddress.setText(latlngStr);
			imgAddress.setVisibility(View.VISIBLE);
			getCanGuanData(true);
		} else {
			String lat = MyShared.getData(getActivity(), "lat");
			if ("".equals(lat)) {
				isGetCityCode = false;
				ProgressDialogShow.showLoadDialog(getActivity(), false, "坐标定位中...");
				mAMapLocManager = LocationManagerProxy.getInstance(getActivity());
				aMapLocation = null;
				mAMapLocManager.requestLocationUpdates("lbs", 3000, 10, this);
				// 如果12秒后还没有定位成功就停止定位，提示重试
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!isGetCityCode) {
							if (aMapLocation == null) {
								final Confirm4 confirm4 = new Confirm4(getActivity());
								confirm4.setContent("附近区域获取失败");
								confirm4.setOkText("点击重试");
								confirm4.setCancelable(false);
								confirm4.show();
								confirm4.setBtnOkClick(new Confirm4.MyBtnOkClick() {

									@Override
									public void btnOkClickMet() {
										getLatLng();
									}
								});
							}
							stopLocation();
							ProgressDialogShow.dismissDialog();
						}
					}
				}, 12000);
			} else {
				getArea();
			}
		}
	}

	/**
	 * 获取地址
	 */
	private void getArea() {
		// Sends the stored lat, lng and token to the area API on a new thread; the progress dialog
		// closes in finally for every outcome.
		ProgressDialogShow.showLoadDialog(getActivity(), false, "请稍等...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String parmaStr = "lat=" + MyShared.getData(getActivity(), "lat");
					parmaStr += "&lng=" + MyShared.getData(getActivity(), "lng");
					parmaStr += "&access_token=" + MyShared.getAccessToken(getActivity());

					AreaService service = new AreaService();
					areaTable = service.getReturnMessage("tk_api.php?m=area&a=getArea", parmaStr, getActivity());
					// On a found area, "latlng" and "latlngStr" are stored so the next getLatLng
					// takes its first branch and later queries send this latlng.
					if (areaTable.isSuccess() && areaTable.getData() != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								lineMainContent_tip.setVisibility(View.GONE);
								txtAddress.setText(areaTable.getData().getArea());

								// 设置经纬度字符串
								MyShared.setData(getActivity(), "latlng", areaTable.getData().getLatlng());
								MyShared.setData(getActivity(), "latlngStr", areaTable.getData().getArea());
								imgAddress.setVisibility(View.VISIBLE);
								getCanGuanData(true);
							}
						});
					} else if (areaTable.isSuccess() && areaTable.getData() == null) {
						showAreaErr(false);
					} else if (areaTable.getMessage() != null && !"".equals(areaTable.getMessage())) {
						showAreaErr(true);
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
	 * 显示地址错误提示
	 * 
	 * @param isError
	 *            true是显示的网络错误，false是显示的获取后的区域没有包含当前地址
	 */
	private void showAreaErr(final boolean isError) {
		// The single tip bar and button are reused, and each call replaces the button's listener,
		// so the button runs whichever action was set last.
		handler.post(new Runnable() {

			@Override
			public void run() {
				lineMainContent_tip.setVisibility(View.VISIBLE);
				if (isError) {
					txtMainContent_tip.setText(areaTable.getMessage());
					btnMainOk_tip.setText("点击重试");
					btnMainOk_tip.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							getArea();
						}
					});
				} else {
					txtMainContent_tip.setText("当前区域未覆盖，努力覆盖中");
					btnMainOk_tip.setText("切换区域");
					btnMainOk_tip.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							openArea();
						}
					});
				}
			}
		});
	}

	/**
	 * 获取餐馆数据
	 * 
	 * @param isInit
	 *            true:第一次加载 ，false:刷新
	 */
	private void getCanGuanData(final boolean isInit) {
		// Reloads from page 1 and replaces canGuanTable. The query is "info=" plus a JSON object,
		// e.g.
		// {"latlng":"…","getSelCon":"1","modelType":"0","modelId":"","sortType":"0","current":1},
		// followed by "&access_token=…". chgView runs after a failed response too, which empties
		// the list.
		page = 1;
		if (isInit) {
			ProgressDialogShow.showLoadDialog(getActivity(), false, "请稍等...");
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// On pull-to-refresh the thread first sleeps 1 s, and the refresh header is
					// stopped in finally.
					if (!isInit) {// 下拉刷新时稍作等待
						Thread.sleep(1000);
					}
					String parmaStr = "info=";
					JSONObject param = new JSONObject();
					// 设置参数
					param.put("latlng", MyShared.getData(getActivity(), "latlng"));
					param.put("getSelCon", "1");
					param.put("modelType", modelType);
					param.put("modelId", modelId);
					param.put("sortType", sortType);
					param.put("current", page);

					parmaStr += param.toString();
					parmaStr += "&access_token=" + MyShared.getAccessToken(getActivity());

					CanGuanService service = new CanGuanService();
					canGuanTable = service.getReturnMessage("tk_api.php?m=restaurant&a=queryRestaurantDataByArea",
							parmaStr, getActivity());
					if (canGuanTable.isSuccess()) {
						// 获取未完结的订单
						getNoFinishOrder();
						// A page of exactly 10 entries turns load-more on; 7 entries, for example,
						// means no further page and turns it off.
						if (canGuanTable.getData().getResList().size() == 10) {
							setPullLoadEnable(true);
						} else {
							setPullLoadEnable(false);
						}
					} else if (!canGuanTable.isSuccess() && canGuanTable.getMessage() != null) {
						setPullLoadEnable(false);
						ToastShow.ToastShowMesage(getActivity(), canGuanTable.getMessage(), handler);
					}
					chgView();
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
				} finally {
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

	/**
	 * 获取未完结订单
	 */
	private void getNoFinishOrder() {
		// Fetches the user's open orders and attaches each to every loaded entry with the same
		// rsp, checking each order against each entry. It runs after both first and appended
		// pages, so all loaded entries are matched; any exception is only printed, so the list
		// still shows without orders.
		try {
			String parmaStr = "access_token=" + MyShared.getAccessToken(getActivity());
			GetNoFinishOrderService service = new GetNoFinishOrderService();
			GetNoFinishOrderTable obj = service.getReturnMessage("tk_api.php?m=order&a=getNoFinishOrder", parmaStr,
					getActivity());
			if (obj.isSuccess() && obj.getData() != null && canGuanTable.getData() != null
					&& canGuanTable.getData().getResList() != null) {
				for (GetNoFinishOrderTable data : obj.getData()) {
					for (CanGuanTable dataMain : canGuanTable.getData().getResList()) {
						if (data.getRsp().equals(dataMain.getRsp())) {
							dataMain.setNoFinishOrder(data);
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage() + "");
		}
	}

	/**
	 * 加载更多餐馆数据
	 */
	private void nextCanGuanData() {
		// Raises page before the request and sends the same query with current set to the new
		// page. On failure page drops back, so a failed page 2 returns page to 1 and the next pull
		// asks for 2 again; load-more is stopped and chgView runs in finally.
		page += 1;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String parmaStr = "info=";
					JSONObject param = new JSONObject();
					// 设置参数
					param.put("latlng", MyShared.getData(getActivity(), "latlng"));
					param.put("getSelCon", "1");
					param.put("modelType", modelType);
					param.put("modelId", modelId);
					param.put("sortType", sortType);
					param.put("current", page);

					parmaStr += param.toString();
					parmaStr += "&access_token=" + MyShared.getAccessToken(getActivity());

					CanGuanService service = new CanGuanService();
					CanGuanTable data = service.getReturnMessage("tk_api.php?m=restaurant&a=queryRestaurantDataByArea",
							parmaStr, getActivity());
					if (data.isSuccess() && data.getData().getResList() != null) {
						if (data.getData().getResList().size() == 10) {
							setPullLoadEnable(true);
						} else {
							setPullLoadEnable(false);
						}
						// New entries are appended to the first-page list, which relies on
						// getCanGuanData having stored a successful canGuanTable; load-more is
						// only turned on after such a response.
						canGuanTable.getData().getResList().addAll(data.getData().getResList());

						// 获取未完结的订单
						getNoFinishOrder();
					} else {
						if (!data.isSuccess() && data.getMessage() != null) {
							ToastShow.ToastShowMesage(getActivity(), data.getMessage(), handler);
						}
						page -= 1;
					}
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
				} finally {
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
	 * Called from background threads, so the change to the list is posted to the UI thread.
	 */
	private void setPullLoadEnable(final boolean isOk) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				lvData.setPullLoadEnable(isOk);
			}
		});

	}

	/**
	 * 开启区域选择界面
	 */
	private void openArea() {
		// The result comes back through onActivityResult under request code ChgAreaActivityReturn.
		Intent intent = new Intent(getActivity(), ChgAreaActivity.class);
		startActivityForResult(intent, FinalReturn.ChgAreaActivityReturn);
		getActivity().overridePendingTransition(R.anim.in_from_up_star, R.anim.in_from_up_end);
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// 停止定位
		if (mAMapLocManager != null) {
			// Removes this listener and destroys the proxy; the field is then nulled, so a later
			// call skips this block and the next request builds a new proxy.
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}

	/** ViewHolder */
	private class ViewHolder {
		/**
		 * Set on every bind because recycled rows reuse the holder; row clicks, long-presses and
		 * the order buttons read the entry from here through the view tag.
		 */
		CanGuanTable data;
		TextView txtTitle;
		ImageView imgPho;
		RatingBar rbKwStar;
		TextView txtFocus;
		TextView txtContent;

		TextView txtStatus;// 营业状态
		ImageView imgYuYue;// 预约图片
		DashedLine dashedLine;// 虚线
		LinearLayout lineCuiDan;// 催单布局
		TextView txtDDXX;
		TextView txtCuiDan;
	}

	/**
	 * getItem returns null; click handlers instead read the entry from the ViewHolder stored as
	 * the row's tag. getCount follows whichever list chgView last assigned to showList.
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showList.size();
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
			ViewHolder mHolder = null;
			if (convertView == null) {
				// Views are looked up once per new row; txtDDXX and txtCuiDan get the holder as
				// tag so onClick can find the row's entry.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.content_frame_item2, null);
				mHolder = new ViewHolder();
				mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				mHolder.imgPho = (ImageView) convertView.findViewById(R.id.imgPho);
				mHolder.rbKwStar = (RatingBar) convertView.findViewById(R.id.rbKwStar);
				mHolder.txtFocus = (TextView) convertView.findViewById(R.id.txtFocus);
				mHolder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
				mHolder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
				mHolder.imgYuYue = (ImageView) convertView.findViewById(R.id.imgYuYue);

				mHolder.dashedLine = (DashedLine) convertView.findViewById(R.id.dashedLine);
				mHolder.lineCuiDan = (LinearLayout) convertView.findViewById(R.id.lineCuiDan);
				mHolder.txtDDXX = (TextView) convertView.findViewById(R.id.txtDDXX);
				mHolder.txtCuiDan = (TextView) convertView.findViewById(R.id.txtCuiDan);
				mHolder.txtDDXX.setOnClickListener(MainContent.this);
				mHolder.txtCuiDan.setOnClickListener(MainContent.this);
				mHolder.txtDDXX.setTag(mHolder);
				mHolder.txtCuiDan.setTag(mHolder);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.data = showList.get(position);

			// The order strip shows only when getNoFinishOrder attached an open order to this
			// entry; cuicanMet and showDetail depend on that.
			if (mHolder.data.getNoFinishOrder() == null) {// 未完结订单为空
				mHolder.dashedLine.setVisibility(View.GONE);
				mHolder.lineCuiDan.setVisibility(View.GONE);
			} else {
				mHolder.dashedLine.setVisibility(View.VISIBLE);
				mHolder.lineCuiDan.setVisibility(View.VISIBLE);
			}

			// Title color, enabled state and the status views are reset first because a recycled
			// row keeps the previous entry's state. openStatus "1" hides the label, "2" shows the
			// booking image, "3" shows the closed label, disables the row view and greys the
			// title, "4" and "5" show their labels with a grey title; any other value leaves
			// txtStatus visible with its current text.
			mHolder.txtTitle.setTextColor(titleColor);
			convertView.setEnabled(true);
			mHolder.imgYuYue.setVisibility(View.GONE);
			mHolder.txtStatus.setVisibility(View.VISIBLE);
			if ("1".equals(mHolder.data.getOpenStatus())) {// 营业中
				mHolder.txtStatus.setVisibility(View.GONE);
			} else if ("2".equals(mHolder.data.getOpenStatus())) {// 可接受预约
				mHolder.txtStatus.setVisibility(View.GONE);
				mHolder.imgYuYue.setVisibility(View.VISIBLE);
			} else if ("3".equals(mHolder.data.getOpenStatus())) {// 打烊
				mHolder.txtStatus.setText("打烊");
				convertView.setEnabled(false);
				mHolder.txtTitle.setTextColor(titleColor2);
			} else if ("4".equals(mHolder.data.getOpenStatus())) {// 忙碌不接单
				mHolder.txtStatus.setText("忙碌不接单");
				mHolder.txtTitle.setTextColor(titleColor2);
			} else if ("5".equals(mHolder.data.getOpenStatus())) {// 休假中
				mHolder.txtStatus.setText("休假中");
				mHolder.txtTitle.setTextColor(titleColor2);
			}

			// The rating arrives as a string and is parsed, e.g. "4.5" gives 4.5 stars.
			mHolder.rbKwStar.setRating(Float.parseFloat(mHolder.data.getCommentStar()));
			// 加载卖家图标
			String imgUrl = mHolder.data.getLogo();
			// The placeholder goes in first so a recycled row does not keep the previous entry's
			// logo while the new one loads; the URL is stored as the view's tag and passed to
			// AsyncImageLoader.setImg.
			mHolder.imgPho.setImageResource(R.drawable.pic_123shop);
			mHolder.imgPho.setTag(imgUrl);
			imgLoader.setImg(mHolder.imgPho, imgUrl, imgLoader, getActivity());

			mHolder.txtTitle.setText(mHolder.data.getRsName());
			mHolder.txtFocus.setText("   |   关注度:" + mHolder.data.getFocus());
			// For 120 monthly orders, a minimum fee of 20 and 30 minutes this gives "月售120单 /
			// 20元起送  /  30分钟".
			String contentStr = "月售" + mHolder.data.getOrderMonNums() + "单 / " + " "
					+ mHolder.data.getMinSendFee() + "元起送" + "  / " + " " + mHolder.data.getMinSendTime() + "分钟";
			mHolder.txtContent.setText(contentStr);

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Sort and filter buttons act only once an area has been resolved and "latlng" is stored;
		// the cases after txtCuiDan belong to views inside dialogs built by this class and read
		// their Dialog and data from tags.
		switch (v.getId()) {
		case R.id.imgShowLeft:// 显示/隐藏左侧
			((MainActivity) getActivity()).toggle();
			break;
		case R.id.rlSelAddress:// 区域选择界面
			openArea();
			break;
		case R.id.imgSaoMiao:// 扫描二维码，跳转界面
			toSaoMiao();
			break;
		case R.id.imgCTSearch:// 搜索餐厅
			openCTSearch();
			break;
		case R.id.rlZongHeSort:// 综合排序,有经纬度才能排序
			if (!latLngIsNull()) {
				openSysSort();
			}
			break;
		case R.id.rlKouWeiSort:// 口味条件,有经纬度才能使用
			if (!latLngIsNull()) {
				openSearch(true);
			}
			break;
		case R.id.rlCuXiaoSort:// 促销条件,有经纬度才能使用
			if (!latLngIsNull()) {
				openSearch(false);
			}
			break;
		case R.id.rlMeFocus:// 有经纬度才能使用
			if (!latLngIsNull()) {
				openSearchMeFocus();
			}
			break;
		case R.id.txtDDXX:// 订单详情
			showDetail(v);
			break;
		case R.id.txtCuiDan:// 催单
			cuicanMet(v);
			break;
		// Switches the main content to the order screen, creating the OrderActivity fragment on
		// first use and otherwise calling clickTop(true) on the existing one.
		case R.id.btnShowDetail:// 查看订单
			final Dialog dlg4 = (Dialog) v.getTag();
			dlg4.dismiss();

			if (MyGlobal.mainActivity.mOrder == null) {
				MyGlobal.mainActivity.mOrder = new OrderActivity();
			} else {
				((OrderActivity) MyGlobal.mainActivity.mOrder).clickTop(true);
			}
			MyGlobal.mainActivity.switchContent(MyGlobal.mainActivity.mOrder);
			break;
		// The plain tag holds the phone number and tag_1 the dialog, both set in cuicanPhoneMet.
		case R.id.txtCallPhone:// 拨打电话
			DisplayUtil.openCall(getActivity(), v.getTag().toString());
			final Dialog dlg2 = (Dialog) v.getTag(R.id.tag_1);
			dlg2.dismiss();
			break;
		case R.id.imgCuiCanMsg:// 催餐消息
			cuicanMsgMet((CanGuanTable) v.getTag());
			final Dialog dlg3 = (Dialog) v.getTag(R.id.tag_1);
			dlg3.dismiss();
			break;
		case R.id.imgCuiCanPhone:// 打电话
			cuicanPhoneMet((CanGuanTable) v.getTag());
			final Dialog dlg = (Dialog) v.getTag(R.id.tag_1);
			dlg.dismiss();
			break;
		// The dimmed areas around the sort and filter panels carry their dialog as the plain tag.
		case R.id.lineOut:// 弹窗外部区域
		case R.id.lineOut2:// 弹窗外部区域
			((Dialog) v.getTag()).dismiss();
			break;
		// selectSortMet expects the plain tag to hold the sort code and tag_1 and tag_2 to hold
		// the dialog and label.
		case R.id.rl1:// 默认排序
		case R.id.rl2:// 评价最好
		case R.id.rl3:// 关注数最多
		case R.id.rl4:// 销售最高
		case R.id.rl5:// 送餐速度最快
			selectSortMet(v);
			break;
		}
	}

	/**
	 * 扫码界面，直接进入店铺
	 */
	private void toSaoMiao() {
		// The scanner's result is handled in onActivityResult, which opens the shop from the
		// returned "rsp" extra.
		Intent intent = new Intent();
		intent.setClass(getActivity(), MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, FinalReturn.MipcaActivityCaptureReturn);
	}

	/**
	 * 开启餐厅搜索界面
	 */
	private void openCTSearch() {
		// Grows lineCTMain by the 50 dp search-bar height and scrolls it by the same amount over
		// 600 ms, then after 300 ms opens the search screen with no transition animation; isScroll
		// stays true so onResume can shrink it back on return.
		if (!isScroll) {
			isScroll = true;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineCTMain.getLayoutParams();
			int sHeight = DisplayUtil.dip2px(getActivity(), 50);// 搜索条高度
			lp.height = lineCTMain.getHeight() + sHeight;
			lineCTMain.setLayoutParams(lp);
			lineCTMain.smoothScrollBy(0, sHeight, 600);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intentSearch = new Intent(getActivity(), RestaurantSearchActivity.class);
					startActivity(intentSearch);
					getActivity().overridePendingTransition(0, 0);
				}
			}, 300);
		}
	}

	/**
	 * 打开我的关注界面
	 */
	private void openSearchMeFocus() {
		// Without login the login screen opens. Otherwise both filter labels go back to their
		// defaults, modelType becomes "2" with an empty id, and the list reloads from page 1 with
		// sortType unchanged.
		if (!MyGlobal.isLogin()) {
			Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
			startActivity(intentLogin);
			getActivity().overridePendingTransition(R.anim.in_from_up_star, R.anim.in_from_up_end);
		} else {
			txtKouWeiSort.setText("菜品口味");
			txtCuXiaoSort.setText("活动促销");
			modelType = "2";
			modelId = "";
			getCanGuanData(true);
		}
	}

	/**
	 * 排序条件
	 * 
	 * @param isCats
	 *            1:口味条件 true。2:促销条件 false
	 */
	private void openSearch(boolean isCats) {
		// Opens only when the last first-page response succeeded and the chosen list, categories
		// for true or promotions for false, holds at least one entry; otherwise the tap does
		// nothing. The dialog is sized to the full screen after show().
		if (canGuanTable != null
				&& (isCats ? (canGuanTable.isSuccess() && canGuanTable.getData().getCats() != null && canGuanTable
						.getData().getCats().size() >= 1) : (canGuanTable.isSuccess()
						&& canGuanTable.getData().getAreaClassifies() != null && canGuanTable.getData()
						.getAreaClassifies().size() >= 1))) {// 必须有数据
			// 1.创建
			final Dialog dialogPhoto = new Dialog(getActivity(), R.style.my_dialog2);
			dialogPhoto.setContentView(R.layout.popwindows_search);
			// 2.设置属性
			dialogPhoto.show();
			android.view.WindowManager.LayoutParams lp = dialogPhoto.getWindow().getAttributes();
			lp.width = DisplayUtil.getWidth(getActivity());
			lp.height = DisplayUtil.getHeight(getActivity());
			dialogPhoto.getWindow().setAttributes(lp);
			// 3.查找view
			LinearLayout lineOut = (LinearLayout) dialogPhoto.findViewById(R.id.lineOut);
			lineOut.setTag(dialogPhoto);
			lineOut.setOnClickListener(this);
			LinearLayout lineOut2 = (LinearLayout) dialogPhoto.findViewById(R.id.lineOut2);
			lineOut2.setTag(dialogPhoto);
			lineOut2.setOnClickListener(this);

			// 3.查找view
			ListView lvData = (ListView) dialogPhoto.findViewById(R.id.lvData);
			// Both lists are passed and isCats picks which one is shown; this local lvData hides
			// the field of the same name.
			lvData.setAdapter(new AdapterCatsOrCuXiao(canGuanTable.getData().getCats(), canGuanTable.getData()
					.getAreaClassifies(), dialogPhoto, isCats));
		}
	}

	/**
	 * 选择排序
	 */
	private void selectSortMet(View v) {
		// Choosing the sort already in use does nothing and leaves the dialog open. Otherwise,
		// e.g. from "0" tapping the row tagged "2", the bar label becomes "关注数最多", the dialog
		// closes and the list reloads sorted by "2" with the filter unchanged.
		String selId = v.getTag().toString();
		if (!selId.equals(sortType)) {
			txtZongHeSort.setText(v.getTag(R.id.tag_2).toString());
			Dialog dlg = (Dialog) v.getTag(R.id.tag_1);
			dlg.dismiss();
			sortType = selId;
			getCanGuanData(true);
		}
	}

	/**
	 * Text view returned by ProgressDialogShow.showLoadDialog in startDown; the download thread's
	 * posts write the percentage into it.
	 */
	TextView updTip;
	/**
	 * Used only as the connect timeout of the update download, in milliseconds.
	 */
	private static final int timeOut = 5 * 1000;// 超时

	/**
	 * The four platform location callbacks are empty; only the AMapLocation callback below acts on
	 * fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * A null fix is ignored, leaving the request running until the timeout. In city-code mode the
	 * "citycode" extra is saved and getCityDomain continues, or the city list opens if it is
	 * empty; in coordinate mode lat and lng are saved as strings and getLatLng now takes its
	 * getArea branch. Setting aMapLocation keeps the pending timeout from treating the request as
	 * failed.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			aMapLocation = location;
			if (isGetCityCode) {
				String cityCode = "";
				// 获取位置描述信息
				Bundle locBundle = location.getExtras();
				if (locBundle != null) {
					cityCode = locBundle.getString("citycode");
				}

				if (!"".equals(cityCode)) {
					MyShared.setData(getActivity(), "cityCode", cityCode);
					getCityDomain();
				} else {
					Intent intent = new Intent(getActivity(), CityListActivity.class);
					startActivityForResult(intent, 1);
				}
			} else {
				MyShared.setData(getActivity(), "lat", location.getLatitude() + "");
				MyShared.setData(getActivity(), "lng", location.getLongitude() + "");
				getLatLng();
			}
			stopLocation();
		}
	}

	/**
	 * 获取城市域名
	 */
	private void getCityDomain() {
		// The setup chain continues only when this version call succeeds: it stores the returned
		// clientId, server name and access token, calls MyGlobal.selLogin, then either shows the
		// update prompt or goes on to getLatLngMetAndStarServer. A failure with a message shows a
		// non-cancelable retry dialog that calls this method again.
		ProgressDialogShow.showLoadDialog(getActivity(), false, "请稍等...");
		TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is read before the thread starts and captured as a final local for the
		// request.
		final String imei = telephonyManager.getDeviceId();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					// 设置参数
					param.put("cityCode", MyShared.getData(getActivity(), "cityCode"));
					param.put("clientId", MyShared.getClientId(getActivity()));
					param.put("devType", "1");
					param.put("imei", imei);
					param.put("serviceType", "0");
					param.put("versionNo", SystemUtil.getVersion(getActivity()));
					param.put("access_token", MyShared.getAccessToken(getActivity()));
					String parmaStr = "info=" + param.toString();

					VersionService service = new VersionService();
					MyGlobal.versionTable = service.getReturnMessage("tk_api.php?m=version&a=newVersion", parmaStr,
							getActivity());
					if (MyGlobal.versionTable.isSuccess()) {
						MyShared.setData(getActivity(), "clientId", MyGlobal.versionTable.getData().getClientId());
						MyShared.setData(getActivity(), "priServiceName", MyGlobal.versionTable.getData()
								.getServerName());
						MyShared.setData(getActivity(), "access_token", MyGlobal.versionTable.getData()
								.getAccess_token());
						MyGlobal.selLogin(getActivity(), handler);

						// A getIsCurrentVer() of 1 shows the update prompt; "立即更新" starts the
						// download and does not go on to the list, while "下回更新" continues the
						// chain.
						if (MyGlobal.versionTable.getData().getIsCurrentVer() == 1) {
							// 不是最新会提示，是最新版本就不提示
							handler.post(new Runnable() {

								@Override
								public void run() {
									Confirm3 confirm3 = new Confirm3(getActivity());
									confirm3.setContent(MyGlobal.versionTable.getData().getDetail());
									confirm3.setOkText("立即更新");
									confirm3.setCancelText("下回更新");
									confirm3.setCancelable(false);
									confirm3.show();
									confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {

										@Override
										public void btnOkClickMet() {
											startDown();
										}
									});
									confirm3.setBtnCancelClick(new MyBtnCancelClick() {

										@Override
										public void btnCancelClickMet() {
											getLatLngMetAndStarServer();
										}
									});
								}
							});
						} else {
							getLatLngMetAndStarServer();
						}
					} else {
						// 获取版本信息失败时无法继续，只能重试
						if (MyGlobal.versionTable.getMessage() != null
								&& !"".equals(MyGlobal.versionTable.getMessage())) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									final Confirm4 confirm4 = new Confirm4(getActivity());
									confirm4.setContent(MyGlobal.versionTable.getMessage());
									confirm4.setOkText("点击重试");
									confirm4.setCancelable(false);
									confirm4.show();
									confirm4.setBtnOkClick(new Confirm4.MyBtnOkClick() {

										@Override
										public void btnOkClickMet() {
											getCityDomain();
										}
									});
								}
							});
						}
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
	 * 开始下载
	 */
	private void startDown() {
		// 开始下载
		updTip = ProgressDialogShow.showLoadDialog(getActivity(), false, "更新中...");
		// Downloads the file named by the version response's update URL to "update.apk" and posts
		// the install on success; the progress dialog is closed after either outcome.
		new Thread(new Runnable() {// 下载

					@Override
					public void run() {
						boolean isOk = downloadApktoappDir(MyGlobal.versionTable.getData().getUpdateUrl(), "update.apk");
						if (isOk) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									installApkFromLocalPath("update.apk");
								}
							});

						} else {
							DisplayUtil.showMsg(handler, getActivity(), "升级失败,请稍后在试");
						}
						ProgressDialogShow.dismissDialog();
					}
				}).start();
	}

	/**
	 * A field rather than a local so the posted progress runnables read the current count; each
	 * runnable reads it when it runs, not when it was posted.
	 */
	int downTotal = 0;

	/**
	 * 下载安装包到应用目录
	 * 
	 * @return 下载成功返回true，不成功返回false
	 */
	public boolean downloadApktoappDir(String path, String apkname) {
		// Copies the URL's body into the app's files directory in 1 KB chunks and returns true at
		// end of stream or false on any exception; the streams are closed in finally. Identity
		// encoding keeps the server from compressing the body, so the content length matches the
		// bytes read.
		URL url;
		HttpURLConnection conn;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		InputStream is = null;// 返回的字节流
		try {
			url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setConnectTimeout(timeOut);// 5秒超时时间
			final int size = conn.getContentLength();// 获取文件大小
			is = conn.getInputStream();// 获得流文件
			// The file is opened world-readable so the package installer, which runs as another
			// app, can read it from the private files directory.
			fos = getActivity().openFileOutput(apkname, Context.MODE_WORLD_READABLE);
			bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len = -1;
			downTotal = 0;
			while (true) {
				len = bis.read(buffer);
				if (len != -1) {
					fos.write(buffer, 0, len);
					downTotal += len;

					// Progress is posted only when the server sent a length; getContentLength
					// gives -1 when none is known.
					if (updTip != null && size > 0) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								// The long multiply avoids int overflow: 30,000,000 bytes times
								// 100 exceeds the int range. For size 2,000,000 and downTotal
								// 500,000 it gives 25, shown as "更新中...25%".
								int jd = (int) (downTotal * 100L / size);
								updTip.setText("更新中..." + jd + "%");
							}
						});
					}
				} else {
					break;
				}

			}
			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage() + "");
			return false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}

			} catch (IOException e) {
				System.out.println(e.getMessage() + "");
			}
		}
	}

	/**
	 * 安装应用目录下的apk安装包
	 * 
	 * @param apkname
	 *            应用目录下安装包名称
	 */
	public void installApkFromLocalPath(String apkname) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + getActivity().getApplicationContext().getFilesDir().getAbsolutePath()
				+ "/" + apkname), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 获取坐标信息并开启推送服务
	 */
	private void getLatLngMetAndStarServer() {
		// Posted to the handler because it is reached from the version thread as well as the
		// prompt's cancel button; starts PutService and then resolves the position.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// 开启推送服务
				Intent intent = new Intent(getActivity(), PutService.class);
				getActivity().startService(intent);
				getLatLng();
			}
		});
	}

	/**
	 * 刷新列表
	 */
	private void chgView() {
		// The new list is built and swapped on the UI thread, so the adapter only sees showList
		// change there; the first call creates and attaches the adapter, later calls only notify
		// it. A failed or missing response leaves the list empty.
		handler.post(new Runnable() {

			@Override
			public void run() {
				showList = new ArrayList<CanGuanTable>();
				if (canGuanTable != null && canGuanTable.isSuccess() && canGuanTable.getData() != null) {
					showList.addAll(canGuanTable.getData().getResList());
				}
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
	 * 催餐
	 */
	private void cuicanMet(View v) {
		// Reached only from a visible order strip, so an open order is attached. quickAble "0"
		// refuses, "1" goes straight to the phone dialog, and any other value offers a choice of
		// phone or message, both buttons tagged with the entry and the dialog.
		CanGuanTable data = ((ViewHolder) v.getTag()).data;
		if ("0".equals(data.getNoFinishOrder().getQuickAble())) {
			DisplayUtil.showMsg(handler, getActivity(), "该餐厅不支持催餐");
		} else if ("1".equals(data.getNoFinishOrder().getQuickAble())) {
			cuicanPhoneMet(data);
		} else {
			final Dialog dlg = new Dialog(getActivity(), R.style.my_dialog);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setContentView(R.layout.pop_cuican_type);
			android.view.WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
			dlg.getWindow().setAttributes(lp);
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
	 * 打电话
	 */
	private void cuicanPhoneMet(CanGuanTable data) {
		// Builds one row per phone number, each tagged with its number and the dialog, then hides
		// the divider of the last row; with two numbers, two rows appear and only the second row's
		// divider is hidden. The length check ensures at least one row, so txtLineBg is set.
		if (data.getNoFinishOrder().getRsPhone() == null || data.getNoFinishOrder().getRsPhone().length < 1) {
			DisplayUtil.showMsg(handler, getActivity(), "该商家没有电话");
		} else {
			final Dialog dlg = new Dialog(getActivity(), R.style.my_dialog);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setContentView(R.layout.pop_cuican_phone);
			android.view.WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
			dlg.getWindow().setAttributes(lp);

			LinearLayout lineMain = (LinearLayout) dlg.findViewById(R.id.lineMain);
			View v;
			TextView txtCallPhone;
			TextView txtLineBg = null;
			for (String phone : data.getNoFinishOrder().getRsPhone()) {
				v = LayoutInflater.from(getActivity()).inflate(R.layout.pop_cuican_phone_item, null);
				txtCallPhone = (TextView) v.findViewById(R.id.txtCallPhone);
				txtCallPhone.setOnClickListener(this);
				txtLineBg = (TextView) v.findViewById(R.id.txtLineBg);
				txtCallPhone.setTag(R.id.tag_1, dlg);
				txtCallPhone.setTag(phone);
				txtCallPhone.setText(phone);
				lineMain.addView(v);
			}

			txtLineBg.setVisibility(View.GONE);
			dlg.show();
		}
	}

	/**
	 * 催餐消息
	 */
	private void cuicanMsgMet(final CanGuanTable data) {
		// The text box starts with the order's quick_content; an empty text after trimming is
		// refused. The order number and text are sent on a new thread; success shows a
		// confirmation for 3000 ms and closes the dialog, while failure leaves it open so the user
		// can try again.
		final Dialog dlg = new Dialog(getActivity(), R.style.my_dialog);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(R.layout.pop_cuican_msg);
		android.view.WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		dlg.getWindow().setAttributes(lp);
		dlg.show();

		final EditText editMsg = (EditText) dlg.findViewById(R.id.editMsg);
		editMsg.setText(data.getNoFinishOrder().getQuick_content());
		Button btnOk = (Button) dlg.findViewById(R.id.btnOk);

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String txtContent = editMsg.getText().toString().trim();
				if (txtContent.length() < 1) {
					DisplayUtil.showMsg(handler, getActivity(), "请填写催单信息");
				} else {
					ProgressDialogShow.showLoadDialog(getActivity(), false, "请稍等...");
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String parmaStr = "access_token=" + MyShared.getAccessToken(getActivity());
								parmaStr += "&orderno=" + data.getNoFinishOrder().getOrderno();
								parmaStr += "&content=" + DisplayUtil.chgParamsValue(txtContent);

								ObjService service = new ObjService();
								ObjTable objTable = service.getReturnMessage("tk_api.php?m=order&a=hurriedMeal",
										parmaStr, getActivity());
								if (objTable.isSuccess()) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											new Confirm5(getActivity(), handler).show(3000, "催餐留言成功",
													R.drawable.icon_order_submit_sucess);
											dlg.dismiss();
										}
									});
								} else {
									if (objTable.getMessage() != null) {
										ToastShow.ToastShowMesage(getActivity(), objTable.getMessage(), handler);
									}
								}
							} catch (Exception e) {
								System.out.println(e.getMessage() + "");
							} finally {
								ProgressDialogShow.dismissDialog();
							}
						}
					}).start();
				}
			}
		});
	};

	/**
	 * 显示条目详情
	 */
	@SuppressWarnings("deprecation")
	private void showDetail(View view) {
		// Lists the open order's foods, one row each as price times count, e.g. price 12 and count
		// 2 gives "￥12 x 2份", hiding the last row's divider when there is at least one row;
		// without an attached order the user is told to refresh.
		CanGuanTable data = ((ViewHolder) view.getTag()).data;
		if (data.getNoFinishOrder() != null) {
			final Dialog dlg = new Dialog(getActivity(), R.style.my_dialog);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setContentView(R.layout.pop_cuican_detail);
			android.view.WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
			dlg.getWindow().setAttributes(lp);

			Button btnShowDetail = (Button) dlg.findViewById(R.id.btnShowDetail);
			btnShowDetail.setOnClickListener(this);
			btnShowDetail.setTag(dlg);

			LinearLayout lineMain = (LinearLayout) dlg.findViewById(R.id.lineMain);
			View v;
			TextView txtTitle;
			TextView txtMoney;
			TextView txtLineBg = null;
			for (final GetNoFinishOrderTable.OFoods data2 : data.getNoFinishOrder().getoFoods()) {
				v = LayoutInflater.from(getActivity()).inflate(R.layout.pop_cuican_detail_item, null);
				txtTitle = (TextView) v.findViewById(R.id.txtTitle);
				txtMoney = (TextView) v.findViewById(R.id.txtMoney);
				txtLineBg = (TextView) v.findViewById(R.id.txtLineBg);
				txtTitle.setText(data2.getTitle());
				txtMoney.setText("￥" + data2.getPrice() + " x " + data2.getNums() + "份");
				lineMain.addView(v);
			}
			if (txtLineBg != null) {
				txtLineBg.setVisibility(View.GONE);
			}
			dlg.show();
		} else {
			DisplayUtil.showMsg(handler, getActivity(), "订单有误，请重新刷新");
		}
	}

	/**
	 * 私有类AdapterCatsOrCuXiao 0：不筛选 1：按分类搜索 2：只查询关注列表 3:按促销搜索
	 */
	private class AdapterCatsOrCuXiao extends BaseAdapter {
		/**
		 * dataList feeds the category panel and dataList2 the promotion panel; isCats chooses
		 * which one getCount and getView use, and dlg is closed when an option is picked.
		 */
		private List<Cats> dataList = null;
		private List<AreaClassifies> dataList2 = null;
		private Dialog dlg;
		private boolean isCats;

		/**
		 * A "全部" entry with id "0" is inserted at the front of the list held inside canGuanTable,
		 * so it stays there; the first-id check keeps reopening the panel from adding it twice.
		 */
		private AdapterCatsOrCuXiao(List<Cats> datas, List<AreaClassifies> datas2, Dialog dlg, boolean isCats) {
			this.dataList = datas;
			this.dataList2 = datas2;
			this.dlg = dlg;
			this.isCats = isCats;
			if (dataList != null && dataList.size() > 0 && !"0".equals(dataList.get(0).getCatId())) {
				Cats data = new Cats();
				data.setCatName("全部");
				data.setCatId("0");
				dataList.add(0, data);
			}
			if (dataList2 != null && dataList2.size() > 0 && !"0".equals(dataList2.get(0).getActAreaId())) {
				AreaClassifies data = new AreaClassifies();
				data.setName("全部");
				data.setActAreaId("0");
				dataList2.add(0, data);
			}
		}

		@Override
		public int getCount() {
			// Size of the list chosen by isCats, or 0 when that list is null.
			int i = 0;
			if (isCats) {
				if (dataList != null)
					i = dataList.size();
			} else {
				if (dataList2 != null)
					i = dataList2.size();
			}

			return i;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so no reset is needed. A row is marked as
			// chosen when modelType matches this panel ("1" categories, "3" promotions) and
			// modelId equals its id; with modelType "1" and modelId "7", the category with id "7"
			// shows the check. The tags carry id, dialog, model type and name to the click
			// handler.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindows_search_item, null);
			TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			String modelTypeStr;
			if (isCats) {
				modelTypeStr = "1";
			} else {
				modelTypeStr = "3";
			}

			RelativeLayout rlSearch = (RelativeLayout) view.findViewById(R.id.rlSearch);
			if (isCats) {
				txtTitle.setText(dataList.get(position).getCatName());
				if (modelTypeStr.equals(modelType) && modelId.equals(dataList.get(position).getCatId())) {
					ImageView imgYes = (ImageView) view.findViewById(R.id.imgYes);
					imgYes.setVisibility(View.VISIBLE);
					txtTitle.setTextColor(Color.parseColor("#30B367"));// 选中时颜色
				}
				rlSearch.setTag(dataList.get(position).getCatId());
				rlSearch.setTag(R.id.tag_3, dataList.get(position).getCatName());
			} else {
				txtTitle.setText(dataList2.get(position).getName());
				if (modelTypeStr.equals(modelType) && modelId.equals(dataList2.get(position).getActAreaId())) {
					ImageView imgYes = (ImageView) view.findViewById(R.id.imgYes);
					imgYes.setVisibility(View.VISIBLE);
					txtTitle.setTextColor(Color.parseColor("#30B367"));// 选中时颜色
				}
				rlSearch.setTag(dataList2.get(position).getActAreaId());
				rlSearch.setTag(R.id.tag_3, dataList2.get(position).getName());
			}
			rlSearch.setTag(R.id.tag_1, dlg);
			rlSearch.setTag(R.id.tag_2, modelTypeStr);

			rlSearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					String modelTypeStr = view.getTag(R.id.tag_2).toString();
					// Picking the current choice again does nothing. Otherwise modelType and
					// modelId are set, "全部" giving id "0", the other panel's label returns to its
					// default since only one filter applies at a time, and the list reloads from
					// page 1.
					if (!modelTypeStr.equals(modelType) || !modelId.equals(view.getTag().toString())) {
						((Dialog) view.getTag(R.id.tag_1)).dismiss();

						modelType = modelTypeStr;// 是否存在搜索
						modelId = view.getTag().toString();
						String content = view.getTag(R.id.tag_3).toString();
						if ("1".equals(modelTypeStr)) {// 按分类搜索分类id
							if ("全部".equals(content)) {
								txtKouWeiSort.setText("菜品口味");
							} else {
								txtKouWeiSort.setText(content);
							}
							txtCuXiaoSort.setText("活动促销");
						} else {// 按促销搜索活跃范围id
							if ("全部".equals(content)) {
								txtCuXiaoSort.setText("活动促销");
							} else {
								txtCuXiaoSort.setText(content);
							}
							txtKouWeiSort.setText("菜品口味");
						}
						getCanGuanData(true);// 刷新列表
					}
				}
			});

			return view;
		}
	}

	/**
	 * 经纬度是否为空
	 */
	private boolean latLngIsNull() {
		// True until getArea has stored a resolved area's "latlng".
		String latlng = MyShared.getData(getActivity(), "latlng");
		return "".equals(latlng);
	};

	/** 颜色变量 */
	private int titleColor = Color.parseColor("#606060");// 文字颜色
	/**
	 * Grey title used for closed, busy and holiday rows.
	 */
	private int titleColor2 = Color.parseColor("#A2A2A2");// 文字颜色2

	/**
	 * 打开系统排序条件
	 * 
	 */
	private void openSysSort() {
		// 1.创建
		final Dialog dialogPhoto = new Dialog(getActivity(), R.style.my_dialog2);
		// Shows a full-screen sort panel with the current sortType highlighted: "0" to "4" map to
		// rows 1 to 5 and any other value highlights nothing. Each row gets the dialog as tag_1
		// and its label as tag_2 for selectSortMet.
		dialogPhoto.setContentView(R.layout.popwindows_sort);
		// 2.设置属性
		dialogPhoto.show();
		android.view.WindowManager.LayoutParams lp = dialogPhoto.getWindow().getAttributes();
		lp.width = DisplayUtil.getWidth(getActivity());
		lp.height = DisplayUtil.getHeight(getActivity());
		dialogPhoto.getWindow().setAttributes(lp);

		// 3.查找view
		LinearLayout lineOut = (LinearLayout) dialogPhoto.findViewById(R.id.lineOut);
		LinearLayout lineOut2 = (LinearLayout) dialogPhoto.findViewById(R.id.lineOut2);
		lineOut.setTag(dialogPhoto);
		lineOut2.setTag(dialogPhoto);
		lineOut.setOnClickListener(this);
		lineOut2.setOnClickListener(this);

		TextView txtSel = null;
		ImageView imgYes = null;
		if ("0".equals(sortType)) {
			ImageView img = (ImageView) dialogPhoto.findViewById(R.id.img1);
			imgYes = (ImageView) dialogPhoto.findViewById(R.id.imgYes1);
			img.setImageResource(R.drawable.icon_sort_default2);
			txtSel = (TextView) dialogPhoto.findViewById(R.id.txt1);
		} else if ("1".equals(sortType)) {
			ImageView img = (ImageView) dialogPhoto.findViewById(R.id.img2);
			imgYes = (ImageView) dialogPhoto.findViewById(R.id.imgYes2);
			img.setImageResource(R.drawable.icon_sort_mark2);
			txtSel = (TextView) dialogPhoto.findViewById(R.id.txt2);
		} else if ("2".equals(sortType)) {
			ImageView img = (ImageView) dialogPhoto.findViewById(R.id.img3);
			imgYes = (ImageView) dialogPhoto.findViewById(R.id.imgYes3);
			img.setImageResource(R.drawable.icon_sort_sendprice2);
			txtSel = (TextView) dialogPhoto.findViewById(R.id.txt3);
		} else if ("3".equals(sortType)) {
			ImageView img = (ImageView) dialogPhoto.findViewById(R.id.img4);
			imgYes = (ImageView) dialogPhoto.findViewById(R.id.imgYes4);
			img.setImageResource(R.drawable.icon_sort_sales2);
			txtSel = (TextView) dialogPhoto.findViewById(R.id.txt4);
		} else if ("4".equals(sortType)) {
			ImageView img = (ImageView) dialogPhoto.findViewById(R.id.img5);
			imgYes = (ImageView) dialogPhoto.findViewById(R.id.imgYes5);
			img.setImageResource(R.drawable.icon_sort_sendtime2);
			txtSel = (TextView) dialogPhoto.findViewById(R.id.txt5);
		}

		// Every branch sets imgYes and txtSel together, so checking imgYes also covers txtSel.
		if (imgYes != null) {
			imgYes.setVisibility(View.VISIBLE);
			txtSel.setTextColor(Color.parseColor("#30B367"));// 选中时颜色
		}

		RelativeLayout rl1 = (RelativeLayout) dialogPhoto.findViewById(R.id.rl1);
		RelativeLayout rl2 = (RelativeLayout) dialogPhoto.findViewById(R.id.rl2);
		RelativeLayout rl3 = (RelativeLayout) dialogPhoto.findViewById(R.id.rl3);
		RelativeLayout rl4 = (RelativeLayout) dialogPhoto.findViewById(R.id.rl4);
		RelativeLayout rl5 = (RelativeLayout) dialogPhoto.findViewById(R.id.rl5);

		rl1.setTag(R.id.tag_1, dialogPhoto);
		rl2.setTag(R.id.tag_1, dialogPhoto);
		rl3.setTag(R.id.tag_1, dialogPhoto);
		rl4.setTag(R.id.tag_1, dialogPhoto);
		rl5.setTag(R.id.tag_1, dialogPhoto);

		rl1.setTag(R.id.tag_2, "默认排序");
		rl2.setTag(R.id.tag_2, "评价最好");
		rl3.setTag(R.id.tag_2, "关注数最多");
		rl4.setTag(R.id.tag_2, "销售最高");
		rl5.setTag(R.id.tag_2, "送餐速度最快");

		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		rl5.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(FinalAction.MyAction_Main);

		// 如果在滑出状态下返回，就返回滑入状态
		if (isScroll) {
			// Undoes openCTSearch when returning from the search screen: height shrinks by the
			// same 50 dp and the bar scrolls back over 600 ms.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineCTMain.getLayoutParams();
			int sHeight = DisplayUtil.dip2px(getActivity(), 50);// 搜索条高度
			lp.height = lineCTMain.getHeight() - sHeight;
			lineCTMain.setLayoutParams(lp);
			lineCTMain.smoothScrollBy(0, -sHeight, 600);
			isScroll = false;

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes are checked before the request code, so a known result code wins. The city
		// list's result reruns init with the chosen city, a changed area reruns getLatLng, an area
		// screen closed with another result reruns getLatLng only if no area is stored, and a scan
		// result opens the scanned shop.
		if (resultCode == FinalReturn.CityListActivityReturn) {
			init();
		} else if (resultCode == FinalReturn.ChgAreaActivityReturn) {
			getLatLng();
		} else if (requestCode == FinalReturn.ChgAreaActivityReturn) {
			String latlng = MyShared.getData(getActivity(), "latlng");
			if ("".equals(latlng)) {
				getLatLng();
			}
		} else if (resultCode == FinalReturn.MipcaActivityCaptureReturn) {
			String rsp = data.getStringExtra("rsp");
			Intent intent = new Intent(getActivity(), ShopActivity.class);
			intent.putExtra("rsp", rsp);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		// Stopping location here keeps AMap from calling back into the destroyed fragment.
		if (imgLoader != null) {
			imgLoader.clear();
		}
		stopLocation();

		super.onDestroy();
	}

	/**
	 * Set in onActivityCreated and used for the toast raised by the delayed setup runnable.
	 */
	private Context mContext;
}
