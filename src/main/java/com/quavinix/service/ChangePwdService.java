/*
 * Posts params to the stored "priServiceName" base address plus strUrl and parses the JSON reply
 * into a ChangePwdTable. A result of 1 marks success, and exceptions become message text, so this
 * method itself throws nothing.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.ChangePwdTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 重置密码接口实现类
 */

public class ChangePwdService extends HttpConnet {
	
	/**
	 * 获取后台返回的信息数据
	 * @param strUrl
	 * @param params
	 */
	
	public ChangePwdTable  getReturnMessage(String strUrl,String params,Context context){
		String url = MyShared.getData(context, "priServiceName");
		url += strUrl;
		ChangePwdTable message = new ChangePwdTable();
		try{
			// The last argument to post is true here, while the other services in this package
			// pass false.
			String strTemp = post(url,params,context,true,true);
			if( strTemp != null && !"".equals(strTemp)){
					message = new GsonHelper<ChangePwdTable>().fromJsonToEntity(strTemp, ChangePwdTable.class);
			}
			// A null parse keeps the raw reply as the message, or "" when no reply came.
			if(message==null){
				message = new ChangePwdTable();
				if(strTemp==null)
					message.setMessage("");
				else
				    message.setMessage(strTemp);
			}
			else{
				if(message.getResult()==1)
					message.setSuccess(true);
			}
		}catch(SocketTimeoutException ste){
			message.setMessage("网络连接超时！");
		}catch(ConnectTimeoutException cte){
			message.setMessage("网络连接超时！");
		}catch(NonetException ne){
			message.setMessage("你的网络环境出现异常，请检查网络！");
		}catch(Exception e){
			message.setMessage(e.getMessage() + "");
		}
		return message;
	}
}
