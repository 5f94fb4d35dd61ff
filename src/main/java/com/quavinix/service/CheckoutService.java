/*
 * Posts params to the stored "priServiceName" base address plus strUrl and parses the JSON reply
 * into a CheckoutTable with Gson. Success requires a result of 1, and network failures are
 * reported through the message rather than thrown.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.CheckoutTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 余额结算接口实现类
 */

public class CheckoutService extends HttpConnet {

	/**
	 * 余额结算
	 * @param strUrl
	 * @param params
	 */
	
	public CheckoutTable  getReturnMessage(String strUrl,String params,Context context){
		String url = MyShared.getData(context, "priServiceName");
		url += strUrl;
		CheckoutTable message = new CheckoutTable();
		try{
			String strTemp = post(url,params,context,true,false);
			if( strTemp != null && !"".equals(strTemp)){
					message = new GsonHelper<CheckoutTable>().fromJsonToEntity(strTemp, CheckoutTable.class);
			}
			if(message==null){
				message = new CheckoutTable();
				// Only a non-null reply is copied into the message; with no reply, the message
				// stays unset.
				if(strTemp!=null)
				    message.setMessage(strTemp);
			}
			else{
				// For example, a reply whose result is 0 parses fine but leaves success unset.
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
