/*
 * Posts form parameters to a server address made of the stored "priServiceName" prefix plus the
 * given path, and turns the JSON reply into a RestaurantTable2. Failures are not thrown but
 * reported through the returned object's message: timeouts, no network, or any other exception. A
 * parsed reply whose result is 1 is marked successful.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.RestaurantTable2;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class RestaurantService2 extends HttpConnet{
	/*
	 * @return 从webservice那里获得RestaurantTable2的对象数据*/
	public RestaurantTable2 getReturnMessage(String urlStr,String parmas,Context context){
		String serviceName=MyShared.getData(context,"priServiceName");

		String url=serviceName+urlStr;

		RestaurantTable2 returnMessage=new RestaurantTable2();

		String result = null;

		try{

			result= this.post(url, parmas,context,true,false);//需要add Cookie


			if(result!=null&&!"".equals(result))
			{
				GsonHelper<RestaurantTable2> gsonHelper=new GsonHelper<RestaurantTable2>();

				returnMessage=gsonHelper.fromJsonToEntity(result, RestaurantTable2.class);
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

			returnMessage.setMessage(e.getMessage()+"");
			return returnMessage;

		}


		try{

			// If parsing yields null, a new object carries the raw reply text as its message.
			if(returnMessage==null)
			{
				returnMessage=new RestaurantTable2();

				if(result==null)
				{
					returnMessage.setMessage("");
				}else
				{
					returnMessage.setMessage(result);
				}
			}else
			{
				// Only result 1 sets success.
				if(returnMessage.getResult()==1){
					returnMessage.setSuccess(true);
				}

			}

		}catch(Exception ee){

			returnMessage.setMessage(ee.getMessage()+"");
		}

		return returnMessage;
	}}
