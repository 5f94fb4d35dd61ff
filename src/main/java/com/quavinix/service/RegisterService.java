/*
 * Posts parameters to a path under the stored "priServiceName" base address and maps the JSON
 * reply onto a RegisterTable. It uses the same two stages as the other table services: catch
 * blocks return early with a message, then a null parse or result code 1 is handled.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.RegisterTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class RegisterService extends HttpConnet{


	/*
	 * @return 从webservice那里获得RegisterTable的对象数据*/ 
	public RegisterTable getReturnMessage(String urlStr,String parmas,Context context){
		String serviceName=MyShared.getData(context,"priServiceName");

		String url=serviceName+urlStr;

		RegisterTable returnMessage=new RegisterTable();

		String result = null;

		try{

			result= this.post(url, parmas,context, true, false);//需要add Cookie

			// A null or empty reply is not parsed, so the default table built above is what gets
			// returned.
			if(result!=null&&!"".equals(result))
			{
				GsonHelper<RegisterTable> gsonHelper=new GsonHelper<RegisterTable>();

				returnMessage=gsonHelper.fromJsonToEntity(result, RegisterTable.class);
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

			// When parsing gives null, a new table carries the raw reply as its message, or "" if
			// no reply arrived.
			if(returnMessage==null)
			{
				returnMessage=new RegisterTable();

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

			returnMessage.setMessage(ee.getMessage()+"");
		}

		return returnMessage;
	}
}
