/*
 * Sends a message or suggestion to the server and closes on success. An optional "rsp" intent
 * extra is sent with the message; when it is absent or empty, the title is replaced and an empty
 * value is sent. Logged-in users skip the contact field, and guests must enter an email address or
 * a mobile number.
 */
package com.quavinix.cxtx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavinix.entity.ObjTable;
import com.quavinix.service.ObjService;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;
import com.quavinix.util.ProgressDialogShow;
import com.quavinix.util.ToastShow;

public class LeaveMsgActivity  extends Activity  implements View.OnClickListener {
	Context mContext;
	Handler handler=new Handler();
	String rsp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leave_msg);
		mContext=this;
		// An absent extra becomes "", so the later chgParamsValue call always gets a non-null
		// value.
		rsp=getIntent().getStringExtra("rsp");
		if(rsp==null||"".equals(rsp))
		{
			rsp="";
			TextView txtTitle=(TextView)findViewById(R.id.txtTitle);
			txtTitle.setText("反馈建议");
		}
		init();
	}
	private void init()
	{
		Button btnReturn=(Button)findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
		Button btnOk=(Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		// A logged-in user's contact row is hidden, and the contact checks in addMsg are skipped
		// for them.
		if(MyGlobal.isLogin()==true)
		{
			LinearLayout linePhone=(LinearLayout)findViewById(R.id.linePhone);
			linePhone.setVisibility(View.GONE);
		}
	}
	private void addMsg()
	{
		EditText editPhone=(EditText)findViewById(R.id.editPhone);
		EditText editMsg=(EditText)findViewById(R.id.editMsg);
		final String txtPhone=editPhone.getText().toString().trim();
		final String txtMsg=editMsg.getText().toString().trim();
		// The message is checked before login state, so an empty message is always rejected first.
		if(txtMsg.length()<1)
		{
			ToastShow.ToastShowMesage(this, "留言内容不能为空");
		}
		else
		{	//判断是否登录
			if(MyGlobal.isLogin()==false)
			{
				if(txtPhone.length()<1)
				{
					ToastShow.ToastShowMesage(this, "联系方式不能为空");
					return;
				}
				else if(DisplayUtil.isEmail(txtPhone)==false&&DisplayUtil.isMobile(txtPhone)==false)
				{
					ToastShow.ToastShowMesage(this, "联系方式必须是邮箱或者手机号码");
					return;
				}
			}
			DisplayUtil.hideInput(this);
			ProgressDialogShow.showLoadDialog(this, false, "留言中...");
			new Thread(new Runnable(){
				public void run() {
					try
					{
						//参数
						String parmaStr="access_token="+MyShared.getAccessToken(mContext);
						parmaStr+="&latlng="+MyShared.getLatLng(mContext);
						parmaStr+="&content="+DisplayUtil.chgParamsValue(txtMsg);
						parmaStr+="&contact="+DisplayUtil.chgParamsValue(txtPhone);
						parmaStr+="&rsp="+DisplayUtil.chgParamsValue(rsp);
						ObjService tableService=new ObjService();
						ObjTable objTable = tableService.getReturnMessage("tk_api.php?m=message&a=leaveMsg", parmaStr, mContext);
						if(objTable.isSuccess())
						{
							// The success toast and finish run together on the main thread, so the
							// screen closes right after the message appears.
							handler.post(new Runnable(){
								public void run() {
									ToastShow.ToastShowMesage(LeaveMsgActivity.this, "留言成功", handler);
									LeaveMsgActivity.this.finish();
								}
							});
						}
						else
						{
							if(objTable.getMessage()!=null)
							{
								ToastShow.ToastShowMesage(LeaveMsgActivity.this,objTable.getMessage(), handler);
							}
						}
					}
					catch(Exception ex)
					{
						System.out.println(""+ex.getMessage());
						// Network or parse failures are shown as a toast with the exception
						// message, which may be "null".
						ToastShow.ToastShowMesage(mContext, ex.getMessage()+"", handler);
					}
					finally
					{
						// Dismisses the dialog whether the call succeeds, fails or throws.
						ProgressDialogShow.dismissDialog();
					}
				}
			}).start();
		}
	}
	public void onDestroy()
	{
		System.gc();
		super.onDestroy();
	}
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btnReturn:
				finish();
				break;
			case R.id.btnOk:
				addMsg();
				break;
		}
	}
}
