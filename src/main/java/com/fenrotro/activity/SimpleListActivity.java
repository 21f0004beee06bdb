package com.fenrotro.activity;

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
import com.fenrotro.bean.ResultDesc;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 只读列表界面：标题栏下一个下拉刷新列表，每行两行文字；子类给出标题、查询和每行内容
 */
public abstract class SimpleListActivity extends BaseActivity {
    public static final int GET_DATA = 2;
    private List<Map<String, String>> lrows;
    private SimpleAdapter itemAdapter = null;
    private ResultDesc result;
    private PullToRefreshListView lv_pull2refresh;
    private boolean dialogMark = true;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.topLeftBtn) {
                SimpleListActivity.this.setResult(RESULT_CANCELED);
                SimpleListActivity.this.finish();
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.list_simple);
        TextView topLeftBtn = (TextView) this.findViewById(R.id.topLeftBtn);
        topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
        topLeftBtn.setOnClickListener(listener);
        ((TextView) this.findViewById(R.id.topTitle)).setText(titleId());

        lv_pull2refresh = (PullToRefreshListView) this.findViewById(R.id.lv_pull2refresh);
        this.initPullToRefreshListView();
    }

    @Override
    protected void getData() {
        super.getData();
        lrows = new ArrayList<Map<String, String>>();
    }

    @Override
    protected void queryData() {
        super.queryData();

        ProgressDialog loading = new ProgressDialog(SimpleListActivity.this);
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
                result = query(udata_info);
                handler.sendEmptyMessage(GET_DATA);
                pd.dismiss();
            }
        }.start();
    }

    /** 标题 */
    protected abstract int titleId();

    /** 在工作线程中查询列表 */
    protected abstract ResultDesc query(String udata_info);

    /** 一行的两行文字：text1、text2 */
    protected abstract void row(Object item, Map<String, String> row);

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
                    for (Object item : (List<?>) result.getData()) {
                        Map<String, String> row = new HashMap<String, String>();
                        row(item, row);
                        lrows.add(row);
                    }
                } else {
                    Toast.makeText(SimpleListActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                }
                if (itemAdapter == null) {
                    itemAdapter = new SimpleAdapter(SimpleListActivity.this, lrows,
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
