/*
 * Holds one carrier's fee line for a destination and weight, plus the b_sel and imgname fields
 * also found on Bag; fee and wt are text and are never parsed here.
 */
package com.fenrotro.bean;

/**
 * TrafficCoFee<br>
 * 承运商运费（实体 Bean）
 */
public class TrafficCoFee {
	private String co;//	承运商
	private String fee;//	运费
	private String rem;//	备注
	private String wt;//	重量
	private String dt;//	目的地
	/**
	 * Integer, so it starts null; unboxing it before a setter runs throws NullPointerException.
	 */
	private Integer b_sel;//	是否选中
	private String imgname;//	图片名

	public String getCo() {
		return co;
	}

	public void setCo(String co) {
		this.co = co;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getRem() {
		return rem;
	}

	public void setRem(String rem) {
		this.rem = rem;
	}

	public String getWt() {
		return wt;
	}

	public void setWt(String wt) {
		this.wt = wt;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public Integer getB_sel() {
		return b_sel;
	}

	public void setB_sel(Integer b_sel) {
		this.b_sel = b_sel;
	}

	public String getImgname() {
		return imgname;
	}

	public void setImgname(String imgname) {
		this.imgname = imgname;
	}

}
