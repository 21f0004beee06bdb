/*
 * Lists the contact entries from the global parameters as two-line rows. The base list screen gets
 * its data through query, which calls MgrUInfoDao.trackwebkvs, and row puts each WebKv key into
 * text1 and its value into text2.
 */
package com.fenrotro.activity.more;

import com.fenrotro.activity.SimpleListActivity;
import com.fenrotro.bean.WebKv;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.MgrUInfoDao;
import com.teldavio.jyjyhk.R;

import java.util.Map;

/**
 * 联系我们：列出全局参数中的联系方式
 */
public class ListCoLinksActivity extends SimpleListActivity {
    /**
     * This field is static, so all instances share it and each getData call replaces it; query
     * needs getData to have run first.
     */
    private static MgrUInfoDao objDao = null;

    @Override
    protected void getData() {
        super.getData();
        objDao = new MgrUInfoDao(this);
    }

    @Override
    protected int titleId() {
        return R.string.more_colinks;
    }

    @Override
    protected ResultDesc query(String udata_info) {
        return objDao.trackwebkvs(udata_info);
    }

    @Override
    protected void row(Object item, Map<String, String> row) {
        WebKv kv = (WebKv) item;
        row.put("text1", kv.getK());
        row.put("text2", kv.getV());
    }
}
