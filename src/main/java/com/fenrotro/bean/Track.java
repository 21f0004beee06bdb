/*
 * Holds one tracking entry, the operation time and content, both as text with no date parsing.
 */
package com.fenrotro.bean;

/**
 * Track<br>
 * 跟踪记录（实体 Bean）
 */
public class Track {
	private String opt_at;//	操作时间
	private String opt_content;//	操作内容

	public String getOpt_at() {
		return opt_at;
	}

	public void setOpt_at(String opt_at) {
		this.opt_at = opt_at;
	}

	public String getOpt_content() {
		return opt_content;
	}

	public void setOpt_content(String opt_content) {
		this.opt_content = opt_content;
	}

}
