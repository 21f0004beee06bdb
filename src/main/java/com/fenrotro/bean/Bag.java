/*
 * Carries one parcel's details as loose fields: text for numbers, flags and times, plus the
 * Integer b_sel. There is no logic, and values pass through unchanged and stay null until a setter
 * runs. Numeric text such as weight and w_max must be converted by the caller;
 * KDCommon.parseDouble, for instance, returns 0 for both null and non-numeric text, so "abc" and
 * "0" would look alike.
 */
package com.fenrotro.bean;

/**
 * Bag<br>
 * 包裹（实体 Bean）
 */
public class Bag {
	private String id;
	private String k_no;//	快递单号
	private String cc;//	包裹单号
	private String cc_status;//	包裹状态
	private String comes_at;//	到件时间
	private String goods_type;//	物品类型
	private String traffic_co_name;//	承运商名称
	private String weight;//	重量
	private String rem;//	备注
	private String site_id;//	网点编号
	private String site_name;//	网点名称
	/**
	 * Another text flag; the bean keeps whatever string it receives, with no check that it is one
	 * of the expected values.
	 */
	private String b_cb;//	是否现金
	private String imgname;//	图片名
	private String w_max;//	最大重量
	/**
	 * Integer, not int, so it starts null; unboxing it into an int before it is set throws
	 * NullPointerException.
	 */
	private Integer b_sel;//	是否选中
	/**
	 * Held as text, so a check for the image case must compare with the string "1" rather than a
	 * number.
	 */
	private String b_img;//	是否有图片 1 有 0 无

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getK_no() {
		return k_no;
	}

	public void setK_no(String k_no) {
		this.k_no = k_no;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getCc_status() {
		return cc_status;
	}

	public void setCc_status(String cc_status) {
		this.cc_status = cc_status;
	}

	public String getComes_at() {
		return comes_at;
	}

	public void setComes_at(String comes_at) {
		this.comes_at = comes_at;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public void setGoods_type(String goods_type) {
		this.goods_type = goods_type;
	}

	public String getTraffic_co_name() {
		return traffic_co_name;
	}

	public void setTraffic_co_name(String traffic_co_name) {
		this.traffic_co_name = traffic_co_name;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getRem() {
		return rem;
	}

	public void setRem(String rem) {
		this.rem = rem;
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

	public String getB_cb() {
		return b_cb;
	}

	public void setB_cb(String b_cb) {
		this.b_cb = b_cb;
	}

	public String getImgname() {
		return imgname;
	}

	public void setImgname(String imgname) {
		this.imgname = imgname;
	}

	public String getW_max() {
		return w_max;
	}

	public void setW_max(String w_max) {
		this.w_max = w_max;
	}

	public Integer getB_sel() {
		return b_sel;
	}

	public void setB_sel(Integer b_sel) {
		this.b_sel = b_sel;
	}

	public String getB_img() {
		return b_img;
	}

	public void setB_img(String b_img) {
		this.b_img = b_img;
	}

}
