/*
 * Freight estimator. queryData loads the destination list into the spinner when the screen opens.
 * calcfee sends the weight and chosen destination to get each company's fee. Both call
 * JiyunDoCoInfoDao.trackDos on a worker thread, store the reply in result and post GET_DATA or
 * CALC_DATA to one handler, which fills ldest or lrows from the returned DoCoInfo and refreshes
 * the matching adapter. Cancelling the progress dialog sets dialogMark so the next reply is
 * discarded, and pull-to-refresh reruns calcfee.
 */
package com.fenrotro.activity.more;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
    /**
     * These codes tell the handler which list to fill from the reply, since both requests use the
     * same dao call.
     */
    public static final int GET_DATA = 1;
    public static final int CALC_DATA = 2;
    /**
     * Static, so it is shared by all instances and replaced each time getData runs.
     */
    private static JiyunDoCoInfoDao objDao = null;
    /**
     * Backing list of destAdapter. The handler clears and refills it in place so the spinner
     * adapter sees the changes.
     */
    private List<String> ldest;
    private ArrayAdapter<String> destAdapter;
    /**
     * Backing list for the fee rows; itemAdapter is created on the first CALC_DATA reply.
     */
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
        this.findViewById(R.id.btnCalc).setOnClickListener(listener);

        lv_pull2refresh = (PullToRefreshListView) this.findViewById(R.id.lv_pull2refresh);
        // 下拉按当前重量和目的地重新计算
        initPullToRefresh(lv_pull2refresh, new Runnable() {
            @Override
            public void run() {
                calcfee();
            }
        });
    }

    @Override
    protected void getData() {
        super.getData();
        objDao = new JiyunDoCoInfoDao(this);
        ldest = new ArrayList<String>();
        // Uses sp_dest, which initData assigns, so initData has to run before getData.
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
        final ProgressDialog pd = showProgress(R.string.tle_loading, onCancel);
        // The opening request carries only the base parameters, with no wt or dt.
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
        // If no destinations have been loaded yet, dt is sent as an empty string.
        String dt = sp_dest.getSelectedItem() == null ? "" : sp_dest.getSelectedItem().toString();

        final ProgressDialog pd = showProgress(R.string.tle_loading, onCancel);
        // For example, weight 1.5 and destination X give {<base>,'wt':'1.5','dt':'X'}.
        final String udata_info = "{" + uparam_base + ",'wt':'" + wt + "','dt':'" + dt + "'}";
        new Thread() {
            public void run() {
                result = objDao.trackDos(udata_info);
                handler.sendEmptyMessage(CALC_DATA);
                pd.dismiss();
            }
        }.start();
    }

    // 进度框被取消时丢弃下一次结果
    private DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface arg0) {
            dialogMark = false;
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 对话框已被取消，丢弃本次结果
            if (!dialogMark) {
                dialogMark = true;
                return;
            }
            // A failure is reported for both request kinds before msg.what is checked, and the
            // lists are left as they were.
            if (!result.isSuccess()) {
                Toast.makeText(ListCoFeeActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                return;
            }
            DoCoInfo doinfo = (DoCoInfo) result.getData();
            switch (msg.what) {
                case GET_DATA:
                    ldest.clear();
                    // Only the names are kept, and the spinner shows them in reply order.
                    for (DestInfo dest : doinfo.getLdest()) {
                        ldest.add(dest.getName());
                    }
                    destAdapter.notifyDataSetChanged();
                    break;
                case CALC_DATA:
                    lrows.clear();
                    for (TrafficCoFee fee : doinfo.getLfee()) {
                        Map<String, String> row = new HashMap<String, String>();
                        // The first line holds the company and fee in yuan; the second holds the
                        // weight in KG and the remark.
                        row.put("text1", fee.getCo() + "  " + fee.getFee() + "元");
                        row.put("text2", "重量：" + fee.getWt() + "KG  " + fee.getRem());
                        lrows.add(row);
                    }
                    // The first result creates the adapter and attaches it. Later results reuse it
                    // after lrows has been refilled in place.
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
}
