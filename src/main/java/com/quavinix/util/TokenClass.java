/*
 * Asks the refreshToken endpoint through LoginService for a new access token, sending the stored
 * token and client id, and saves the returned token on success. In quit mode it sends an empty
 * token and blanks the stored cookie first. Failures leave a false return and a message in errMsg.
 */
package com.quavinix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavinix.entity.LoginTable;
import com.quavinix.service.LoginService;

public class TokenClass {
	boolean isQuit=false;
	public String errMsg="";
	Context mContext;
	public TokenClass(Context context,boolean _isQuit){
		this.mContext=context;
		this.isQuit=_isQuit;
	}
	public  boolean refreshToken() {
		boolean success = false;
		try {
			
			
			 String parmaStr="access_token=";
			
				if(isQuit)
					parmaStr=parmaStr+"";
			else
				parmaStr=parmaStr+MyShared.getAccessToken(mContext);
			parmaStr=parmaStr+"&clientId="+MyShared.getClientId(mContext);
			if(isQuit){
				SharedPreferences rememberCookie = mContext.getSharedPreferences("Cookie", Context.MODE_PRIVATE);
				   SharedPreferences.Editor e = rememberCookie.edit();
				   e.putString("COOKIE", "");
				   e.commit();
			}
		
			String url = "tk_api.php?m=version&a=refreshToken";

			LoginTable objTable = new LoginService().getReturnMessage(url, parmaStr, mContext);
			if (objTable.isSuccess()) {
				MyShared.setData(mContext, "access_token", objTable.getData().getAccess_token());
				success = true;
			}else{
				errMsg=objTable.getMessage();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// String.valueOf turns a null message into the text "null", so errMsg is never null.
			errMsg=String.valueOf(e.getMessage());
		}
		return success;

	}
}
