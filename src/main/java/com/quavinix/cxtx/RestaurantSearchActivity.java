/*
 * Searches restaurants on a server as the user types and shows the results in a pull-to-refresh
 * list whose rows open a shop screen. Each keystroke that leaves non-blank text, and each
 * pull-down, resets the page to 1 and fetches on a background thread; pull-up fetches the next
 * page and appends its rows. Both kinds of fetch hold the shared lock obj, post every view change
 * through one Handler, and hand their result to chgView, which swaps in the new table, creates or
 * notifies the adapter and sets the no-results tip. A page of exactly ten rows turns pull-up
 * loading on; a shorter page turns it off.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavinix.entity.RestaurantTable;
import com.quavinix.finals.FinalPullRefresh;
import com.quavinix.lib.MyListView;
import com.quavinix.service.RestaurantService;
import com.quavinix.util.AsyncImageLoader;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ToastShow;

import org.json.JSONObject;

public class RestaurantSearchActivity extends Activity implements View.OnClickListener {
    private Context mContext;

    private MyListView lvData;
    LinearLayout lineNoDataTip;
    TextView txtTip;
    Adapter adapter;
    private AsyncImageLoader imgLoader;

    /**
     * Result of the last first-page search; its getData list is what the adapter shows and what
     * later pages are appended to. It is set to null in onDestroy.
     */
    RestaurantTable dataTable;
    /**
     * Lock held by every fetch thread, so only one request and its follow-up steps run at a time;
     * a new search waits for any fetch already running.
     */
    Object obj = new Object();
    /**
     * Created while the activity is being constructed on the main thread, so everything posted to
     * it runs on the UI thread; all view changes from the fetch threads go through it.
     */
    Handler handler = new Handler();

    /**
     * Page number sent as current, starting at 1. Each new search resets it, load-more raises it,
     * and a load-more that gets no rows lowers it again.
     */
    private int page = 1;
    /**
     * Last non-blank trimmed search text; clearing the box does not reset it.
     */
    private String keyWordStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restaurant_search);

        mContext = this;
        // Loads the row logos and is cleared in onDestroy.
        imgLoader = new AsyncImageLoader(mContext, 300, 300);

        init();
    }

    /**
     * 参数初始化
     */
    private void init() {
        lineNoDataTip = (LinearLayout) findViewById(R.id.lineNoDataTip);
        txtTip = (TextView) findViewById(R.id.txtTip);

        lvData = (MyListView) findViewById(R.id.lvData);
        // Pull-down is on from the start; pull-up stays off until a first page comes back with ten
        // rows.
        lvData.setPullRefreshEnable(true);
        lvData.setPullLoadEnable(false);
        // Pull-down reruns the current keyword search after a one-second wait, and pull-up asks
        // for the next page.
        lvData.setMyListViewListener(new MyListView.IMyListViewListener() {
            @Override
            public void onRefresh() {
                getCanGuanData(true);
            }

            @Override
            public void onLoadMore() {
                nextCanGuanData();
            }
        }, FinalPullRefresh.RestaurantSearchActivity);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Adapter rows use their position as id, so they never have an id of -1; the rsp
                // value that getView stored on the row's holder is passed on as the rsp extra.
                if (arg3 != -1) {
                    Intent intent = new Intent(mContext, ShopActivity.class);
                    ViewHolder vh = (ViewHolder)arg1.getTag();
                    intent.putExtra("rsp", vh.rsp);
                    startActivity(intent);
                }
            }
        });

        TextView txtClose = (TextView) findViewById(R.id.txtClose);
        txtClose.setOnClickListener(this);

        EditText editSearch = (EditText) findViewById(R.id.editSearch);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String newText = s.toString().trim();
                // Clearing the box only hides the tip; the previous results stay in the list. Each
                // non-blank change starts its own search, so typing three letters starts three
                // searches that take the lock in turn.
                if(newText.length() < 1) {
                    lineNoDataTip.setVisibility(View.GONE);
                } else {
                    keyWordStr = newText;
                    getCanGuanData(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * 获取服务器上的餐馆数据
     */
    private void getCanGuanData(final boolean isSleep) {
        // Reset before the thread starts, so a load-more that follows this search asks for page 2.
        page = 1;
        lineNoDataTip.setVisibility(View.GONE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (obj) {
                        // Only pull-down sleeps before sending; a typed search is sent at once.
                        if (isSleep) {
                            Thread.sleep(1000);
                        }
                        // The body is info= followed by a JSON object with latlng, keyWord and
                        // current, then &access_token=. keyWord first passes through
                        // DisplayUtil.chgParamsValue.
                        String parmaStr = "info=";
                        JSONObject param = new JSONObject();
                        param.put("latlng", MyShared.getLatLng(mContext));
                        param.put("keyWord", DisplayUtil.chgParamsValue(keyWordStr));
                        param.put("current", page);
                        parmaStr += param.toString();
                        parmaStr += "&access_token=" + MyShared.getAccessToken(mContext);

                        RestaurantTable table = new RestaurantService().getReturnMessage("tk_api.php?m=restaurant&a=queryRestaurant", parmaStr, mContext);

                        // Exactly ten rows enables pull-up and fewer disables it; for example, 10
                        // rows on page 1 allows loading page 2, while 7 rows stops it. A failed
                        // result, or one without a list, leaves the setting unchanged.
                        if(table.isSuccess() && table.getData() != null) {
                            if(table.getData().size() == 10) {
                                setPullLoadEnable(true);
                            } else {
                                setPullLoadEnable(false);
                            }
                        }
                        // Passed on even when the search failed, so chgView can show the tip or
                        // the server message.
                        chgView(table);
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                } finally {
                    // The refresh header is stopped only for pull-down, and this also happens when
                    // the request threw.
                    if (isSleep) {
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
     * 获取下一页的餐馆数据
     */
    private void nextCanGuanData() {
        // Raised before the thread starts. If the result fails or has no rows, it is lowered again
        // so the next pull-up asks for the same page; for example, an empty page 2 sets it back to
        // 1.
        page += 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (obj) {
                        String parmaStr = "info=";
                        JSONObject param = new JSONObject();
                        param.put("latlng", MyShared.getLatLng(mContext));
                        param.put("keyWord", DisplayUtil.chgParamsValue(keyWordStr));
                        param.put("current", page);
                        parmaStr += param.toString();
                        parmaStr += "&access_token=" + MyShared.getAccessToken(mContext);

                        final RestaurantTable data = new RestaurantService().getReturnMessage("tk_api.php?m=restaurant&a=queryRestaurant", parmaStr, mContext);

                        // Unlike the first-page search, this branch needs a non-empty list; an
                        // empty list is handled like a failure.
                        if(data.isSuccess() && data.getData() != null && data.getData().size() > 0) {
                            if(data.getData().size() == 10) {
                                setPullLoadEnable(true);
                            } else {
                                setPullLoadEnable(false);
                            }
                            // Appends to the current list on the UI thread, before the redraw. Pull-up is
                            // only enabled after a full first page, so dataTable holds a list here unless
                            // onDestroy dropped it.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dataTable != null) dataTable.getData().addAll(data.getData());
                                }
                            });
                        } else {
                            // A failure that carries a message is shown as a toast; a success with
                            // no rows only rolls the page back.
                            if(!data.isSuccess() && data.getMessage() != null) {
                                ToastShow.ToastShowMesage(mContext, data.getMessage(), handler);
                            }
                            page -= 1;
                        }
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                } finally {
                    // The footer is stopped, and chgView runs with null, which keeps dataTable and
                    // only notifies the adapter. Handler posts run in order, so this refresh comes
                    // after the append posted above.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            lvData.stopLoadMore();
                        }
                    });
                    chgView(null);
                }
            }
        }).start();
    }

    /**
     * 设置上拉加载更多的显示
     */
    private void setPullLoadEnable(final boolean isOk) {
        // Posted because list views may only be changed on the UI thread, and this is called from
        // the fetch threads.
        handler.post(new Runnable() {
            @Override
            public void run() {
                lvData.setPullLoadEnable(isOk);
            }
        });
    }

    /**
     * 更新adapter
     */
    private void chgView(final RestaurantTable table) {
        // Runs on the UI thread; a new result (table not null) replaces the shown one there, so the
        // list never sees its data change before the notify. The adapter is created on the first
        // result and only notified afterwards.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (table != null) {
                    dataTable = table;
                }
                if (adapter == null) {
                    adapter = new Adapter();
                    lvData.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // A success with a null or empty list shows the no-results tip. A failure shows
                // the server message only when it is non-null, otherwise the tip is left as it
                // was. Nothing is shown once onDestroy has dropped the result.
                if(dataTable == null) return;
                if(dataTable.isSuccess()) {
                    if(dataTable.getData() == null) {
                        lineNoDataTip.setVisibility(View.VISIBLE);
                        txtTip.setText("没有指定的搜索结果，请更换关键词");
                    } else {
                        if(dataTable.getData().size() < 1) {
                            lineNoDataTip.setVisibility(View.VISIBLE);
                            txtTip.setText("没有指定的搜索结果，请更换关键词");
                        } else {
                            lineNoDataTip.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if(dataTable.getMessage() != null) {
                        lineNoDataTip.setVisibility(View.VISIBLE);
                        txtTip.setText(dataTable.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Rows come from dataTable's list. The count is zero until a successful result with a list has
     * arrived, so getView is only asked for positions inside that list.
     */
    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ((dataTable != null &&
                    dataTable.isSuccess() &&
                    dataTable.getData() != null) ?
                    dataTable.getData().size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id, which the click listener compares with -1.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // A recycled row keeps its holder in its tag, so child views are looked up only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.content_frame_item2, null);
                mHolder = new ViewHolder();

                mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                mHolder.imgPho = (ImageView) convertView.findViewById(R.id.imgPho);
                mHolder.rbKwStar = (RatingBar) convertView.findViewById(R.id.rbKwStar);
                mHolder.txtFocus = (TextView) convertView.findViewById(R.id.txtFocus);
                mHolder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
                mHolder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
                mHolder.imgYuYue = (ImageView) convertView.findViewById(R.id.imgYuYue);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // Each entry in the list is itself a RestaurantTable that describes one restaurant.
            RestaurantTable data = dataTable.getData().get(position);
            // Stored on the holder so the click listener can pass it to ShopActivity.
            mHolder.rsp = data.getRsp();
            // Each handled openStatus value sets both the status text and the imgYuYue icon,
            // because a recycled row may still show them from another restaurant. Values outside 1
            // to 5 leave whatever the reused row already had.
            if("1".equals(data.getOpenStatus())) {
                mHolder.txtStatus.setVisibility(View.GONE);
                mHolder.imgYuYue.setVisibility(View.GONE);
            } else if("2".equals(data.getOpenStatus())) {
                mHolder.txtStatus.setVisibility(View.GONE);
                mHolder.imgYuYue.setVisibility(View.VISIBLE);
            } else if("3".equals(data.getOpenStatus())) {
                mHolder.txtStatus.setVisibility(View.VISIBLE);
                mHolder.txtStatus.setText("打烊");
                mHolder.imgYuYue.setVisibility(View.GONE);
            } else if("4".equals(data.getOpenStatus())) {
                mHolder.txtStatus.setVisibility(View.VISIBLE);
                mHolder.txtStatus.setText("忙碌不接单");
                mHolder.imgYuYue.setVisibility(View.GONE);
            } else if("5".equals(data.getOpenStatus())) {
                mHolder.txtStatus.setVisibility(View.VISIBLE);
                mHolder.txtStatus.setText("休假中");
                mHolder.imgYuYue.setVisibility(View.GONE);
            }
            // The star rating arrives as a string and is parsed to a float here.
            mHolder.rbKwStar.setRating(Float.parseFloat(data.getCommentStar()));

            String imgUrl = data.getLogo();
            // The placeholder is shown until the loader sets the logo; the URL is stored as the
            // view's tag before the loader is called.
            mHolder.imgPho.setImageResource(R.drawable.pic_123shop);
            mHolder.imgPho.setTag(imgUrl);
            imgLoader.setImg(mHolder.imgPho, imgUrl, imgLoader, mContext);
            mHolder.txtTitle.setText(data.getRsName());
            mHolder.txtFocus.setText("   |   " + "关注度:" + data.getFocus());

            // Joins getOrderMonNums, getMinSendFee and getMinSendTime into one slash-separated
            // line.
            String contentStr = "月售" + data.getOrderMonNums() + "单 / "
                    + " " + data.getMinSendFee() + "元起送"
                    + "  / " + " " + data.getMinSendTime() + "分钟";
            mHolder.txtContent.setText(contentStr);
            return convertView;
        }
    }

    /**
     * Per-row view references plus the restaurant's rsp, stored in the row's tag.
     */
    private class ViewHolder {
        TextView txtTitle, txtFocus, txtContent, txtStatus;
        ImageView imgPho, imgYuYue;
        RatingBar rbKwStar;
        String rsp;
    }

    /**
     * Closes the screen with no transition animation; used by both back and the close text.
     */
    private void outFrm(){
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        outFrm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtClose:
                outFrm();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // With dataTable cleared, later chgView posts skip the tip, the load-more append skips its
        // addAll, and getCount returns zero.
        imgLoader.clear();
        dataTable = null;
        super.onDestroy();
    }

}
