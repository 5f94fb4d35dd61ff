/*
 * Posts a food query to the stored base address plus urlStr and converts the JSON reply into a
 * QueryFoodTable. Network and parsing problems are caught and written into the table's message, so
 * a table is always returned. When the result code is 1 the table is marked successful. Otherwise
 * it is passed back as parsed.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.QueryFoodTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class QueryFoodService extends HttpConnet {
	public QueryFoodTable getReturnMessage(String urlStr, String parmas, Context context) {
		String path = null;
		path = MyShared.getData(context, "priServiceName");
		path += urlStr;
	
		String result = null;
		QueryFoodTable queryFoodTable = new QueryFoodTable();
		try {
			result = post(path, parmas, context, true, false);
			
			if(result != null && !"".equals(result)){
				GsonHelper<QueryFoodTable> gh = new GsonHelper<QueryFoodTable>();
				queryFoodTable = gh.fromJsonToEntity(result, QueryFoodTable.class);
			}
		}catch(SocketTimeoutException e) {
			queryFoodTable.setMessage("网络连接超时！");
			return queryFoodTable;
		} catch (ConnectTimeoutException e) {
			queryFoodTable.setMessage("网络连接超时！");
			return queryFoodTable;
		} catch (NonetException e) {
			queryFoodTable.setMessage("你的网络环境出现异常，请检查网络！");
			return queryFoodTable;
		} catch (Exception e) {
			queryFoodTable.setMessage("" + e.getMessage());
			return queryFoodTable;
		}

		try {
			if(queryFoodTable == null) {
				queryFoodTable = new QueryFoodTable();
				// The raw reply goes straight into the message with no null check. Here it is
				// never null or empty, because such replies never reach the parser.
				queryFoodTable.setMessage(result);
				return queryFoodTable;
			} else {
				if(queryFoodTable.getResult() == 1) {
					// 请求成功
					queryFoodTable.setSuccess(true);
				}
				return queryFoodTable;
			}
				
		} catch (Exception e) {
			queryFoodTable.setMessage("" + e.getMessage());
			return queryFoodTable;
		}
	}

}
