/*
 * Wraps a single name; DoAccInfo holds a list of these and a default one.
 */
package com.fenrotro.bean;

/**
 * BagDoType<br>
 * 寄送方式（实体 Bean）
 */
public class BagDoType {
	private String name;//	名称

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
