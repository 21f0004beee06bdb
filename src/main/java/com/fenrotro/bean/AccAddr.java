/*
 * Holds one address record as plain String fields with paired getters and setters; nothing is
 * validated, trimmed or normalised, and every field stays null until its setter runs.
 */
package com.fenrotro.bean;

/**
 * AccAddr<br>
 * 地址（实体 Bean）
 */
public class AccAddr {
	/**
	 * The id is a String like the other fields, so two ids are matched with equals rather than ==.
	 */
	private String id;
	private String name;//	网点名称
	private String linkman;//	联系人
	private String phone;//	电话
	private String address;//	地址
	private String post_code;//	邮编
	private String nation;//	国家
	private String city;//	城市
	/**
	 * This flag is kept as text rather than a boolean, so callers test its string value, and null
	 * means it was never set.
	 */
	private String b_def;//	是否默认地址
	private String idcard;//	身份证号

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPost_code() {
		return post_code;
	}

	public void setPost_code(String post_code) {
		this.post_code = post_code;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getB_def() {
		return b_def;
	}

	public void setB_def(String b_def) {
		this.b_def = b_def;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

}
