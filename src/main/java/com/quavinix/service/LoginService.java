/*
 * Sends a login request to the stored base address plus urlStr and maps the JSON reply into a
 * LoginTable. Errors and exceptions are turned into message text rather than thrown, so the method
 * always returns a table. Unlike the other services in this package, it calls post with its final
 * flag set to true. A result code of 1 marks the table successful.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.LoginTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class LoginService extends HttpConnet {
	public LoginTable getReturnMessage(String urlStr, String parmas, Context context) {
		String path = null;
		path = MyShared.getData(context, "priServiceName");
		path += urlStr;
		
		String result = null;
		LoginTable loginTable = new LoginTable();
		try {
			// A null or empty reply skips parsing. The pre-built table then goes through the
			// result-code check below with whatever defaults it holds.
			result = post(path, parmas, context, true, true);
			
			if(result != null && !"".equals(result)){
				GsonHelper<LoginTable> gh = new GsonHelper<LoginTable>();
				loginTable = gh.fromJsonToEntity(result, LoginTable.class);
			}
		}catch(SocketTimeoutException e) {
			loginTable.setMessage("网络连接超时！");
			return loginTable;
		} catch (ConnectTimeoutException e) {
			loginTable.setMessage("网络连接超时！");
			return loginTable;
		} catch (NonetException e) {
			loginTable.setMessage("你的网络环境出现异常，请检查网络！");
			return loginTable;
		} catch (Exception e) {
			loginTable.setMessage("" + e.getMessage());
			return loginTable;
		}

		try {
			if(loginTable == null) {
				loginTable = new LoginTable();
				if(result == null) {
					loginTable.setMessage("");
					return loginTable;
				} else {
					loginTable.setMessage(result);
					return loginTable;
				}
			} else {
				if(loginTable.getResult() == 1) {
					// 请求成功
					loginTable.setSuccess(true);
				}
				return loginTable;
			}
		} catch (Exception e) {
			loginTable.setMessage("" + e.getMessage());
			return loginTable;
		}
	}
}
