/*
 * Carries one API call's outcome: a code, a message, a success flag and up to four untyped
 * payloads that callers must cast.
 */
package com.fenrotro.bean;

/**
 * ResultDesc<br>
 * 接口返回结果（实体 Bean）
 */
public class ResultDesc {
	private String code;//	返回代码
	private String desc;//	返回信息
	/**
	 * A primitive boolean, so a fresh ResultDesc reports failure until setSuccess(true) is called.
	 */
	private boolean success;//	是否成功
	/**
	 * The type held here changes with the stage: UpdateVersionDao first reads a JSONObject from it
	 * and then replaces it with an UpdateVersion, so a cast must match the stage.
	 */
	private Object data;//	返回数据
	private Object data_two;//	返回数据二
	private Object data_three;//	返回数据三
	private Object data_four;//	返回数据四

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData_two() {
		return data_two;
	}

	public void setData_two(Object data_two) {
		this.data_two = data_two;
	}

	public Object getData_three() {
		return data_three;
	}

	public void setData_three(Object data_three) {
		this.data_three = data_three;
	}

	public Object getData_four() {
		return data_four;
	}

	public void setData_four(Object data_four) {
		this.data_four = data_four;
	}

}
