/*
 * Posts params to the stored "priServiceName" base address plus strUrl and parses the JSON reply
 * into a CanGuanTable with Gson. A result of 1 marks success, and the catches turn timeouts, a
 * missing network or other errors into the message text.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.CanGuanTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 获取餐馆列表接口实现类
 */

public class CanGuanService extends HttpConnet {

	/**
	 * 获取菜馆列表
	 * @param strUrl
	 * @param params
	 */
	
	public CanGuanTable  getReturnMessage(String strUrl,String params,Context context){
		String url = MyShared.getData(context, "priServiceName");
		url += strUrl;
		CanGuanTable message = new CanGuanTable();
		try{
			String strTemp = post(url,params,context,true,false);
			if( strTemp != null && !"".equals(strTemp)){
		    	message = new GsonHelper<CanGuanTable>().fromJsonToEntity(strTemp, CanGuanTable.class);
			}
			if(message==null){
				message = new CanGuanTable();
				// Unlike the sibling services, a null reply is passed as it is to setMessage.
				message.setMessage(strTemp);
			}
			else{
				// Only a result of exactly 1 sets success; any other code leaves the server's own
				// message for the caller.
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
