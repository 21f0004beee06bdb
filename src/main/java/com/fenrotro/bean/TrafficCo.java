/*
 * Describes one carrier with ids, code, names in two scripts, a note and weight steps, all
 * Strings, so any fee arithmetic on w_first or w_next must parse them first, and
 * KDCommon.parseDouble would turn null or bad text into 0.
 */
package com.fenrotro.bean;

/**
 * TrafficCo<br>
 * 承运商（实体 Bean）
 */
public class TrafficCo {
	private String id;
	/**
	 * id and co_id are separate fields; nothing here links one to the other or fills one from the
	 * other.
	 */
	private String co_id;
	private String k_no;
	private String code;//	代码
	private String name;//	名称
	private String rem;//	备注
	private String name_ft;//	繁体名称
	private String w_first;//	首重
	private String w_next;//	续重

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCo_id() {
		return co_id;
	}

	public void setCo_id(String co_id) {
		this.co_id = co_id;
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

	public String getRem() {
		return rem;
	}

	public void setRem(String rem) {
		this.rem = rem;
	}

	public String getName_ft() {
		return name_ft;
	}

	public void setName_ft(String name_ft) {
		this.name_ft = name_ft;
	}

	public String getW_first() {
		return w_first;
	}

	public void setW_first(String w_first) {
		this.w_first = w_first;
	}

	public String getW_next() {
		return w_next;
	}

	public void setW_next(String w_next) {
		this.w_next = w_next;
	}

}
