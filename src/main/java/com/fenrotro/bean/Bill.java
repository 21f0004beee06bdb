/*
 * Holds one waybill as plain string fields, each with a getter and setter, and has no logic or
 * validation, so any field may be null. Numbers, amounts and coded flags such as piece, weight,
 * the fees, b_pay and b_sign are all kept as text, so callers have to parse them or compare them
 * as strings. toString reports only the id and the tracking number under the label "Track",
 * leaving every other field out.
 */
package com.fenrotro.bean;

/**
 * Bill<br>
 * 实体类（实体 Bean）
 */
public class Bill {
	/**
	 * The only field without an inline label; it is one of the two values toString prints.
	 */
	private String id;
	private String k_no;//	快递单号
	private String cc;//		承运商编码
	private String co_name;//	承运商名称
	/**
	 * Stored as text, so a count like "3" must be parsed with Integer.parseInt, which throws
	 * NumberFormatException on empty or non-numeric input.
	 */
	private String piece;//	件数
	private String weight;//	称重重量
	/**
	 * This and the other money fields (fee_bill, coupon_money, fee_last) are strings; parse them
	 * with BigDecimal or Double before doing arithmetic, and check for null first.
	 */
	private String fee_freight;//	运费
	private String rec_at;//	运单日期
	private String order_type;//	汇款类型：寄付，到付
	private String dest_name_src;//	到达站
	private String opt_at;//	当前操作日期
	private String opt_content;//	当前操作流程
	
	private String bill_status;//	根据	操作日期	：区分签收，滞留···
	private String accept_man;//	收件人
	private String accept_man_phone;//	收件人电话
	private String accept_man_address;//	收件人地址
	private String rem;//	订单备注
	
	private String weight_bill;//	开单计费重量
	private String fee_bill;//	开单 运费
	private String bill_rem;//	开单订单批注
	private String pro;//	赔偿声明

	/**
	 * Codes compare as strings, for example "3".equals(b_pay); using == would compare references
	 * rather than contents.
	 */
	private String b_pay;//	支付方式：1	货到付款2	货到付款3	在线支付
	private String b_pay_cust;//	是否客户支付：0 承运商1  承运商（客户网点支付）
	private String b_web;//	营业网点支付：0	官方网点1	加盟网点2    营业网点
	
	/**
	 * Several names share one string, so split on ";" to get each; an empty value splits into a
	 * single empty name.
	 */
	private String imgname;//	签收单签收图片多张用分号分割
	
	private String coupon_id;//	优惠券、优惠码编号
	private String coupon_money ;//优惠券金额
	private String fee_last;//	最终支付运费
	/**
	 * A string flag rather than a boolean, so test it with "1".equals(b_sign), which is false for
	 * null.
	 */
	private String b_sign;//	是否已签收 may be (0未签 1 已签)

	private String cnt_f;//	违规次数 ：本身不能作为依据
	private String i_score;//	网点上收积分(暂不考虑)
	private String d_feescore;//	用户下单，可抵扣物流积分
	private String bfee_unit;//	积分抵扣运费单价
	
	/**
	 * Also a "1"/"0" string flag; "1".equals(b_img) is the null-tolerant test.
	 */
	private String b_img;//	是否有签收单图 1  有  0 无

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

	public String getCo_name() {
		return co_name;
	}

	public void setCo_name(String co_name) {
		this.co_name = co_name;
	}

	public String getPiece() {
		return piece;
	}

	public void setPiece(String piece) {
		this.piece = piece;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getFee_freight() {
		return fee_freight;
	}

	public void setFee_freight(String fee_freight) {
		this.fee_freight = fee_freight;
	}

	public String getRec_at() {
		return rec_at;
	}

	public void setRec_at(String rec_at) {
		this.rec_at = rec_at;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getDest_name_src() {
		return dest_name_src;
	}

	public void setDest_name_src(String dest_name_src) {
		this.dest_name_src = dest_name_src;
	}

	public String getOpt_at() {
		return opt_at;
	}

	public void setOpt_at(String opt_at) {
		this.opt_at = opt_at;
	}

	public String getOpt_content() {
		return opt_content;
	}

	public void setOpt_content(String opt_content) {
		this.opt_content = opt_content;
	}

	public String getBill_status() {
		return bill_status;
	}

	public void setBill_status(String bill_status) {
		this.bill_status = bill_status;
	}

	public String getAccept_man() {
		return accept_man;
	}

	public void setAccept_man(String accept_man) {
		this.accept_man = accept_man;
	}

	public String getAccept_man_phone() {
		return accept_man_phone;
	}

	public void setAccept_man_phone(String accept_man_phone) {
		this.accept_man_phone = accept_man_phone;
	}

	public String getAccept_man_address() {
		return accept_man_address;
	}

	public void setAccept_man_address(String accept_man_address) {
		this.accept_man_address = accept_man_address;
	}

	public String getRem() {
		return rem;
	}

	public void setRem(String rem) {
		this.rem = rem;
	}

	public String getWeight_bill() {
		return weight_bill;
	}

	public void setWeight_bill(String weight_bill) {
		this.weight_bill = weight_bill;
	}

	public String getFee_bill() {
		return fee_bill;
	}

	public void setFee_bill(String fee_bill) {
		this.fee_bill = fee_bill;
	}

	public String getBill_rem() {
		return bill_rem;
	}

	public void setBill_rem(String bill_rem) {
		this.bill_rem = bill_rem;
	}

	public String getPro() {
		return pro;
	}

	public void setPro(String pro) {
		this.pro = pro;
	}

	public String getB_pay() {
		return b_pay;
	}

	public void setB_pay(String b_pay) {
		this.b_pay = b_pay;
	}

	public String getB_pay_cust() {
		return b_pay_cust;
	}

	public void setB_pay_cust(String b_pay_cust) {
		this.b_pay_cust = b_pay_cust;
	}

	public String getB_web() {
		return b_web;
	}

	public void setB_web(String b_web) {
		this.b_web = b_web;
	}

	public String getImgname() {
		return imgname;
	}

	public void setImgname(String imgname) {
		this.imgname = imgname;
	}

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public String getCoupon_money() {
		return coupon_money;
	}

	public void setCoupon_money(String coupon_money) {
		this.coupon_money = coupon_money;
	}

	public String getFee_last() {
		return fee_last;
	}

	public void setFee_last(String fee_last) {
		this.fee_last = fee_last;
	}

	public String getB_sign() {
		return b_sign;
	}

	public void setB_sign(String b_sign) {
		this.b_sign = b_sign;
	}

	public String getCnt_f() {
		return cnt_f;
	}

	public void setCnt_f(String cnt_f) {
		this.cnt_f = cnt_f;
	}

	public String getI_score() {
		return i_score;
	}

	public void setI_score(String i_score) {
		this.i_score = i_score;
	}

	public String getD_feescore() {
		return d_feescore;
	}

	public void setD_feescore(String d_feescore) {
		this.d_feescore = d_feescore;
	}

	public String getBfee_unit() {
		return bfee_unit;
	}

	public void setBfee_unit(String bfee_unit) {
		this.bfee_unit = bfee_unit;
	}

	public String getB_img() {
		return b_img;
	}

	public void setB_img(String b_img) {
		this.b_img = b_img;
	}

	@Override
	public String toString() {
		// A null field prints as "null": id "42" with k_no null gives Track [id=42, k_no=null].
		return "Track [id=" + id + ", k_no=" + k_no + "]";
	}
	
	
	
	
}
