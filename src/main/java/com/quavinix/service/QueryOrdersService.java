/*
 * Sends an order query to the address formed from the stored base address and urlStr and maps the
 * JSON reply into a QueryOrdersTable. Read and connect timeouts, a missing network and any other
 * exception each become message text on the returned table. Only a parsed result code of 1 sets
 * the success flag.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.QueryOrdersTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class QueryOrdersService extends HttpConnet{
	public QueryOrdersTable getReturnMessage(String urlStr, String parmas, Context context) {
		String path = null;
		path = MyShared.getData(context, "priServiceName");
		path += urlStr;
		
		String result = null;
		QueryOrdersTable queryOrdersTable = new QueryOrdersTable();
		try {
			result = post(path, parmas, context, true, false);
			
			if(result != null && !"".equals(result)){
				GsonHelper<QueryOrdersTable> gh = new GsonHelper<QueryOrdersTable>();
				queryOrdersTable = gh.fromJsonToEntity(result, QueryOrdersTable.class);
			}

		}catch(SocketTimeoutException e) {
			queryOrdersTable.setMessage("网络连接超时！");
			return queryOrdersTable;
		} catch (ConnectTimeoutException e) {
			queryOrdersTable.setMessage("网络连接超时！");
			return queryOrdersTable;
		} catch (NonetException e) {
			queryOrdersTable.setMessage("你的网络环境出现异常，请检查网络！");
			return queryOrdersTable;
		} catch (Exception e) {
			// A null exception message is concatenated onto "" as the text "null", so the message
			// set on this path is never null.
			queryOrdersTable.setMessage("" + e.getMessage());
			return queryOrdersTable;
		}

		try {
			if(queryOrdersTable == null) {
				queryOrdersTable = new QueryOrdersTable();
				if(result == null) {
					queryOrdersTable.setMessage("");
					return queryOrdersTable;
				} else {
					queryOrdersTable.setMessage(result);
					return queryOrdersTable;
				}
			} else {
				// Any code other than 1 returns the table with its parsed message unchanged and
				// setSuccess not called.
				if(queryOrdersTable.getResult() == 1) {
					// 请求成功
					queryOrdersTable.setSuccess(true);
				}
				return queryOrdersTable;
			}
		} catch (Exception e) {
			queryOrdersTable.setMessage("" + e.getMessage());
			return queryOrdersTable;
		}
	}
}
