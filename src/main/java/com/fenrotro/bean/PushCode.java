/*
 * Holds one pickup code record, with the code, its parcel cc, the arrival time and a used flag,
 * all as Strings and with no parsing of the time.
 */
package com.fenrotro.bean;

/**
 * PushCode<br>
 * 取件码（实体 Bean）
 */
public class PushCode {
	private String id;
	private String cc;//	包裹单号
	private String code;//	取件码
	private String at_site;//	到网点时间
	/**
	 * b_used is text, so it is tested by its string value; null means it was never set.
	 */
	private String b_used;//	是否已用

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAt_site() {
		return at_site;
	}

	public void setAt_site(String at_site) {
		this.at_site = at_site;
	}

	public String getB_used() {
		return b_used;
	}

	public void setB_used(String b_used) {
		this.b_used = b_used;
	}

}
