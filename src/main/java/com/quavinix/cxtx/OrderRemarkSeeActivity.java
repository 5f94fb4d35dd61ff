/*
 * Shows a read-only view of one order's review and lists each food item in the order below it. The
 * QueryOrdersTable arrives in the "data" Intent extra and is shared by the header setup in
 * initView and by the inner Adapter, which reads its food list on every bind. Rows whose food
 * already has a comment show its rating, text and time. Other rows show a button that opens
 * OrderRemarkActivity with the whole order and isFoodPraise set. When that screen returns
 * OrderRemarkActivityReturn, this activity passes OrderRemarkSeeActivityReturn to its own caller
 * and closes.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavinix.entity.QueryOrdersTable;
import com.quavinix.finals.FinalReturn;

public class OrderRemarkSeeActivity extends Activity implements View.OnClickListener{
	 Context mContext;
     QueryOrdersTable data;
     ListView lvData;
     Handler handler = new Handler();
     /**
      * Read only by outFrm, which sets OrderRemarkActivityReturn as the result before finishing
      * when this is true.
      */
     boolean isRetuenUpd = false;
     
     @Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.order_remark_see);
 		mContext = this;
 		initView();
     }

    private void initView() {
    	// The "data" extra must be a non-null QueryOrdersTable, because every header field below
    	// and the Adapter read from it.
    	data = (QueryOrdersTable)getIntent().getSerializableExtra("data");
    	
    	TextView txtRsName = (TextView)findViewById(R.id.txtRsName);
    	txtRsName.setText(data.getRsName());
    	
    	TextView txtCommentTime = (TextView)findViewById(R.id.txtCommentTime);
    	txtCommentTime.setText(data.getCommentTime());
    	
    	TextView txtContent = (TextView)findViewById(R.id.txtContent);
    	
    	// The getFwStar values "3", "2" and "1" map to the positive, neutral and negative labels.
    	// Any other value, including null, leaves only the prefix, so the delivery part follows it
    	// directly. For example, fwStar "2" with sTime "35" gives the neutral label followed by
    	// the delivery text ending in "35min".
    	String txt = "服务质量：";
    	if("3".equals(data.getFwStar())){
    		txt += "好评";
    	}else if("2".equals(data.getFwStar())){
    		txt += "中评";
    	}else if("1".equals(data.getFwStar())){
    		txt += "差评";
    	}
    	txt += "     配送时间：";
    	// Plain string concatenation, so a null sTime produces "nullmin".
    	txt += data.getsTime()+"min";
    	
    	txtContent.setText(txt);
    	
    	TextView txtContentMain = (TextView)findViewById(R.id.txtContentMain);
    	txtContentMain.setText(data.getContent());
    	
		Button btnReturn = (Button)findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(this);
        
        lvData = (ListView)findViewById(R.id.lvData);
        // The Adapter reads data when the list asks for rows, so data must already be set, which
        // happens at the top of initView.
        lvData.setAdapter(new Adapter());
    }

    
    @Override
	public void onBackPressed() {
    	outFrm();
	}
    
    /**
     * Both the back key and the return button go through here, so the two exits report the same
     * result.
     */
    private void outFrm(){
    	if(isRetuenUpd)
    		setResult(FinalReturn.OrderRemarkActivityReturn);
    	finish();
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
		// Every list row's praise button shares this listener, so the tapped row is not identified
		// and the whole order is forwarded.
		case R.id.btnPraise:
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", data);
			Intent intent = new Intent(mContext,OrderRemarkActivity.class);
			intent.putExtras(bundle);
			intent.putExtra("isFoodPraise", true);
			// The request code is OrderRemarkActivityReturn, but onActivityResult tests only the
			// result code.
			startActivityForResult(intent, FinalReturn.OrderRemarkActivityReturn);
			break;
		default:
			break;
		}
	}
     
	/**
	 * 弹出窗口回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that comes back with this result code closes this screen as well and reports
		// OrderRemarkSeeActivityReturn upward.
		if(resultCode == FinalReturn.OrderRemarkActivityReturn){
			setResult(FinalReturn.OrderRemarkSeeActivityReturn);
			finish();
		}
	}
	
	/**
	 * Builds one row per food item in data.getoFoods(). Views are recycled through the ViewHolder
	 * stored in each row's tag.
	 */
	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null food list yields zero rows, so getView never indexes into it.
			return data.getoFoods()==null?0:data.getoFoods().size();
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
			if(convertView == null){
				// The row is inflated with a null parent, so layout_ attributes on the item's root
				// view are not applied.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.order_remark_see_item, null);
				mHolder = new ViewHolder();
				mHolder.txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
				mHolder.rbKwStar = (RatingBar)convertView.findViewById(R.id.rbKwStar);
				mHolder.txtContent = (TextView)convertView.findViewById(R.id.txtContent);
				mHolder.txtTime = (TextView)convertView.findViewById(R.id.txtTime);
				mHolder.btnPraise = (Button)convertView.findViewById(R.id.btnPraise);
				// The activity's onClick handles this through the R.id.btnPraise case.
				mHolder.btnPraise.setOnClickListener(OrderRemarkSeeActivity.this);
				convertView.setTag(mHolder);
			}else
				mHolder = (ViewHolder)convertView.getTag();
			
			// Reassigned on every bind because a recycled holder still points at the food item
			// from its previous position.
			mHolder.oFoods = data.getoFoods().get(position);
			
			// has_comment "1" marks a commented item. Both branches set all four views'
			// visibility, so a recycled row from the other state is fully reset.
			if("1".equals(mHolder.oFoods.getHas_comment())){
				mHolder.btnPraise.setVisibility(View.GONE);
				mHolder.txtTime.setVisibility(View.VISIBLE);
				mHolder.rbKwStar.setVisibility(View.VISIBLE);
				mHolder.txtContent.setVisibility(View.VISIBLE);
				
				mHolder.txtTitle.setText(mHolder.oFoods.getTitle());
				mHolder.txtContent.setText(mHolder.oFoods.getContent());
				// Integer.parseInt throws NumberFormatException for a null or non-numeric kwStar.
				// A value of "4" shows four full stars.
				mHolder.rbKwStar.setRating(Integer.parseInt(mHolder.oFoods.getKwStar()));
				mHolder.txtTime.setText(mHolder.oFoods.getCommentTime());
			}else{
				mHolder.btnPraise.setVisibility(View.VISIBLE);
				mHolder.rbKwStar.setVisibility(View.GONE);
				mHolder.txtContent.setVisibility(View.GONE);
				mHolder.txtTime.setVisibility(View.GONE);
				mHolder.txtTitle.setText(mHolder.oFoods.getTitle());
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's child views and the food item it currently shows, so getView skips
	 * findViewById on recycled rows.
	 */
	private class ViewHolder{
		TextView txtTitle,txtContent,txtTime;
		RatingBar rbKwStar;
		Button btnPraise;
		QueryOrdersTable.OFoods oFoods;
	}
     
}
