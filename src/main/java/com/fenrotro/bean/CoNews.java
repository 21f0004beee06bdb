/*
 * Holds one news or push item as text fields, including its time and read flag, with no conversion
 * or validation; every field starts null.
 */
package com.fenrotro.bean;

/**
 * CoNews<br>
 * 动态、推送消息（实体 Bean）
 */
public class CoNews {
	private String id;
	private String k_no;
	private String title;//	标题
	private String rem;//	内容
	private String at;//	时间
	/**
	 * The read state is a String, so a caller tests its text value; null means it was never set.
	 */
	private String b_readed;//	是否已读

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getK_no() {
		return k_no;
	}

	public void setK_no(String k_no) {
		this.k_no = k_no;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRem() {
		return rem;
	}

	public void setRem(String rem) {
		this.rem = rem;
	}

	public String getAt() {
		return at;
	}

	public void setAt(String at) {
		this.at = at;
	}

	public String getB_readed() {
		return b_readed;
	}

	public void setB_readed(String b_readed) {
		this.b_readed = b_readed;
	}

}
