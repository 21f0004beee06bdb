/*
 * Holds the signed-in user's profile: ids, name, site, contact and address fields, plus text
 * flags. BaseFragment reads one from MyApplication in onCreate and keeps it in its employee field
 * for subclasses. All fields are plain values with accessors and no checks, and all start null.
 */
package com.fenrotro.bean;

/**
 * EmployeeInfo<br>
 * 用户信息（实体 Bean）
 */
public class EmployeeInfo {
	/**
	 * uid and uname_id are separate fields; the bean stores both and never derives one from the
	 * other.
	 */
	private String uid;
	private String uname_id;
	private String uname;//	用户名
	private String employee_id;
	private String employee_name;
	private String site_id;//	网点编号
	private String site_name;//	网点名称
	/**
	 * b_guoji and b_email are text flags, so they are compared by string value rather than used as
	 * booleans.
	 */
	private String b_guoji;//	是否国际
	/**
	 * kno is an Integer, so it is null until set, and unboxing it to an int before then throws
	 * NullPointerException.
	 */
	private Integer kno;
	private String uphone;//	电话
	private String linkman;//	联系人
	private String address;//	地址
	private String nation;//	国家
	private String city;//	城市
	private String post_code;//	邮编
	private String email;//	邮箱
	private String b_email;//	是否接收邮件

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname_id() {
		return uname_id;
	}

	public void setUname_id(String uname_id) {
		this.uname_id = uname_id;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getEmployee_id() {
		return employee_id;
	}

	public void setEmployee_id(String employee_id) {
		this.employee_id = employee_id;
	}

	public String getEmployee_name() {
		return employee_name;
	}

	public void setEmployee_name(String employee_name) {
		this.employee_name = employee_name;
	}

	public String getSite_id() {
		return site_id;
	}

	public void setSite_id(String site_id) {
		this.site_id = site_id;
	}

	public String getSite_name() {
		return site_name;
	}

	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}

	public String getB_guoji() {
		return b_guoji;
	}

	public void setB_guoji(String b_guoji) {
		this.b_guoji = b_guoji;
	}

	public Integer getKno() {
		return kno;
	}

	public void setKno(Integer kno) {
		this.kno = kno;
	}

	public String getUphone() {
		return uphone;
	}

	public void setUphone(String uphone) {
		this.uphone = uphone;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getPost_code() {
		return post_code;
	}

	public void setPost_code(String post_code) {
		this.post_code = post_code;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getB_email() {
		return b_email;
	}

	public void setB_email(String b_email) {
		this.b_email = b_email;
	}

}
