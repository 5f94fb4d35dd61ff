/*
 * Posts a request to a base address read from shared preferences plus urlStr, and maps the JSON
 * reply into a GiftTable through GsonHelper. Every path returns a non-null table. Timeouts, a
 * missing network and other exceptions become message text. A parsed table is flagged successful
 * only when its result code is 1, so callers can check the success flag first and show the message
 * otherwise.
 */
package com.quavinix.service;

import android.content.Context;

import com.quavinix.entity.GiftTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;
import com.quavinix.util.MyShared;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class GiftService extends HttpConnet {
	
	public GiftTable getReturnMessage(String urlStr, String parmas, Context context) {
		String path = null;
		path = MyShared.getData(context, "priServiceName");
		path += urlStr;
		
		String result = null;
		// Created before the request so that each catch has a non-null table to carry the error
		// text. If the parse throws, this reference is never replaced.
		GiftTable giftTable = new GiftTable();
		try {
			result = post(path, parmas, context, true, false);
			
			if(result != null && !"".equals(result)){
				GsonHelper<GiftTable> gh = new GsonHelper<GiftTable>();
				giftTable = gh.fromJsonToEntity(result, GiftTable.class);
			}
		} catch (SocketTimeoutException e) {
			giftTable.setMessage("网络连接超时！");
			return giftTable;
		} catch (ConnectTimeoutException e) {
			giftTable.setMessage("网络连接超时！");
			return giftTable;
		} catch (NonetException e) {
			giftTable.setMessage("你的网络环境出现异常，请检查网络！");
			return giftTable;
		} catch (Exception e) {
			giftTable.setMessage("" + e.getMessage());
			return giftTable;
		}
		
		try {
			if(giftTable == null) {
				giftTable = new GiftTable();
				if(result == null) {
					giftTable.setMessage("");
					return giftTable;
				} else {
					giftTable.setMessage(result);
					return giftTable;
				}
			} else {
				if(giftTable.getResult() == 1) {
					giftTable.setSuccess(true);
				}
				return giftTable;
			}

		} catch (Exception e) {
			giftTable.setMessage("" + e.getMessage());
			return giftTable;
		}
	}
}
