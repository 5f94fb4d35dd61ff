/*
 * Posts parameters to an endpoint under the base address stored through MyShared as priServiceName
 * and maps the JSON reply directly onto a GetUserFocusTable through GsonHelper. Each exception
 * type returns the fresh entity with a message. A parsed reply gets its success flag only when
 * result equals 1.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.GetUserFocusTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class GetUserFocusService extends HttpConnet {

	public GetUserFocusTable getReturnMessage(String url, String parmas,
			Context context) {
		String serviceName = MyShared.getData(context,"priServiceName");		
		String upurl = serviceName + url;
		String result = null;
		GetUserFocusTable returnMessage = new GetUserFocusTable();
		try {
			
			result = post(upurl, parmas, context,true,false);				
			// Null or empty bodies skip Gson, leaving the default entity for the result check.
			if (result != null && !"".equals(result)) {			
				GsonHelper<GetUserFocusTable> gsonHelper = new GsonHelper<GetUserFocusTable>();
				returnMessage = gsonHelper.fromJsonToEntity(result,GetUserFocusTable.class);
			}
		} catch (SocketTimeoutException ex) {
			returnMessage.setMessage("网络连接超时！");
			return returnMessage;
		} catch (ConnectTimeoutException ex) {
			returnMessage.setMessage("网络连接超时！");
			return returnMessage;
		} catch (NonetException e) {
			returnMessage.setMessage("你的网络环境出现异常，请检查网络！");
			return returnMessage;
		} catch (Exception e) {
			// Appending "" makes a null exception message the text "null".
			returnMessage.setMessage(e.getMessage()+"");
			return returnMessage;
		}
		if (returnMessage == null) {
			returnMessage = new GetUserFocusTable();
			// A null body leaves the message unset; otherwise the raw body becomes the message.
			if (result == null) {					
			} else {
				returnMessage.setMessage(result);
			}
		} else {
			if (returnMessage.getResult() == 1) {
				returnMessage.setSuccess(true);
			}
		}

		return returnMessage;
	}
}
