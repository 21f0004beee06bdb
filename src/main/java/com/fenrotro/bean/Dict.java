/*
 * Holds one id, code and name triple as Strings with accessors, all null until set.
 */
package com.fenrotro.bean;

/**
 * Dict<br>
 * 字典（实体 Bean）
 */
public class Dict {
	private String id;
	private String code;//	代码
	private String name;//	名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

}
