/*
 * Holds one key and value pair as two Strings, both null until set.
 */
package com.fenrotro.bean;

/**
 * WebKv<br>
 * 键值（实体 Bean）
 */
public class WebKv {
	private String k;//	键
	private String v;//	值

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

}
