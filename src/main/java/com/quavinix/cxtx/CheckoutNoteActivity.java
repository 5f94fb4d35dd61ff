/*
 * An order-note editor that receives a four-slot "beizhu" array: note text, extra-rice flag,
 * no-spicy flag and change amount. Its two preset toggles and four change buttons all edit the
 * note text directly. Confirming returns a new array and the trimmed note with the
 * FinalReturn.CheckoutNoteActivityReturn result code. The return button finishes without setting a
 * result.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavinix.finals.FinalReturn;

public class CheckoutNoteActivity extends Activity implements View.OnClickListener{

	TextView txtMoney1,txtMoney2,txtMoney3,txtMoney4;
	EditText editNote;
	//多加饭，不加辣
	LinearLayout lineJiaFan,lineBuJiaLa;
	/**
	 * Stays empty until a change button is chosen; returnNote fills slot 3 only when it is
	 * non-empty.
	 */
	String moneyTip="";
	String[] beiZhuData;
	//生成选中的块钱数组
	String[] moneyTips=new String[]{"10找零","20找零","50找零","100找零"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.checkout_note);
		// May be null when there is no earlier note; when present it must have at least four
		// slots, because slot 3 is read.
		beiZhuData=this.getIntent().getStringArrayExtra("beizhu");
		initView();
	}
//make a note 
	private void initView()
	{
		Button btnReturn=(Button)findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
		Button btnOk=(Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		txtMoney1=(TextView)findViewById(R.id.txtMoney1);
		txtMoney2=(TextView)findViewById(R.id.txtMoney2);
		txtMoney3=(TextView)findViewById(R.id.txtMoney3);
		txtMoney4=(TextView)findViewById(R.id.txtMoney4);
		txtMoney1.setTag(moneyTips[0]);
		txtMoney2.setTag(moneyTips[1]);
		txtMoney3.setTag(moneyTips[2]);
		txtMoney4.setTag(moneyTips[3]);
		txtMoney1.setOnClickListener(this);
		txtMoney2.setOnClickListener(this);
		txtMoney3.setOnClickListener(this);
		txtMoney4.setOnClickListener(this);

		editNote=(EditText)findViewById(R.id.editNote);
		lineJiaFan=(LinearLayout)findViewById(R.id.lineJiaFan);
		lineBuJiaLa=(LinearLayout)findViewById(R.id.lineBuJiaLa);
		lineJiaFan.setOnClickListener(this);
		lineBuJiaLa.setOnClickListener(this);

		if(beiZhuData!=null)
		{
			String content=beiZhuData[0];
			if(content==null)
			{
				content="";
			}
			editNote.setText(content);
			// Toggles are restored from substrings of the note text, not from slots 1 and 2 of the
			// array.
			if(content.indexOf("多加饭")!=-1)	//多加饭
			{
				((ImageView)lineJiaFan.findViewById(R.id.imgIcon)).setImageResource(R.drawable.sel2);
				lineJiaFan.setTag("多加饭");
			}
			if(content.indexOf("不加辣")!=-1)	//不加辣
			{
				((ImageView)lineBuJiaLa.findViewById(R.id.imgIcon)).setImageResource(R.drawable.sel2);
				lineBuJiaLa.setTag("不加辣");
			}
			//根据类容设置选中金额
			String selMoney=beiZhuData[3];
			if(selMoney!=null)
			{
				// An amount is highlighted only if it is stored and still appears in the note.
				// Restoring it moves it to the end, e.g. "20找零;多加饭;" becomes "多加饭;20找零;".
				boolean isSelMoney=content.indexOf(selMoney)!=-1;
				if(moneyTips[0].equals(selMoney)&&isSelMoney)
				{
					setTxtMonetBg(txtMoney1);
				}
				else if(moneyTips[1].equals(selMoney)&&isSelMoney)
				{
					setTxtMonetBg(txtMoney2);
				}
				else if(moneyTips[2].equals(selMoney)&&isSelMoney)
				{
					setTxtMonetBg(txtMoney3);
				}
				else if(moneyTips[3].equals(selMoney)&&isSelMoney)
				{
					setTxtMonetBg(txtMoney4);
				}
			}
		}
	}

	private void initText()
	{
		txtMoney1.setBackgroundColor(Color.TRANSPARENT);
		txtMoney2.setBackgroundColor(Color.TRANSPARENT);
		txtMoney3.setBackgroundColor(Color.TRANSPARENT);
		txtMoney4.setBackgroundColor(Color.TRANSPARENT);

		txtMoney1.setTextColor(Color.parseColor("#5E5E5E"));
		txtMoney2.setTextColor(Color.parseColor("#5E5E5E"));
		txtMoney3.setTextColor(Color.parseColor("#5E5E5E"));
		txtMoney4.setTextColor(Color.parseColor("#5E5E5E"));
	}


	//返回备注：返回两个参数
	//1:备注的结果
	//2:显示的备注内容
	private void returnNote()
	{
		// A fresh array; slots for unset toggles or no chosen amount stay null.
		beiZhuData=new String[4];
		beiZhuData[0]=editNote.getText().toString().trim();	//备注
		if(lineJiaFan.getTag()!=null)
			beiZhuData[1]=lineJiaFan.getTag().toString();
		if(lineBuJiaLa.getTag()!=null)
			beiZhuData[2]=lineBuJiaLa.getTag().toString();
		if(moneyTip.length()>0)
			beiZhuData[3]=moneyTip;

		Intent intent=new Intent();
		intent.putExtra("beizhu", beiZhuData);
		intent.putExtra("beizhuShow", editNote.getText().toString().trim());
		this.setResult(FinalReturn.CheckoutNoteActivityReturn, intent);
		this.finish();
	}

	//点选块钱
	private void setTxtMonetBg(View v)
	{
		initText();
		((TextView)v).setTextColor(Color.parseColor("#FFFFFF"));
		v.setBackgroundColor(Color.parseColor("#F05025"));
		moneyTip=v.getTag().toString();
		String noteStr=editNote.getText().toString();	//原始的注解
		// Every listed amount is stripped, first with its ';' and then bare, so exactly one
		// remains, at the end: "多加饭;10找零;" with 50 chosen becomes "多加饭;50找零;".
		for(String str:moneyTips)
		{
			if(noteStr.indexOf(str+";")!=-1)
				noteStr=noteStr.replaceAll(str+";", "");
			if(noteStr.indexOf(str)!=-1)
				noteStr=noteStr.replaceAll(str, "");
		}
		noteStr+=moneyTip+";";
		editNote.setText(noteStr);
	}

	//编辑内容
	//传入true:添加  false:移除
	private void chgEditContent(boolean isAdd,String content)
	{
		String txt=editNote.getText().toString();
		if(isAdd)
		{
			// Adding is skipped when the phrase already appears anywhere, so it is never
			// duplicated; removal strips the ';' form first, then any bare occurrence.
			if(txt.indexOf(content)==-1)
			{
				txt+=content+";";
				editNote.setText(txt);
			}
		}
		else
		{
			if(txt.indexOf(content)!=-1)
			{
				txt=txt.replace(content+";", "").replace(content, "");
				editNote.setText(txt);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnReturn:	//返回
				this.finish();
				break;
			case R.id.btnOk:		//确定备注
				returnNote();
				break;
			case R.id.lineJiaFan:		//多加饭
				//修改备注，更改图片
				if(v.getTag()==null)	//不存在
				{
					this.chgEditContent(true,"多加饭");
					v.setTag("多加饭");
					((ImageView)v.findViewById(R.id.imgIcon)).setImageResource(R.drawable.sel2);
				}
				else
				{
					this.chgEditContent(false,"多加饭");
					v.setTag(null);
					((ImageView)v.findViewById(R.id.imgIcon)).setImageResource(R.drawable.sel);
				}
				break;
			case R.id.lineBuJiaLa:		//不加辣
				//修改备注，更改图片
				if(v.getTag()==null)	//不存在
				{
					this.chgEditContent(true,"不加辣");
					v.setTag("不加辣");
					((ImageView)v.findViewById(R.id.imgIcon)).setImageResource(R.drawable.sel2);
				}
				else
				{
					this.chgEditContent(false,"不加辣");
					v.setTag(null);
					((ImageView)v.findViewById(R.id.imgIcon)).setImageResource(R.drawable.sel);
				}
				break;
			case R.id.txtMoney1:
			case R.id.txtMoney2:
			case R.id.txtMoney3:
			case R.id.txtMoney4:
				//选中找零金额
				setTxtMonetBg(v);
				break;
		}
	}
}
