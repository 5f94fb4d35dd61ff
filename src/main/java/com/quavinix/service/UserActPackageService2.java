/*
 * Posts to the stored "priServiceName" base address and reads the reply with JSONObject before
 * Gson. When "data" is non-empty the whole reply becomes a UserActPackageTable2; otherwise only
 * "message" is copied. Success comes from the "result" field, and every failure falls through to
 * the single return with just a message.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.UserActPackageTable2;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class UserActPackageService2 extends HttpConnet{


	public UserActPackageTable2 getReturnMessage(String urlStr,String parmas,Context context) {


		String serviceName=MyShared.getData(context,"priServiceName");

		String url=serviceName+urlStr;

		UserActPackageTable2 returnMessage=new UserActPackageTable2();

		String result = null;

		try{
			
			result = this.post(url, parmas,context,true,false);
			
			if(result!=null&&!"".equals(result))
			{
				
				JSONObject jsonObj = new JSONObject(result);
				// get throws when "data" is absent, and the general catch turns that into a
				// message. A JSON null prints as "null", not "", so it still goes to Gson.
				String dataStr = jsonObj.get("data").toString();
				// an empty "data" means the server only sent a message
				if(!"".equals(dataStr)){
					GsonHelper<UserActPackageTable2> gsonHelper=new GsonHelper<UserActPackageTable2>();

					returnMessage=gsonHelper.fromJsonToEntity(result, UserActPackageTable2.class);
				}else{
					returnMessage.setMessage(jsonObj.get("message").toString());
				}
				// Success requires result code 1; a null Gson result is handled below.
				if(returnMessage!=null)
					returnMessage.setSuccess(jsonObj.optInt("result")==1);
				
			}

			if(returnMessage==null)
			{
				returnMessage=new UserActPackageTable2();

				if(result==null)
				{
					returnMessage.setMessage("");
				}else
				{
					returnMessage.setMessage(result);
				}
			}


		}catch(SocketTimeoutException ste){
			// These catches do not return early; the shared return below hands back the table with
			// only its message set.
			returnMessage.setMessage("网络连接超时！");

		}catch(ConnectTimeoutException ste){

			returnMessage.setMessage("网络连接超时！");

		}catch(NonetException em){

			returnMessage.setMessage("你的网络环境出现异常，请检查网络！");

		}catch(Exception e){

			returnMessage.setMessage(e.getMessage()+"");

		}

		return returnMessage;
	}
}
