/*
 * Posts params to the stored "priServiceName" base address with strUrl appended and turns the JSON
 * reply into an AddAddressTable. Every exception is caught, so the caller gets a table whose
 * message holds either the reply or an error text.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.AddAddressTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 增加收货地址接口实现类
 */

public class AddAddressService extends HttpConnet {
	
	/**
	 * 获取后台返回的信息数据
	 * @param strUrl
	 * @param params
	 */
	
	public AddAddressTable  getReturnMessage(String strUrl,String params,Context context){
		String url = MyShared.getData(context, "priServiceName");
		url += strUrl;
		AddAddressTable message = new AddAddressTable();
		try{
			String strTemp = post(url,params,context,true,false);
			if( strTemp != null && !"".equals(strTemp)){
					message = new GsonHelper<AddAddressTable>().fromJsonToEntity(strTemp, AddAddressTable.class);
			}
			// If Gson gives null, the raw reply becomes the message, or "" when there was no
			// reply; a parsed reply counts as a success only when its result is 1.
			if(message==null){
				message = new AddAddressTable();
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
			// Appending "" turns a null exception message into the text "null".
			message.setMessage(e.getMessage() + "");
		}
		return message;
	}
}
