/*
 * Posts parameters to an endpoint under the base address in the publicServiceName string resource
 * and maps the JSON reply onto a CitysTable. Timeouts, no-network errors and other exceptions
 * return a CitysTable that carries only a message. A parsed reply is marked successful only when
 * its result field is 1.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.cxtx.R;
import com.quavinix.entity.CitysTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class CitysService extends HttpConnet {
	public CitysTable getReturnMessage(String url, String parmas, Context context) {
		String upurl = context.getString(R.string.publicServiceName) + url;
		String result = null;
		CitysTable returnMessage = new CitysTable();
		try {
			
			// An empty or null body skips parsing, so the fresh CitysTable reaches the result
			// check unchanged.
			result = post(upurl, parmas, context,false,false);				
			if (result != null && !"".equals(result)) {			
				GsonHelper<CitysTable> gsonHelper = new GsonHelper<CitysTable>();
				returnMessage = gsonHelper.fromJsonToEntity(result,CitysTable.class);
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
			// No empty string is appended here, so an exception without a message leaves the
			// message null.
			returnMessage.setMessage(e.getMessage());
			return returnMessage;
		}
		if(returnMessage==null){
			returnMessage = new CitysTable();
			if(result==null){
				returnMessage.setMessage("");					
			}else{
				returnMessage.setMessage(result); 
			}
		}else{
			if(returnMessage.getResult()==1){
				returnMessage.setSuccess(true);
			}
		}
			
		return returnMessage;
	}
}
