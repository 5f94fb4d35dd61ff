/*
 * Fetches a building list as a GetBuildTable from an endpoint under the base address stored
 * through MyShared as priServiceName. Like the address service, it routes a non-empty data value
 * through GsonHelper and copies result and message by hand when data is an empty string. On a
 * reply whose result is 1, it also appends a fixed extra entry to the list.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.GetBuildTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class GetBuildService extends HttpConnet {

	public GetBuildTable getReturnMessage(String url, String parmas,
			Context context) {
		String serviceName = MyShared.getData(context,"priServiceName");		
		String upurl = serviceName + url;
		String result = null;
		GetBuildTable returnMessage = new GetBuildTable();
		try {
			
			result = post(upurl, parmas, context,true,false);				
			if (result != null && !"".equals(result)) {			
				JSONObject jojson = new JSONObject(result);
				String data = jojson.get("data").toString();
				if(!"".equals(data)){
					GsonHelper<GetBuildTable> gsonHelper = new GsonHelper<GetBuildTable>();
					returnMessage = gsonHelper.fromJsonToEntity(result,GetBuildTable.class);
				}else{
					// getInt throws if result is missing or not numeric, and that lands in the
					// generic catch with the JSON error text.
					returnMessage.setResult(jojson.getInt("result"));
					returnMessage.setMessage(jojson.get("message").toString());
				}				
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
			returnMessage.setMessage(e.getMessage()+"");
			return returnMessage;
		}
		// This branch is reached only when GsonHelper yields null. The raw body, possibly null,
		// becomes the message.
		if (returnMessage == null) {
			returnMessage = new GetBuildTable();
			returnMessage.setMessage(result);
		} else {
			if (returnMessage.getResult() == 1) {
				returnMessage.setSuccess(true);
				// This guarantees a list to append to, so a success reply without data still
				// yields a one-item list.
				if(returnMessage.getData()==null){
					List<GetBuildTable> list = new ArrayList<GetBuildTable>();
					returnMessage.setData(list);
				}
				// Extra "other" entry appended to the building list
				GetBuildTable build = new GetBuildTable();
				// Example: a reply listing three buildings ends with four entries, the last with
				// id "0".
				build.setBulidId("0");
				build.setBulidName("其它");
				returnMessage.getData().add(build);
			}
		}

		return returnMessage;
	}
}
