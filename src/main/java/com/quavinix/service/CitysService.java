package com.quavinix.service;

import android.content.Context;

import com.quavinix.cxtx.R;
import com.quavinix.entity.CitysTable;
import com.quavinix.net.HttpConnet;
import com.quavinix.net.NonetException;
import com.quavinix.util.GsonHelper;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Base address comes from the app's string resources, not from the "priServiceName" value the
 * other services read from shared storage.
 */
public class CitysService extends HttpConnet {
	/**
	 * Never returns null. On any failure a fresh CitysTable comes back with the error text in its
	 * message.
	 */
	public CitysTable getReturnMessage(String url, String parmas, Context context) {
		String upurl = context.getString(R.string.publicServiceName) + url;
		String result = null;
		CitysTable retuenUser = new CitysTable();
		try {
			
			result = post(upurl, parmas, context,false,false);				
			if (result != null && !"".equals(result)) {			
				GsonHelper<CitysTable> ghFK = new GsonHelper<CitysTable>();
				retuenUser = ghFK.fromJsonToEntity(result,CitysTable.class);
			}
		} catch (SocketTimeoutException ex) {
			retuenUser.setMessage("网络连接超时！");
			return retuenUser;
		} catch (ConnectTimeoutException ex) {
			retuenUser.setMessage("网络连接超时！");
			return retuenUser;
		} catch (NonetException e) {
			retuenUser.setMessage("你的网络环境出现异常，请检查网络！");
			return retuenUser;
		} catch (Exception e) {
			// e.getMessage() may be null, and then the message stays null.
			retuenUser.setMessage(e.getMessage());
			return retuenUser;
		}
		if(retuenUser==null){
			retuenUser = new CitysTable();
			if(result==null){
				retuenUser.setMessage("");					
			}else{
				retuenUser.setMessage(result); 
			}
		}else{
			// Only a result code of exactly 1 sets success. Every catch path returns before this
			// point, so success is never set there.
			if(retuenUser.getResult()==1){
				retuenUser.setSuccess(true);
			}
		}
			
		return retuenUser;
	}
}
