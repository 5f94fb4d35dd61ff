/*
 * Carries a conversation of replies in two levels. The outer object holds success, message and
 * result, and its data field holds another GetReplyMsgTable whose replys list holds the entries.
 * Each entry is again this type and uses self, content and time.
 */
package com.quavinix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 消息回复列表，self 为 1 表示自己发的
 */
public class GetReplyMsgTable implements Serializable {

	private boolean success = false;
	private String message = null;
	private int result;
	/**
	 * The reply list sits one level down, so callers read getData().getReplys().
	 */
	private GetReplyMsgTable data;
	private List<GetReplyMsgTable> replys;
	/**
	 * A string rather than a number, so "1" is compared as text.
	 */
	private String self;
	private String content;
	private String time;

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

	public GetReplyMsgTable getData() {
		return data;
	}

	public void setData(GetReplyMsgTable data) {
		this.data = data;
	}

	public List<GetReplyMsgTable> getReplys() {
		return replys;
	}

	public void setReplys(List<GetReplyMsgTable> replys) {
		this.replys = replys;
	}

	public String getSelf() {
		return self;
	}

	public void setSelf(String self) {
		this.self = self;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
