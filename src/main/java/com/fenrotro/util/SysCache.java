/*
 * Process-wide holder for the signed-in user's fields. One instance is created eagerly and shared
 * by every caller, and the setters fill it at sign-in. parame_base then turns the fields into the
 * common request fragment, which callers wrap in braces themselves.
 */
package com.fenrotro.util;

/**
 * 登录用户信息缓存
 */
public class SysCache {
	private static SysCache instance = new SysCache();

	private String uid;
	private String uname_id;
	private String k_no;
	private String uweb_name;

	public static SysCache getInstance() {
		return instance;
	}

	// 请求基础参数（不含大括号）
	public String parame_base() {
		// k_no is appended without quotes, so its value lands as a bare token. A field never set
		// is concatenated as the text null, for example 'uid':'null'.
		return "'uid':'" + uid + "','uname_id':'" + uname_id + "','uweb_name':'"
				+ uweb_name + "','kno':" + k_no;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname_id() {
		return uname_id;
	}

	public void setUname_id(String uname_id) {
		this.uname_id = uname_id;
	}

	public String getK_no() {
		return k_no;
	}

	public void setK_no(String k_no) {
		this.k_no = k_no;
	}

	public String getUweb_name() {
		return uweb_name;
	}

	public void setUweb_name(String uweb_name) {
		this.uweb_name = uweb_name;
	}
}
