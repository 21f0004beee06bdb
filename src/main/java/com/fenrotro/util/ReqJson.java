/*
 * Plain holder for a request's three string fields. Each field is set and read through its own
 * getter and setter with no checks, so any of them may stay null.
 */
package com.fenrotro.util;

/**
 * ReqJson<br>
 * 请求报文（实体 Bean）
 */
public class ReqJson {
	private String data_digest;//	报文摘要
	private String logisticsID;//	物流公司编号
	private String params;//	参数

	public String getData_digest() {
		return data_digest;
	}

	public void setData_digest(String data_digest) {
		this.data_digest = data_digest;
	}

	public String getLogisticsID() {
		return logisticsID;
	}

	public void setLogisticsID(String logisticsID) {
		this.logisticsID = logisticsID;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

}
