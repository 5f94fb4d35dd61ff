/*
 * Posts to a path under the base address stored as "priServiceName" and parses the JSON reply into
 * a RefreshShopCarTable. Transport failures return early with just a message set. Otherwise a null
 * parse becomes a message-only table, and result code 1 sets success.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.RefreshShopCarTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class RefreshShopCarService extends HttpConnet{

	public RefreshShopCarTable getReturnMessage(String urlStr, String parmas, Context context) {

		String serviceName=MyShared.getData(context, "priServiceName");

		String url=serviceName+urlStr;

		// Built before the request so every catch below has an object to put a message on.
		RefreshShopCarTable returnMessage=new RefreshShopCarTable();

		String result = null;

		try{

			result= this.post(url, parmas,context,true,false);//需要add Cookie

			if(result!=null&&!"".equals(result))
			{
				GsonHelper<RefreshShopCarTable> gsonHelper=new GsonHelper<RefreshShopCarTable>();

				returnMessage=gsonHelper.fromJsonToEntity(result, RefreshShopCarTable.class);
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

			// Adding "" stores the text "null" when the exception has no message.
			returnMessage.setMessage(e.getMessage()+"");
			return returnMessage;

		}


		try{

			if(returnMessage==null)
			{
				returnMessage=new RefreshShopCarTable();

				if(result==null)
				{
					returnMessage.setMessage("");
				}else
				{
					returnMessage.setMessage(result);
				}
			}else
			{
				// Only code 1 means success. An empty reply skips parsing and leaves the fresh
				// table's own result in place.
				if(returnMessage.getResult()==1){
					returnMessage.setSuccess(true);
				}

			}

		}catch(Exception ee){

			returnMessage.setMessage(ee.getMessage()+"");
		}

		return returnMessage;
	}




}
