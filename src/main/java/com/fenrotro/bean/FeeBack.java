/*
 * Holds one message in a feedback thread; TrackFeeBacksAdapter shows u_name, u_at and rem in a row
 * and compares u_id with the current user's id to place the row right or left, so u_id must not be
 * null.
 */
package com.fenrotro.bean;

/**
 * FeeBack<br>
 * 反馈（实体 Bean）
 */
public class FeeBack {
	private String id;
	private String k_no;
	private String rem;//	内容
	private String u_id;//	用户编号
	private String u_name;//	用户名
	private String u_at;//	时间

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

	public String getRem() {
		return rem;
	}

	public void setRem(String rem) {
		this.rem = rem;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public String getU_at() {
		return u_at;
	}

	public void setU_at(String u_at) {
		this.u_at = u_at;
	}

}
