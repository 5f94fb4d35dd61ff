/*
 * Posts a request built from the stored base address plus urlStr and maps the JSON reply into an
 * ObjTable. Failures are reported through the table's message instead of exceptions. On a result
 * code of 1 it marks success and also keeps the raw reply text. That lets callers read fields the
 * parsed object may not cover.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.ObjTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class ObjService extends HttpConnet{
	public ObjTable getReturnMessage(String urlStr, String parmas, Context context) {
		String path = null;
		path = MyShared.getData(context, "priServiceName");
		path += urlStr;
		
		String result = null;
		ObjTable objTable = new ObjTable();
		
		try {
			result = post(path, parmas, context, true, false);
			
			if(result != null && !"".equals(result)){
				GsonHelper<ObjTable> gh = new GsonHelper<ObjTable>();
				objTable = gh.fromJsonToEntity(result, ObjTable.class);
			}
		}catch(SocketTimeoutException e) {
			objTable.setMessage("网络连接超时！");
			return objTable;
		} catch (ConnectTimeoutException e) {
			objTable.setMessage("网络连接超时！");
			return objTable;
		} catch (NonetException e) {
			objTable.setMessage("你的网络环境出现异常，请检查网络！");
			return objTable;
		} catch (Exception e) {
			objTable.setMessage("" + e.getMessage());
			return objTable;
		}

		try {
			if(objTable == null) {
				objTable = new ObjTable();
				if(result != null) {
					objTable.setMessage(result);
				}
				return objTable;
			} else {
				if(objTable.getResult() == 1) {
					// 请求成功
					objTable.setSuccess(true);
					// The unparsed JSON is stored only on success. Any other outcome leaves
					// jsonStr as the table holds it by default.
					objTable.jsonStr = result;
				}
				return objTable;
			}
		} catch (Exception e) {
			objTable.setMessage("" + e.getMessage());
			return objTable;
		}
	}
}
