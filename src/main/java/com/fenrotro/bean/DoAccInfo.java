/*
 * Gathers what an order form needs for addresses and delivery options: a default AccAddr and
 * BagDoType, lists of both, the kinds in lkjlx and a hint string.
 */
package com.fenrotro.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * DoAccInfo<br>
 * 下单地址信息（实体 Bean）
 */
public class DoAccInfo {
	/**
	 * Unlike the lists below, the default address and defbagdotype start null.
	 */
	private AccAddr defaddr;//	默认地址
	/**
	 * The lists start as empty ArrayLists, so their getters return an empty list rather than null
	 * unless a setter is handed null; the setters replace the reference without copying.
	 */
	private List<AccAddr> laddr = new ArrayList<AccAddr>();//	地址列表
	private List<String> lkjlx = new ArrayList<String>();//	快件类型
	private List<BagDoType> lBagDoType = new ArrayList<BagDoType>();//	寄送方式列表
	private BagDoType defbagdotype;//	默认寄送方式
	private String dbfs_hint;//	寄送方式提示

	public AccAddr getDefaddr() {
		return defaddr;
	}

	public void setDefaddr(AccAddr defaddr) {
		this.defaddr = defaddr;
	}

	public List<AccAddr> getLaddr() {
		return laddr;
	}

	public void setLaddr(List<AccAddr> laddr) {
		this.laddr = laddr;
	}

	public List<String> getLkjlx() {
		return lkjlx;
	}

	public void setLkjlx(List<String> lkjlx) {
		this.lkjlx = lkjlx;
	}

	public List<BagDoType> getlBagDoType() {
		return lBagDoType;
	}

	public void setlBagDoType(List<BagDoType> lBagDoType) {
		this.lBagDoType = lBagDoType;
	}

	public BagDoType getDefbagdotype() {
		return defbagdotype;
	}

	public void setDefbagdotype(BagDoType defbagdotype) {
		this.defbagdotype = defbagdotype;
	}

	public String getDbfs_hint() {
		return dbfs_hint;
	}

	public void setDbfs_hint(String dbfs_hint) {
		this.dbfs_hint = dbfs_hint;
	}

}
