/*
 * Bundles one customer's account and contact fields as Strings with plain accessors. Nothing is
 * validated, trimmed or copied, and every field starts null. There is no equals or hashCode, so
 * two instances with the same custId remain distinct objects in lists or sets.
 */
package com.fenrotro.bean;

/**
 * CustomerInfo<br>
 * 客户信息（实体 Bean）
 */
public class CustomerInfo {
	private String custId;
	private String custName;
	private String custPass;
	/**
	 * The registration date is a String; no date parsing or format is applied here.
	 */
	private String registDate;
	private String telephone;
	/**
	 * isFlag is text, not a boolean, so callers compare its string value; its getter is getIsFlag
	 * rather than the isX form used for booleans.
	 */
	private String isFlag;
	private String email;
	private String province;
	private String city;
	private String area;
	private String address;
	private String loginAccount;
	private String newPass;

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getCustPass() {
		return custPass;
	}

	public void setCustPass(String custPass) {
		this.custPass = custPass;
	}

	public String getRegistDate() {
		return registDate;
	}

	public void setRegistDate(String registDate) {
		this.registDate = registDate;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getIsFlag() {
		return isFlag;
	}

	public void setIsFlag(String isFlag) {
		this.isFlag = isFlag;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public String getNewPass() {
		return newPass;
	}

	public void setNewPass(String newPass) {
		this.newPass = newPass;
	}

}
