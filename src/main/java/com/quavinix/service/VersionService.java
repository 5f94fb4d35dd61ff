/*
 * Posts to a base address taken from a string resource rather than shared preferences, with the
 * opposite pair of post flags. It maps the reply onto a VersionTable using the same two-stage
 * handling as the other services.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.cxtx.R;
import com.quavinix.entity.VersionTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class VersionService extends HttpConnet{


	public VersionTable getReturnMessage(String urlStr, String parmas, Context context) {

		String url=context.getString(R.string.publicServiceName)+urlStr;

		VersionTable returnMessage=new VersionTable();
		
		String result = null;
		
		try{
			
			result= this.post(url, parmas,context,false,true);
			
			if(result!=null&&!"".equals(result))
			{

				GsonHelper<VersionTable> gsonHelper=new GsonHelper<VersionTable>();
				returnMessage=gsonHelper.fromJsonToEntity(result, VersionTable.class);
			}
			
     
		}catch(SocketTimeoutException ste){

			returnMessage.setMessage("网络连接超时！");
			return returnMessage;

		}catch(ConnectTimeoutException ste){

			returnMessage.setMessage("网络连接超时！");
			return returnMessage;
			
		}catch(NonetException em){
			
			returnMessage.setMessage("你的网络环境出现异常，请检查网络！");
			return returnMessage;
			
		}catch(Exception e){

			// getMessage() is stored without adding "", so the message can be null here.
			returnMessage.setMessage(e.getMessage());
			return returnMessage;

		}

		
		try{
			
			if(returnMessage==null)
			{
				returnMessage=new VersionTable();
				
				// No reply at all gives an empty message, while a reply that parsed to null is
				// kept as the message text.
				if(result==null)
				{
					returnMessage.setMessage("");
				}else
				{
					returnMessage.setMessage(result);
				}
			}else
			{
				if(returnMessage.getResult()==1){
					returnMessage.setSuccess(true);
				}

			}
			
		}catch(Exception ee){
			
			returnMessage.setMessage(ee.getMessage());
		}

		return returnMessage;
	}
}
