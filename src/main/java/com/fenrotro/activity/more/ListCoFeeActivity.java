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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.BaseActivity;
import com.fenrotro.bean.DoCoInfo;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.bean.TrafficCoFee;
import com.fenrotro.dao.JiyunDoCoInfoDao;
import com.fenrotro.db.entity.DestInfo;
import com.fenrotro.util.KDCommon;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运费测算：输入重量、选择目的地，列出各公司的运费
 */
public class ListCoFeeActivity extends BaseActivity {
    public static final int GET_DATA = 1;
    public static final int CALC_DATA = 2;
    private static JiyunDoCoInfoDao objDao = null;
    private List<String> ldest;
    private ArrayAdapter<String> destAdapter;
    private List<Map<String, String>> lrows;
    private SimpleAdapter itemAdapter = null;
    private ResultDesc result;
    private EditText edt_weight;
    private Spinner sp_dest;
    private PullToRefreshListView lv_pull2refresh;
    private boolean dialogMark = true;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.topLeftBtn) {
                ListCoFeeActivity.this.setResult(RESULT_CANCELED);
                ListCoFeeActivity.this.finish();
            } else if (vid == R.id.btnCalc) {
                calcfee();
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.list_cofee);
        TextView topLeftBtn = (TextView) this.findViewById(R.id.topLeftBtn);
        topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
        topLeftBtn.setOnClickListener(listener);
        ((TextView) this.findViewById(R.id.topTitle)).setText(R.string.more_cofee);

        edt_weight = (EditText) this.findViewById(R.id.edt_weight);
        sp_dest = (Spinner) this.findViewById(R.id.sp_dest);
        ((Button) this.findViewById(R.id.btnCalc)).setOnClickListener(listener);

        lv_pull2refresh = (PullToRefreshListView) this.findViewById(R.id.lv_pull2refresh);
        this.initPullToRefreshListView();
    }

    @Override
    protected void getData() {
        super.getData();
        objDao = new JiyunDoCoInfoDao(this);
        ldest = new ArrayList<String>();
        destAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ldest);
        destAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_dest.setAdapter(destAdapter);
        lrows = new ArrayList<Map<String, String>>();
    }

    /**
     * 打开时取目的地列表
     */
    @Override
    protected void queryData() {
        super.queryData();
        final ProgressDialog pd = showLoading();
        final String udata_info = "{" + uparam_base + "}";
        new Thread() {
            public void run() {
                result = objDao.trackDos(udata_info);
                handler.sendEmptyMessage(GET_DATA);
                pd.dismiss();
            }
        }.start();
    }

    /**
     * 按重量和目的地查各公司运费
     */
    private void calcfee() {
        String wt = edt_weight.getText().toString().trim();
        // 空或非数字时 parseDouble 返回 0
        if (KDCommon.parseDouble(wt) <= 0) {
            Toast.makeText(this, R.string.more_must_input_weight, Toast.LENGTH_SHORT).show();
            return;
        }
        String dt = sp_dest.getSelectedItem() == null ? "" : sp_dest.getSelectedItem().toString();

        final ProgressDialog pd = showLoading();
        final String udata_info = "{" + uparam_base + ",'wt':'" + wt + "','dt':'" + dt + "'}";
        new Thread() {
            public void run() {
                result = objDao.trackDos(udata_info);
                handler.sendEmptyMessage(CALC_DATA);
                pd.dismiss();
            }
        }.start();
    }

    private ProgressDialog showLoading() {
        ProgressDialog loading = new ProgressDialog(ListCoFeeActivity.this);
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
        return loading;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 对话框已被取消，丢弃本次结果
            if (!dialogMark) {
                dialogMark = true;
                return;
            }
            if (!result.isSuccess()) {
                Toast.makeText(ListCoFeeActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                return;
            }
            DoCoInfo doinfo = (DoCoInfo) result.getData();
            switch (msg.what) {
                case GET_DATA:
                    ldest.clear();
                    for (DestInfo dest : doinfo.getLdest()) {
                        ldest.add(dest.getName());
                    }
                    destAdapter.notifyDataSetChanged();
                    break;
                case CALC_DATA:
                    lrows.clear();
                    for (TrafficCoFee fee : doinfo.getLfee()) {
                        Map<String, String> row = new HashMap<String, String>();
                        row.put("text1", fee.getCo() + "  " + fee.getFee() + "元");
                        row.put("text2", "重量：" + fee.getWt() + "KG  " + fee.getRem());
                        lrows.add(row);
                    }
                    if (itemAdapter == null) {
                        itemAdapter = new SimpleAdapter(ListCoFeeActivity.this, lrows,
                                android.R.layout.simple_list_item_2, new String[]{"text1", "text2"},
                                new int[]{android.R.id.text1, android.R.id.text2});
                        lv_pull2refresh.setAdapter(itemAdapter);
                    } else {
                        itemAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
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
                // 下拉按当前重量和目的地重新计算
                calcfee();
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
