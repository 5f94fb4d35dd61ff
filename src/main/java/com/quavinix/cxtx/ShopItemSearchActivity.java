/*
 * Filters an in-memory list of shop items by title as the user types and returns the chosen item's
 * index to the calling screen. Each text change rebuilds dataList from MyGlobal.myDatas, keeping
 * only entries that are not marked isTop and whose foods title contains the trimmed text, then
 * notifies the adapter, which draws from dataList. Tapping a row sets result code
 * FinalReturn.ShopItemSearchActivityReturn with that entry's index as an extra and finishes. The
 * close text, the lineOut area and back all finish without setting a result.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavinix.entity.MyData;
import com.quavinix.finals.FinalReturn;
import com.quavinix.sys.MyGlobal;

import java.util.ArrayList;
import java.util.List;

public class ShopItemSearchActivity extends Activity implements View.OnClickListener {

    Adapter adapter;
    Handler handler = new Handler();
    /**
     * Filtered selection of the entries in MyGlobal.myDatas and the adapter's only data source; it
     * starts empty, so the list shows nothing until text is typed.
     */
    List<MyData> dataList = new ArrayList<MyData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shop_item_search);

        init();
    }

    /**
     * 参数初始化
     */
    private void init() {

        LinearLayout lineOut = (LinearLayout) findViewById(R.id.lineOut);
        lineOut.setOnClickListener(this);

        // Created once before the list is set up, and reused for every filter pass.
        adapter = new Adapter();

        ListView lvData = (ListView) findViewById(R.id.lvData);
        lvData.setAdapter(adapter);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // No header views are added to this list, so the clicked position arg2 is a direct
                // index into dataList.
                Intent intent = new Intent();
                System.out.println(dataList.get(arg2).index + " 主页面");
                intent.putExtra("index", dataList.get(arg2).index);
                setResult(FinalReturn.ShopItemSearchActivityReturn, intent);
                finish();
            }
        });


        TextView txtClose = (TextView) findViewById(R.id.txtClose);
        txtClose.setOnClickListener(this);

        EditText editSearch = (EditText) findViewById(R.id.editSearch);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String newText = s.toString().trim();
                // If the shared data has not been loaded, typing leaves the list as it is.
                if(MyGlobal.myDatas != null) {
                    // Blank or whitespace-only text empties the results instead of listing every
                    // item.
                    if(newText.length() < 1) {
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        dataList.clear();
                        for(int i=0;i<MyGlobal.myDatas.size();i++) {
                            // Matching is a case-sensitive substring test on the title; for
                            // example, the text "ab" matches any title that contains "ab"
                            // anywhere. Entries with isTop set are never listed.
                            if(!MyGlobal.myDatas.get(i).isTop &&
                                    MyGlobal.myDatas.get(i).foods.getTitle().indexOf(newText) != -1) {
                                dataList.add(MyGlobal.myDatas.get(i));
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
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
            // Falls through from the close text, so both views close the screen the same way.
            case R.id.lineOut:
                outFrm();
                break;
        }
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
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
            if (convertView == null) {
                convertView = LayoutInflater.from(ShopItemSearchActivity.this).inflate(R.layout.shop_item_search_item, null);
                mHolder = new ViewHolder();
                mHolder.txtCatName = (TextView) convertView.findViewById(R.id.txtCatName);
                mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                mHolder.txtMonOrders = (TextView) convertView.findViewById(R.id.txtMonOrders);
                mHolder.ratingBarItem = (RatingBar) convertView.findViewById(R.id.ratingBarItem);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.txtTitle.setText(dataList.get(position).foods.getTitle());
            mHolder.txtMonOrders.setText("月售" + dataList.get(position).foods.getMonOrders() + "份");
            // The comment star value arrives as a string and is parsed to set the rating.
            mHolder.ratingBarItem.setRating(Float.parseFloat(dataList.get(position).foods.getCommentStar()));
            return convertView;
        }
    }

    private class ViewHolder {
        TextView txtCatName, txtTitle, txtMonOrders;
        RatingBar ratingBarItem;
    }

    @Override
    public void onDestroy() {
        // Clears only this screen's filtered list; MyGlobal.myDatas is left as it is.
        dataList.clear();
        super.onDestroy();
    }
}
