/*
 * Fetches a message list as a GetMsgListTable from an endpoint under the base address stored
 * through MyShared as priServiceName. The body is opened with org.json. Gson maps it only when
 * data is not an empty string. Otherwise result and message are copied from the JSON object by
 * hand. Exceptions short-circuit with a message, and success follows result being 1.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.GetMsgListTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetMsgListService extends HttpConnet {

	public GetMsgListTable getReturnMessage(String url, String parmas,
			Context context) {
		String serviceName = MyShared.getData(context,"priServiceName");		
		String upurl = serviceName + url;
		String result = null;
		GetMsgListTable returnMessage = new GetMsgListTable();
		try {
			
			result = post(upurl, parmas, context,true,false);				
			if (result != null && !"".equals(result)) {			
				JSONObject jojson = new JSONObject(result);
				// A JSON null data value yields "null", not "", so it still takes the Gson path.
				String data = jojson.get("data").toString();
				if(!"".equals(data)){
					GsonHelper<GetMsgListTable> gsonHelper = new GsonHelper<GetMsgListTable>();
					returnMessage = gsonHelper.fromJsonToEntity(result,GetMsgListTable.class);
				}else{
					returnMessage.setResult(jojson.getInt("result"));
					returnMessage.setMessage(jojson.get("message").toString());
				}				
			}
		} catch (SocketTimeoutException ex) {
			// Both timeout types are caught before Exception, since Java rejects a subclass catch
			// placed after its superclass.
			returnMessage.setMessage("网络连接超时！");
			return returnMessage;
		} catch (ConnectTimeoutException ex) {
			returnMessage.setMessage("网络连接超时！");
			return returnMessage;
		} catch (NonetException e) {
			returnMessage.setMessage("你的网络环境出现异常，请检查网络！");
			return returnMessage;
		} catch (Exception e) {
			returnMessage.setMessage(e.getMessage()+"");
			return returnMessage;
		}
		if (returnMessage == null) {
			returnMessage = new GetMsgListTable();
			// If GsonHelper returns null, the raw body, possibly null, is kept as the message.
			returnMessage.setMessage(result);
		} else {
			if (returnMessage.getResult() == 1) {
				returnMessage.setSuccess(true);
			}
		}

		return returnMessage;
	}
}
