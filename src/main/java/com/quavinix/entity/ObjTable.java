/*
 * Generic reply that carries only success, message and result, plus the raw reply text in jsonStr
 * for callers that read fields this class does not define.
 */
package com.quavinix.entity;

import java.io.Serializable;

/**
 * 通用返回结果：只有 result / message，jsonStr 为服务端原始返回串（成功时由 ObjService 填入）
 */
public class ObjTable implements Serializable {

	/**
	 * A public field with no getter or setter, read and written directly.
	 */
	public String jsonStr;

	private boolean success = false;
	private String message = null;
	private int result;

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

}
