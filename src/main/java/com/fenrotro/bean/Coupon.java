/*
 * Holds one coupon as text: amounts, expiry and code are Strings that are never parsed here, so
 * comparing money against money_mini needs a numeric conversion first.
 */
package com.fenrotro.bean;

/**
 * Coupon<br>
 * 优惠券（实体 Bean）
 */
public class Coupon {
	private String id;
	private String money;//	金额
	private String at_e;//	到期时间
	private String code;//	优惠码
	/**
	 * The field name tye is used as is by both of its accessors.
	 */
	private String tye;//	类型
	private String money_mini;//	最低消费

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getAt_e() {
		return at_e;
	}

	public void setAt_e(String at_e) {
		this.at_e = at_e;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTye() {
		return tye;
	}

	public void setTye(String tye) {
		this.tye = tye;
	}

	public String getMoney_mini() {
		return money_mini;
	}

	public void setMoney_mini(String money_mini) {
		this.money_mini = money_mini;
	}

}
