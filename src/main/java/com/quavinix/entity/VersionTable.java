/*
 * Holds a version-check reply. The outer instance carries the status fields, and a nested instance
 * of the same class in data carries the client and server details, the token, the update flag with
 * its detail text and download address, and a hotline number.
 */
package com.quavinix.entity;

import java.io.Serializable;

/**
 * 版本检查返回，isCurrentVer 为 1 表示有新版本
 */
public class VersionTable implements Serializable {

	/**
	 * False until set.
	 */
	private boolean success = false;
	private String message = null;
	private int result;
	private VersionTable data;
	private String clientId;
	private String serverName;
	/**
	 * The field name keeps the underscore, so its accessors are getAccess_token and
	 * setAccess_token.
	 */
	private String access_token;
	/**
	 * Primitive int, so a value never set reads as 0, which is not the new-version value 1.
	 */
	private int isCurrentVer;
	private String detail;
	private String updateUrl;
	private String csHotline;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public VersionTable getData() {
		return data;
	}

	public void setData(VersionTable data) {
		this.data = data;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public int getIsCurrentVer() {
		return isCurrentVer;
	}

	public void setIsCurrentVer(int isCurrentVer) {
		this.isCurrentVer = isCurrentVer;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getCsHotline() {
		return csHotline;
	}

	public void setCsHotline(String csHotline) {
		this.csHotline = csHotline;
	}

}
