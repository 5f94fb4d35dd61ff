/*
 * Submits a request to the server address stored under the preference key plus urlStr and
 * deserialises the reply into a PreorderTable. Each failure mode is mapped to a message on a table
 * that is always returned, never null. Success is set only when the parsed result code equals 1.
 * Callers are expected to branch on that flag.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.PreorderTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class PreorderService extends HttpConnet{
	public PreorderTable getReturnMessage(String urlStr, String parmas, Context context) {
		String path = null;
		path = MyShared.getData(context, "priServiceName");
		path += urlStr;
		
		String result = null;
		PreorderTable preorderTable = new PreorderTable();
		try {
			result = post(path, parmas, context, true, false);
			
			if(result != null && !"".equals(result)){
				GsonHelper<PreorderTable> gh = new GsonHelper<PreorderTable>();
				preorderTable = gh.fromJsonToEntity(result, PreorderTable.class);
			}
		}catch(SocketTimeoutException e) {
			preorderTable.setMessage("网络连接超时！");
			return preorderTable;
		} catch (ConnectTimeoutException e) {
			preorderTable.setMessage("网络连接超时！");
			return preorderTable;
		} catch (NonetException e) {
			preorderTable.setMessage("你的网络环境出现异常，请检查网络！");
			return preorderTable;
		} catch (Exception e) {
			preorderTable.setMessage("" + e.getMessage());
			return preorderTable;
		}

		try {
			// Reached only when the helper returned null for a non-empty reply. A null or empty
			// reply skips parsing and keeps the non-null table, so the raw reply is what becomes
			// the message here.
			if(preorderTable == null) {
				preorderTable = new PreorderTable();
				if(result == null) {
					preorderTable.setMessage("");
					return preorderTable;
				} else {
					preorderTable.setMessage(result);
					return preorderTable;
				}
			} else {
				if(preorderTable.getResult() == 1) {
					// 请求成功
					preorderTable.setSuccess(true);
				}
				return preorderTable;
			}
		} catch (Exception e) {
			preorderTable.setMessage("" + e.getMessage());
			return preorderTable;
		}
	}
}
