package com.fenrotro.activity.more;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.BaseActivity;
import com.fenrotro.bean.AccAddr;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.KhanDao;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公司收货地址：用户寄包裹到的集运仓地址
 */
public class ListCoAddrActivity extends BaseActivity {
    public static final int GET_DATA = 2;
    private static KhanDao objDao = null;
    private List<Map<String, String>> lrows;
    private SimpleAdapter itemAdapter = null;
    private ResultDesc result;
    private PullToRefreshListView lv_pull2refresh;
    private boolean dialogMark = true;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.topLeftBtn) {
                ListCoAddrActivity.this.setResult(RESULT_CANCELED);
                ListCoAddrActivity.this.finish();
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.list_coaddr);
        TextView topLeftBtn = (TextView) this.findViewById(R.id.topLeftBtn);
        topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
        topLeftBtn.setOnClickListener(listener);
        ((TextView) this.findViewById(R.id.topTitle)).setText(R.string.more_coaddr);

        lv_pull2refresh = (PullToRefreshListView) this.findViewById(R.id.lv_pull2refresh);
        this.initPullToRefreshListView();
    }

    @Override
    protected void getData() {
        super.getData();
        objDao = new KhanDao(this);
        lrows = new ArrayList<Map<String, String>>();
    }

    @Override
    protected void queryData() {
        super.queryData();

        ProgressDialog loading = new ProgressDialog(ListCoAddrActivity.this);
        loading.setMessage(this.getString(R.string.tle_loading));
        loading.setIndeterminate(false);
        loading.setCancelable(true);
        loading.setCanceledOnTouchOutside(false);

        Window window = loading.getWindow(); // 得到对话框窗口
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = (float) 0.85; // 设置透明度
        window.setAttributes(wl);

        loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                dialogMark = false;
            }
        });
        loading.show();

        final String udata_info = "{" + uparam_base + "}";
        final ProgressDialog pd = loading;
        new Thread() {
            public void run() {
                result = objDao.trackSiteAddr(udata_info);
                handler.sendEmptyMessage(GET_DATA);
                pd.dismiss();
            }
        }.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GET_DATA) {
                // 对话框已被取消，丢弃本次结果
                if (!dialogMark) {
                    dialogMark = true;
                    return;
                }
                if (result.isSuccess()) {
                    lrows.clear();
                    for (AccAddr addr : (List<AccAddr>) result.getData()) {
                        Map<String, String> row = new HashMap<String, String>();
                        row.put("text1", addr.getName());
                        row.put("text2", "联系人：" + addr.getLinkman() + "\n电话：" + addr.getPhone()
                                + "\n地址：" + addr.getAddress() + "\n邮编：" + addr.getPost_code());
                        lrows.add(row);
                    }
                } else {
                    Toast.makeText(ListCoAddrActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                }
                if (itemAdapter == null) {
                    itemAdapter = new SimpleAdapter(ListCoAddrActivity.this, lrows,
                            android.R.layout.simple_list_item_2, new String[]{"text1", "text2"},
                            new int[]{android.R.id.text1, android.R.id.text2});
                    lv_pull2refresh.setAdapter(itemAdapter);
                } else {
                    itemAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void initIndicator() {
        ILoadingLayout startLabels = lv_pull2refresh.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.pull_down_to_load));
        startLabels.setRefreshingLabel(getString(R.string.loading));
        startLabels.setReleaseLabel(getString(R.string.release_to_load));

        ILoadingLayout endLabels = lv_pull2refresh.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.pull_up_to_load));
        endLabels.setRefreshingLabel(getString(R.string.loading));
        endLabels.setReleaseLabel(getString(R.string.release_to_load));
    }

    private void initPullToRefreshListView() {
        lv_pull2refresh.setMode(PullToRefreshBase.Mode.BOTH);
        this.initIndicator();
        lv_pull2refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                queryData();
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetDataTask().execute();
            }
        });
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.express_result_footer, null);
        lv_pull2refresh.getRefreshableView().addFooterView(footerView, null, false);
    }

    // 短暂延时后结束刷新状态
    private class GetDataTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            lv_pull2refresh.onRefreshComplete();
        }
    }
}
