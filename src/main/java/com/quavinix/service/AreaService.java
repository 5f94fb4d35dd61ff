/*
 * Posts params to the stored "priServiceName" base address plus strUrl and reads the reply into an
 * AreaTable. The reply is first opened as a JSONObject, so that an empty "data" field keeps only
 * the server's "message" instead of a full parse.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.AreaTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * 省市区地址接口实现类
 */

public class AreaService extends HttpConnet {

	/**
	 * 获取所有可发布地区
	 * @param strUrl
	 * @param params
	 */
	
	public AreaTable  getReturnMessage(String strUrl,String params,Context context){
		String url = MyShared.getData(context, "priServiceName");
		url += strUrl;
		AreaTable message = new AreaTable();
		try{
			String strTemp = post(url,params,context,true,false);
			if( strTemp != null && !"".equals(strTemp)){
				JSONObject jsonObjKey = new JSONObject(strTemp);
				// get throws a JSONException when the reply has no "data" key; the generic catch
				// then stores that exception's message.
				String strData = jsonObjKey.get("data").toString();
				if(!"".equals(strData)){
					message = new GsonHelper<AreaTable>().fromJsonToEntity(strTemp, AreaTable.class);
				}else{
					message.setMessage(jsonObjKey.get("message").toString());
				}
				// Success is set for any non-empty reply whatever its result code, while the
				// sibling services require a result of 1.
				message.setSuccess(true);
			}
			if(message==null){
				message = new AreaTable();
				if(strTemp==null)
					message.setMessage("");
				else
				    message.setMessage(strTemp);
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
