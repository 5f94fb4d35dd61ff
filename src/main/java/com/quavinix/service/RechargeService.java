/*
 * Posts a recharge request to the stored base address plus urlStr and maps the JSON reply into a
 * RechargeTable. Instead of propagating failures, it records them as message text and still
 * returns a table. The table is marked successful only when its result code is 1. Callers read
 * that flag and the message.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.RechargeTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class RechargeService extends HttpConnet{
	public RechargeTable getReturnMessage(String urlStr, String parmas, Context context) {
		String path = null;
		path = MyShared.getData(context, "priServiceName");
		path += urlStr;
		
		String result = null;
		RechargeTable rechargeTable = new RechargeTable();
		try {
			result = post(path, parmas, context, true, false);
			
			if(result != null && !"".equals(result)){
				GsonHelper<RechargeTable> gh = new GsonHelper<RechargeTable>();
				rechargeTable = gh.fromJsonToEntity(result, RechargeTable.class);
			}
		}catch(SocketTimeoutException e) {
			// Socket read timeouts and connection timeouts share this text. The NonetException
			// case below gets its own message about the network environment.
			rechargeTable.setMessage("网络连接超时！");
			return rechargeTable;
		} catch (ConnectTimeoutException e) {
			rechargeTable.setMessage("网络连接超时！");
			return rechargeTable;
		} catch (NonetException e) {
			rechargeTable.setMessage("你的网络环境出现异常，请检查网络！");
			return rechargeTable;
		} catch (Exception e) {
			rechargeTable.setMessage("" + e.getMessage());
			return rechargeTable;
		}

		try {
			if(rechargeTable == null) {
				rechargeTable = new RechargeTable();
				if(result == null) {
					rechargeTable.setMessage("");
					return rechargeTable;
				} else {
					rechargeTable.setMessage(result);
					return rechargeTable;
				}
			} else {
				if(rechargeTable.getResult() == 1) {
					// 请求成功
					rechargeTable.setSuccess(true);
				}
				return rechargeTable;
			}
		} catch (Exception e) {
			rechargeTable.setMessage("" + e.getMessage());
			return rechargeTable;
		}
	}
}
