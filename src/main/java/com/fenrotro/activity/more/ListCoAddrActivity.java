/*
 * Lists the company's receiving addresses through SimpleListActivity. query sends the request to
 * KhanDao.trackSiteAddr, and row turns each AccAddr into a name line and a multi-line contact
 * block.
 */
package com.fenrotro.activity.more;

import com.fenrotro.activity.SimpleListActivity;
import com.fenrotro.bean.AccAddr;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.KhanDao;
import com.teldavio.jyjyhk.R;

import java.util.Map;

/**
 * 公司收货地址：用户寄包裹到的集运仓地址
 */
public class ListCoAddrActivity extends SimpleListActivity {
    /**
     * Static, so it is shared by all instances and replaced each time getData runs.
     */
    private static KhanDao objDao = null;

    @Override
    protected void getData() {
        super.getData();
        objDao = new KhanDao(this);
    }

    @Override
    protected int titleId() {
        return R.string.more_coaddr;
    }

    @Override
    protected ResultDesc query(String udata_info) {
        return objDao.trackSiteAddr(udata_info);
    }

    @Override
    protected void row(Object item, Map<String, String> row) {
        AccAddr addr = (AccAddr) item;
        row.put("text1", addr.getName());
        // Labels and fields are joined with newlines, putting contact, phone, address and post
        // code on separate lines.
        row.put("text2", "联系人：" + addr.getLinkman() + "\n电话：" + addr.getPhone()
                + "\n地址：" + addr.getAddress() + "\n邮编：" + addr.getPost_code());
    }
}
