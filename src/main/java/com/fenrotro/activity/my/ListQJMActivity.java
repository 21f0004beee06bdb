/*
 * Shows pickup codes (PushCode items) in a pull-to-refresh list. queryData opens a cancellable
 * progress dialog and fetches the list through the DAO on a worker thread. The worker stores the
 * outcome in result and posts message 2, and the handler then refills lobj and the adapter on the
 * main thread. Pulling down runs queryData again and also starts GetDataTask, which only ends the
 * refresh animation; pulling up just ends it. The dialog's cancel listener and the handler share
 * dialogMark, so the result of a cancelled load is dropped.
 */
package com.fenrotro.activity.my;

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
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.BaseActivity;
import com.fenrotro.adapter.TrackPushCodeAdapter;
import com.fenrotro.bean.PushCode;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.MgrUInfoDao;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.List;

public class ListQJMActivity extends BaseActivity {
    /**
     * Static, so every instance shares it, and it is replaced each time getData runs; queryData
     * needs it set, so getData must run before any load.
     */
    private static MgrUInfoDao objDao = null;
    private TrackPushCodeAdapter trackadapter = null;
    /**
     * Created empty in getData and afterwards only cleared and refilled, never reassigned, so the
     * list handed to the adapter stays the same object.
     */
    private List<PushCode> lobj;

    /**
     * Written by the worker thread before it posts message 2 and read by the handler on the main
     * thread; each new load overwrites it.
     */
    private ResultDesc result;
    public static final int DELETEGET_DATA = 13;
    public static final int DELETE_DATA = 14;
    private PullToRefreshListView lv_pull2refresh;
    private TextView txtTitle, txthint;

    /**
     * Cleared when the loading dialog is cancelled; the handler then drops the next result and
     * sets it back to true.
     */
    private boolean dialogMark = true;

    /**
     * Only the back button is handled: it reports RESULT_CANCELED and closes the screen.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.topLeftBtn) {
                ListQJMActivity.this.setResult(RESULT_CANCELED);
                ListQJMActivity.this.finish();
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.list_qjm);
        TextView topLeftBtn = (TextView) this.findViewById(R.id.topLeftBtn);
        topLeftBtn.setBackgroundResource(R.drawable.nav_back);
        topLeftBtn.setOnClickListener(listener);
        txtTitle = (TextView) this.findViewById(R.id.topTitle);
        txtTitle.setText(R.string.func_qjm);

        txthint = (TextView) this.findViewById(R.id.txthint);

        // Must be looked up before initPullToRefreshListView, which configures this view.
        lv_pull2refresh = (PullToRefreshListView) this.findViewById(R.id.lv_pull2refresh);
        this.initPullToRefreshListView();
    }

    @Override
    protected void getData() {
        super.getData();
        objDao = new MgrUInfoDao(this);
        lobj = new ArrayList<>();

    }

    @Override
    protected void queryData() {
        super.queryData();

        // Back can cancel the dialog but a touch outside cannot; cancelling does not stop the
        // worker thread, it only marks its result to be ignored.
        ProgressDialog loading = new ProgressDialog(ListQJMActivity.this);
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

        // Wraps uparam_base in braces to form JSON-like object text, built before the thread
        // starts.
        final String udata_info = "{" + uparam_base + "}";
        new Thread() {
            public void run() {
                // Blocking DAO call kept off the main thread; result has to be assigned before the
                // message is sent so the handler reads this load's outcome.
                result = objDao.trackqjm(udata_info);
                // A screen destroyed meanwhile has no views to fill, and its dialog went with it.
                if (isDestroyed()) return;
                // 2 is the only message code the handler reacts to; all view updates happen there
                // on the main thread.
                handler.sendEmptyMessage(2);

                // The dialog is dismissed only after the message is posted, and this call also
                // runs when the user has already cancelled it.
                loading.dismiss();
            }
        }.start();

    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                // 对话框已被取消，丢弃本次结果
                if (!dialogMark) {
                    dialogMark = true;
                    return;
                }

                // On failure the previous list is kept and the server's description is shown as a
                // toast.
                if (result.isSuccess()) {
                    lobj.clear();
                    lobj.addAll((List<PushCode>) result.getData());
                } else {
                    Toast.makeText(ListQJMActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                }

                // The count is read after the update, so after a failed load it still reflects the
                // old list, e.g. 3 codes kept from an earlier load still read 3.
                txthint.setText("共" + lobj.size() + "个取件码");
                // The adapter is built on the first result and reused afterwards; because lobj is
                // changed in place, a notify is enough to redraw it.
                if (trackadapter == null) {
                    trackadapter = new TrackPushCodeAdapter(ListQJMActivity.this, lobj,
                            R.layout.layout_list_item_pushcode);
                    lv_pull2refresh.setAdapter(trackadapter);
                } else {
                    trackadapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Sets the texts for the header (start) and footer (end) loading layouts;
     * getLoadingLayoutProxy(start, end) selects which end the labels apply to.
     */
    private void initIndicator() {
        ILoadingLayout startLabels = lv_pull2refresh.getLoadingLayoutProxy(true, false);
        if (startLabels == null) {
            System.out.println("error");
        }
        startLabels.setPullLabel(getString(R.string.pull_down_to_load)); // 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getString(R.string.loading));// 刷新时
        startLabels.setReleaseLabel(getString(R.string.release_to_load));// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = lv_pull2refresh.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.pull_up_to_load));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getString(R.string.loading));// 刷新时
        endLabels.setReleaseLabel(getString(R.string.release_to_load));// 上拉达到一定距离时，显示的提示
    }

    private void initPullToRefreshListView() {
        // BOTH enables the pull-down and the pull-up gesture, so either callback below can fire.
        lv_pull2refresh.setMode(PullToRefreshBase.Mode.BOTH);
        this.initIndicator();
        lv_pull2refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Reloads with its own dialog, while GetDataTask ends the refresh state about 100
                // ms later on its own, not when the load finishes.
                queryData();
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pull-up fetches nothing; it only clears the refresh indicator.
                new GetDataTask().execute();
            }

        });
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.express_result_footer, null);
        // Added with no data and as not selectable, so taps on the footer are not treated as item
        // clicks.
        lv_pull2refresh.getRefreshableView().addFooterView(footerView, null, false);

    }

    // 短暂延时后结束刷新状态
    private class GetDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            try {
                // An interruption is ignored; the task returns an empty string on every path.
                Thread.sleep(100);
            } catch (InterruptedException e) {

            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread, where the list's refresh state can be reset.
            lv_pull2refresh.onRefreshComplete();

            super.onPostExecute(result);
        }


    }
}
