/*
 * Shows the signed-in user's followed restaurants in a pull-to-refresh list. Pages come from the
 * restaurant getUserFocus API on worker threads and reach the UI through one Handler. Setup runs
 * 300 ms after onCreate: init wires the list, then the first page loads behind a progress dialog.
 * Pull-down reloads page 1 and pull-up appends the next page. Each row's unfollow button asks for
 * confirmation, calls opFocusRes, updates the global follow count and reloads from page 1.
 * dataTable, page and the list view are shared by worker threads and Handler posts, and fetches
 * run one at a time under the obj lock.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavinix.entity.GetUserFocusTable;
import com.quavinix.entity.ObjTable;
import com.quavinix.lib.MyListView;
import com.quavinix.service.GetUserFocusService;
import com.quavinix.service.ObjService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.AsyncImageLoader;
import com.quavinix.util.Confirm3;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

/**
 * 关注餐厅列表
 */
public class GetUserFocusCtActivity extends Activity implements View.OnClickListener{
	
	private MyListView lvData;
	Adapter adapter;
	GetUserFocusTable dataTable;		//读取关注餐厅时返回的json对象
	
	private AsyncImageLoader imgLoader;
	
	private Context mContext;
	/**
	 * Lock shared by the first-page and next-page fetches, so a pull-down and a pull-up never run
	 * their requests at the same time.
	 */
	Object obj = new Object(); 
	/**
	 * Created while the activity is built on the main thread, so every post from the worker
	 * threads below runs on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * 当前读取的页数,如果重新读取默认为1
	 */
	private int page = 1;
	/**
	 * 是否退出了.若已退出,不需要ui操作了
	 */
	boolean isOut = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.get_user_focus_ct);

        this.mContext = this;
        
        // One loader is shared by every row's getView and is cleared in onDestroy.
        imgLoader = new AsyncImageLoader(mContext, 300, 300);
        
        // Setup is deferred by 300 ms and skipped if back was pressed or the screen destroyed in the meantime.
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!isOut){
					init();
					getFocusData(true);
				}
				
			}
		}, 300);
        
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		ImageView imgReturn = (ImageView) findViewById(R.id.imgReturn);
		imgReturn.setOnClickListener(this);
		
		lvData = (MyListView) findViewById(R.id.lvData);
		// Pull-up loading stays off until a fetched page comes back with exactly 10 rows.
		lvData.setPullRefreshEnable(true);
		lvData.setPullLoadEnable(false);
    	lvData.setMyListViewListener(new MyListView.IMyListViewListener() {
			
			@Override
			public void onRefresh() {
				// Unlike the initial load, a pull-down shows no dialog and waits 1 s before
				// requesting page 1.
				getFocusData(false);
			}
			
			@Override
			public void onLoadMore() {
				nextFocusData();
			}
		}, 3);
    	lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            	// Rows outside the adapter's data, such as list headers or footers, report id -1
            	// and are ignored. Data rows carry the restaurant id in their ViewHolder.
            	if(arg3 != -1){
            		Intent intent = new Intent(mContext, ShopActivity.class);
            		intent.putExtra("rsp", ((ViewHolder)arg1.getTag()).rsp);
                    startActivity(intent);
            	}
            }
        });
	}
	
	/**
	 * 读取第一页关注餐厅数据
	 */
	private void getFocusData(final boolean isInit) {
		// Every reload starts again from page 1, so a later pull-up asks for page 2.
		page = 1;
		if(isInit)
            ProgressDialogShow.showLoadDialog(this, false, "请稍等...");		//显示加载动画
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Refresh and load-more both run under this lock, so only one request at a
					// time reads page and posts its change to dataTable.
					synchronized(obj){
						if(!isInit) Thread.sleep(1000);		//如果不是初始化,先等待1秒
						String parmaStr = "current=" + page;
				    	parmaStr += "&access_token=" + MyShared.getAccessToken(mContext);
				    	GetUserFocusService getUserFocusService = new GetUserFocusService();
				     	
				     	final GetUserFocusTable dt = getUserFocusService.getReturnMessage("tk_api.php?m=restaurant&a=getUserFocus", parmaStr, mContext);
				     	// The adapter's data is swapped on the UI thread, before chgView's notify.
				     	handler.post(new Runnable() {
							@Override
							public void run() {
								dataTable = dt;
							}
						});
				     	// A full page of 10 rows means more may follow, so pull-up is enabled. A
				     	// shorter page, for example 7 rows, disables it.
				     	if(dt.isSuccess() && dt.getData() != null){
				     		if(dt.getData().size() == 0)
				     			ToastShow.ToastShowMesage(mContext, "您没有关注的餐厅", handler);
				     		if(dt.getData().size() == 10)
								setPullLoadEnable(true);
							else
								setPullLoadEnable(false);
				     	} else{
				     		if(dt.getMessage() != null){
								ToastShow.ToastShowMesage(mContext, dt.getMessage(), handler);
							}
				     	}
				     	// Posted after the dataTable swap above, so the adapter sees the new
				     	// table. On a failed call the table is still replaced, and getCount then
				     	// returns 0.
				     	chgView();
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				} finally {
					// Only the initial load shows the dialog, so only it dismisses one. A
					// pull-down instead ends the list's refresh animation, even after an
					// exception.
					if(isInit)
						ProgressDialogShow.dismissDialog();
					else
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								lvData.stopRefresh();
							}
						});
				}
			}
		}).start();
	}
	
	/**
	 * 上拉加载,新增一页数据
	 */
	private void nextFocusData(){
		// Raised before the request so the worker reads the new page. Every path that gets no rows
		// steps it back.
		page = page + 1 ;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized(obj){
						String parmaStr = "current=" + page;
						parmaStr += "&access_token=" + MyShared.getAccessToken(mContext);
						GetUserFocusService getUserFocusService = new GetUserFocusService();
						final GetUserFocusTable dataT = getUserFocusService.getReturnMessage("tk_api.php?m=restaurant&a=getUserFocus", parmaStr, mContext);
				     	// Only a successful, non-empty page is appended. For example, page 3
				     	// returning 0 rows drops page back to 2 and leaves the list unchanged.
				     	if(dataT.isSuccess() && dataT.getData() != null && dataT.getData().size()>0){
				     		if(dataT.getData().size() == 10)
								setPullLoadEnable(true);
							else
								setPullLoadEnable(false);
				     		// This append is posted before the chgView post in finally, so the
				     		// notify already sees the longer list. It is skipped if onDestroy has
				     		// cleared dataTable.
				     		handler.post(new Runnable() {
								@Override
								public void run() {
									if(dataTable != null)
										dataTable.getData().addAll(dataT.getData());
								}
							});
				     	}else{
				     		// An empty successful page stays silent. Only a failed call that
				     		// carries a message shows a toast.
				     		if(!dataT.isSuccess() && dataT.getMessage() != null){
				     			ToastShow.ToastShowMesage(mContext, dataT.getMessage(), handler);
				     		}
				     		page = page - 1 ;
				     	}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
					ToastShow.ToastShowMesage(mContext, e.getMessage()+"", handler);
					page = page - 1 ;
				}finally{
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							lvData.stopLoadMore();
						}
					});
					// Runs on every outcome, so the list is redrawn even when nothing was added.
					chgView();
				}
			}
		}).start();
	}
	
	/**
	 * 设置上拉加载是否可用
	 * @param isOk
	 */
	private void setPullLoadEnable(final boolean isOk){
		// Callers run on worker threads, so the list view is only touched through the Handler.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				lvData.setPullLoadEnable(isOk);
			}
		});
	}
	
	/**
	 * 变更餐厅列表
	 */
	private void chgView(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// The first result creates and attaches the adapter. Later results only notify,
				// because the adapter reads dataTable directly.
				if(adapter == null) {
					adapter = new Adapter();
					lvData.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * 关注/取消关注收藏餐厅(取消才有)
	 * @param isFocus: 操作意图:0=取消关注，1=添加关注
	 * @param rsp: 餐厅ID
	 */
	private void opFocusResMet(final String isFocus,final String rsp){
		ProgressDialogShow.showLoadDialog(this, false, "0".equals(isFocus)?"取消中...":"关注中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String parmaStr = "access_token=" + MyShared.getAccessToken(mContext);
					parmaStr += "&isFocus=" + isFocus;
					parmaStr += "&rsp=" + DisplayUtil.chgParamsValue(rsp);
					ObjService objService = new ObjService();
					ObjTable objT = objService.getReturnMessage("tk_api.php?m=restaurant&a=opFocusRes", parmaStr, mContext);
					if(objT.isSuccess()){
						handler.post(new Runnable() {
							@Override
							public void run() {
								//更新收藏数
								MyGlobal.myFocuesUpd("1".equals(isFocus));
								getFocusData(true);
							}
						});
					} else {
						if(objT.getMessage() != null){
	 						ToastShow.ToastShowMesage(mContext, objT.getMessage(), handler);
	 					}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				} finally {
					// The dialog is dismissed whether the call succeeded, failed or threw.
					ProgressDialogShow.dismissDialog();
				}
			}
			
		}).start();
	}
	
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
            case R.id.imgReturn:
                finish();
                break;
            case R.id.txtCFocuse:
            	// The restaurant id that getView stored as this button's tag.
            	final String rsp = v.getTag().toString();
            	
            	final Confirm3 confirm3 = new Confirm3(mContext);
        		confirm3.setContent("确定取消关注?");
        		confirm3.setOkText("确定");
        		confirm3.setCancelText("取消");
        		confirm3.show();
        		confirm3.setBtnOkClick(new Confirm3.MyBtnOkClick() {
        			
        			@Override
        			public void btnOkClickMet() {
        				// Only a confirmed OK sends the request, with isFocus "0" meaning
        				// unfollow.
        				opFocusResMet("0", rsp);
        			}
        		});
        		break;

        }
	}

	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns zero while the first fetch is pending, after a failed fetch, or once
			// onDestroy has cleared the table.
			return dataTable != null && dataTable.isSuccess() && dataTable.getData() != null?dataTable.getData().size():0;
		}

		@Override
		public Object getItem(int position) {
			// Clicks read the restaurant id from the row's ViewHolder, so no item object is
			// needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.get_user_focus_ct_item, null);
                mHolder = new ViewHolder();
                mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                mHolder.imgPho = (ImageView) convertView.findViewById(R.id.imgPho);
                mHolder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
                mHolder.txtCFocuse = (TextView) convertView.findViewById(R.id.txtCFocuse);
                // Every row's unfollow button shares the activity's onClick, which tells it apart
                // by the view id txtCFocuse.
                mHolder.txtCFocuse.setOnClickListener(GetUserFocusCtActivity.this);
                convertView.setTag(mHolder);
            }else{
                mHolder = (ViewHolder) convertView.getTag();
            }

            GetUserFocusTable getUserFocusTable = dataTable.getData().get(position); 
            mHolder.rsp = getUserFocusTable.getRsp();
            mHolder.txtCFocuse.setTag(mHolder.rsp);
            
            //餐厅图片,异步加载
            String imgUrl = getUserFocusTable.getThumbLogo();
            // The placeholder is set first so a recycled row never shows the previous restaurant's
            // picture while the new one loads. The URL tag is set on the view before it is handed
            // to the loader.
            mHolder.imgPho.setImageResource(R.drawable.pic_123shop);
			mHolder.imgPho.setTag(imgUrl);
			imgLoader.setImg(mHolder.imgPho, imgUrl, imgLoader, mContext);
			
			//餐厅名称
            mHolder.txtTitle.setText(getUserFocusTable.getRsName());
            //月销量等信息 关注度
            String contentStr =  "月售"+getUserFocusTable.getOrderMonNums()+"单       |   关注度:"+getUserFocusTable.getFocus();
            mHolder.txtContent.setText(contentStr);

            return convertView;
		}
		
	}
	
	/**
	 * Per-row views plus rsp, the restaurant id read when the row is clicked.
	 */
	private class ViewHolder{
		TextView txtTitle;
		ImageView imgPho;
		TextView txtContent;
		TextView txtCFocuse;
		String rsp;
	}
	
	@Override
	public void onDestroy() {
		imgLoader.clear();
		// With dataTable cleared, a load-more append still in flight is skipped and getCount
		// returns 0.
		dataTable = null;
		// Stops the delayed setup from onCreate if it has not run yet.
		isOut = true;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// isOut is set here and in onDestroy.
		isOut = true;
		finish();
	}
}
