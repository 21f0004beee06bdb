/*
 * Lists the user's coupons. The base list screen gets Coupon items through
 * MgrUInfoDao.trackCoupon, and row turns each coupon into a headline and a three-line detail.
 */
package com.fenrotro.activity.my;

import com.fenrotro.activity.SimpleListActivity;
import com.fenrotro.bean.Coupon;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.MgrUInfoDao;
import com.teldavio.jyjyhk.R;

import java.util.Map;

/**
 * 我的优惠券
 */
public class ListCouponActivity extends SimpleListActivity {
    /**
     * This field is static and shared, and getData reassigns it, so query depends on getData
     * having run.
     */
    private static MgrUInfoDao objDao = null;

    @Override
    protected void getData() {
        super.getData();
        objDao = new MgrUInfoDao(this);
    }

    @Override
    protected int titleId() {
        return R.string.my_coupon_list;
    }

    @Override
    protected ResultDesc query(String udata_info) {
        return objDao.trackCoupon(udata_info);
    }

    @Override
    protected void row(Object item, Map<String, String> row) {
        Coupon coupon = (Coupon) item;
        row.put("text1", coupon.getMoney() + "元  " + coupon.getCode());
        // Example: money 10, code A1 and minimum 100 give text1 "10元  A1", and text2 holds the
        // type, "最低消费：100元" and the expiry on separate lines.
        row.put("text2", "类型：" + coupon.getTye() + "\n最低消费：" + coupon.getMoney_mini()
                + "元\n有效期至：" + coupon.getAt_e());
    }
}
