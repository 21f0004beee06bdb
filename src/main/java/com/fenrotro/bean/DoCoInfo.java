/*
 * Groups the destination text dt with the destination, carrier and fee lists for an order; each
 * list starts empty, so reading it before it is set gives size 0 rather than null, and the setters
 * store the passed list by reference.
 */
package com.fenrotro.bean;

import com.fenrotro.db.entity.DestInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * DoCoInfo<br>
 * 下单承运商信息（实体 Bean）
 */
public class DoCoInfo {
	private String dt;//	目的地
	private List<DestInfo> ldest = new ArrayList<DestInfo>();//	目的地列表
	private List<TrafficCo> lco = new ArrayList<TrafficCo>();//	承运商列表
	private List<TrafficCoFee> lfee = new ArrayList<TrafficCoFee>();//	运费列表

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public List<DestInfo> getLdest() {
		return ldest;
	}

	public void setLdest(List<DestInfo> ldest) {
		this.ldest = ldest;
	}

	public List<TrafficCo> getLco() {
		return lco;
	}

	public void setLco(List<TrafficCo> lco) {
		this.lco = lco;
	}

	public List<TrafficCoFee> getLfee() {
		return lfee;
	}

	public void setLfee(List<TrafficCoFee> lfee) {
		this.lfee = lfee;
	}

}
