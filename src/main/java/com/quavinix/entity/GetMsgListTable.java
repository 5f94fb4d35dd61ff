/*
 * Carries a message-list reply in two levels. The outer object holds success, message and result,
 * and its data field holds another GetMsgListTable whose msgList contains the MsgListTable items.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 消息列表
 */
public class GetMsgListTable implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;
	/**
	 * The list sits one level down, so callers read getData().getMsgList().
	 */
	private GetMsgListTable data;
	private List<MsgListTable> msgList;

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

	public GetMsgListTable getData() {
		return data;
	}

	public void setData(GetMsgListTable data) {
		this.data = data;
	}

	public List<MsgListTable> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<MsgListTable> msgList) {
		this.msgList = msgList;
	}

}
