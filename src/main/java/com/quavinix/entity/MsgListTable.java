/*
 * Describes one conversation in the message list: its id, title, logo, latest content and date,
 * all strings behind plain getters and setters.
 */
package com.quavinix.entity;

import java.io.Serializable;

/**
 * 消息列表项
 */
public class MsgListTable implements Serializable {

	private String msg_id;
	private String title;
	private String logo;
	private String new_content;
	private String m_date;

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getNew_content() {
		return new_content;
	}

	public void setNew_content(String new_content) {
		this.new_content = new_content;
	}

	public String getM_date() {
		return m_date;
	}

	public void setM_date(String m_date) {
		this.m_date = m_date;
	}

}
