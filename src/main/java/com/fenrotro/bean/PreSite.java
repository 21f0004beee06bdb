/*
 * Holds one site entry with id, k_no, code, name and the py grouping value, all Strings that start
 * null and are never validated here.
 */
package com.fenrotro.bean;

/**
 * PreSite<br>
 * 网点（实体 Bean）
 */
public class PreSite {
	private String id;
	private String k_no;
	private String code;//	代码
	private String name;//	名称
	private String py;//	分组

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

}
