/*
 * Template for read-only list screens. initData sets up the layout, title, back button and a
 * pull-to-refresh list whose pull-down calls queryData again. queryData shows a progress dialog,
 * runs query(udata()) on a new thread and posts GET_DATA. The handler, on the main thread, then
 * rebuilds lrows through items and row, creates the adapter once and calls shown. Subclasses
 * supply titleId, query and row, and may override layoutId, udata, items and shown.
 */
package com.fenrotro.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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
    /**
     * The message code the worker thread posts when query returns.
     */
    public static final int GET_DATA = 2;
    private List<Map<String, String>> lrows;
    private SimpleAdapter itemAdapter = null;
    /**
     * Written by the worker thread before it posts GET_DATA, then read by the handler on the main
     * thread.
     */
    private ResultDesc result;
    private PullToRefreshListView lv_pull2refresh;
    /**
     * Set to false when the user cancels the progress dialog; the next GET_DATA is dropped and the
     * flag is reset.
     */
    private boolean dialogMark = true;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.topLeftBtn) {
                SimpleListActivity.this.onBackPressed();
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        setContentView(layoutId());
        TextView topLeftBtn = (TextView) this.findViewById(R.id.topLeftBtn);
        topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
        topLeftBtn.setOnClickListener(listener);
        ((TextView) this.findViewById(R.id.topTitle)).setText(titleId());

        lv_pull2refresh = (PullToRefreshListView) this.findViewById(R.id.lv_pull2refresh);
        initPullToRefresh(lv_pull2refresh, new Runnable() {
            @Override
            public void run() {
                // Each pull-down starts a full query, including a new progress dialog.
                queryData();
            }
        });
    }

    @Override
    protected void getData() {
        super.getData();
        // Created once; the handler clears and refills this same list, so the adapter built on it
        // stays valid.
        lrows = new ArrayList<Map<String, String>>();
    }

    @Override
    protected void queryData() {
        super.queryData();
        final ProgressDialog pd = showProgress(R.string.tle_loading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                dialogMark = false;
            }
        });
        // udata() is evaluated on the UI thread before the worker starts.
        final String udata_info = udata();
        new Thread() {
            public void run() {
                result = query(udata_info);
                handler.sendEmptyMessage(GET_DATA);
                pd.dismiss();
            }
        }.start();
    }

    /** 布局：标题栏（topLeftBtn、topTitle）和 lv_pull2refresh */
    protected int layoutId() {
        return R.layout.list_simple;
    }

    /** 标题 */
    protected abstract int titleId();

    /** 查询参数 */
    protected String udata() {
        // Wraps the base parameters in braces; if uparam_base were 'k':'v', this returns
        // {'k':'v'}.
        return "{" + uparam_base + "}";
    }

    /** 在工作线程中查询列表 */
    protected abstract ResultDesc query(String udata_info);

    /** 查询成功时结果中的各行 */
    protected List<?> items(ResultDesc result) {
        // By default, a successful result's getData() is expected to be a List.
        return (List<?>) result.getData();
    }

    /** 一行的两行文字：text1、text2 */
    protected abstract void row(Object item, Map<String, String> row);

    /** 列表显示之后，rows 为行数 */
    protected void shown(int rows) {
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views.
     */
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
                // On failure, lrows keeps its previous rows and a toast shows the description.
                if (result.isSuccess()) {
                    lrows.clear();
                    for (Object item : items(result)) {
                        Map<String, String> row = new HashMap<String, String>();
                        row(item, row);
                        lrows.add(row);
                    }
                } else {
                    Toast.makeText(SimpleListActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                }
                // The adapter is built on the first response, even a failed one; later responses
                // only notify it.
                if (itemAdapter == null) {
                    itemAdapter = new SimpleAdapter(SimpleListActivity.this, lrows,
                            android.R.layout.simple_list_item_2, new String[]{"text1", "text2"},
                            new int[]{android.R.id.text1, android.R.id.text2});
                    lv_pull2refresh.setAdapter(itemAdapter);
                } else {
                    itemAdapter.notifyDataSetChanged();
                }
                // Called after every handled response, with the current row count; after a failure
                // this is the old count.
                shown(lrows.size());
            }
        }
    };
}
