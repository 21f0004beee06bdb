/*
 * Holds one destination's name and py value; DoCoInfo keeps a list of these.
 */
package com.fenrotro.db.entity;

/**
 * DestInfo<br>
 * 目的地（实体 Bean）
 */
public class DestInfo {
	private String py;//	拼音
	private String name;//	名称

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
