/*
 * Posts params to the stored "priServiceName" base address plus strUrl and reads the reply into an
 * AreasTable. An empty "data" field skips the Gson parse and copies only the result code and
 * message.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.AreasTable;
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

public class AreasService extends HttpConnet {

	/**
	 * 获取可发布地区
	 * @param strUrl
	 * @param params
	 */
	
	public AreasTable  getReturnMessage(String strUrl,String params,Context context){
		String url = MyShared.getData(context, "priServiceName");
		url += strUrl;
		AreasTable message = new AreasTable();
		try{
			String strTemp = post(url,params,context,true,false);
			if( strTemp != null && !"".equals(strTemp)){
				JSONObject jsonObjKey = new JSONObject(strTemp);
				String strData = jsonObjKey.get("data").toString();
				if(!"".equals(strData)){
		    		message = new GsonHelper<AreasTable>().fromJsonToEntity(strTemp, AreasTable.class);
				}else{
					// With empty data, the result and message come straight from the JSON, and the
					// check below then sets success only if that result is 1.
					message.setResult(jsonObjKey.getInt("result"));
					message.setMessage(jsonObjKey.get("message").toString());
				}
			}
			if(message==null){
				message = new AreasTable();
				// A null reply leaves the new table's message unset.
				if(strTemp!=null)
				    message.setMessage(strTemp);
			}
			else{
				if(message.getResult()==1)
					message.setSuccess(true);
			}
		}catch(SocketTimeoutException ste){
			// Socket and connect timeouts produce the same text; other exceptions keep their own
			// message.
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
