/*
 * Loads, saves and deletes the user's single delivery address. queryData, updatedata and
 * deletedata each show a progress dialog and make one MgrUInfoDao call on a new thread. Each
 * stores its ResultDesc in the shared result field and posts GET_DATA, UPDATA_DATA or DELETE_DATA
 * to handler, which updates the form on the main thread. b_new comes from the loaded address and
 * decides whether a save creates or modifies the address. dialogMark lets a cancelled progress
 * dialog drop the next reply.
 */
package com.fenrotro.activity.my;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotro.activity.BaseActivity;
import com.fenrotro.bean.AccAddr;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.util.JsonRNT;
import com.fenrotro.util.KDCommon;
import com.teldavio.jyjyhk.R;

/**
 * 我的收货地址：读取、新增或修改、删除
 */
public class ListAddrActivity extends BaseActivity {
    /**
     * These are the message codes for handler. Each background call posts exactly one, so
     * handleMessage knows which reply the shared result field holds.
     */
    public static final int GET_DATA = 1;
    public static final int UPDATA_DATA = 2;
    public static final int DELETE_DATA = 3;

    /**
     * This field is static, so every instance shares one DAO; getData replaces it with one bound
     * to the current activity before any request is made.
     */
    private static MgrUInfoDao mgruinfoDao = null;
    /**
     * The worker threads write this field and handler reads it once the message arrives. A newer
     * request overwrites it, so only the latest reply is visible.
     */
    private ResultDesc result;
    private EditText edtacc_man, edtacc_phone, edtacc_city, edtacc_addr, edtacc_postcode;
    /** 用户还没有收货地址时为 true，保存走新增，否则走修改 */
    private boolean b_new = true;
    /**
     * This flag is false from a progress-dialog cancel until the next handled message. The worker
     * thread keeps running; only its reply is dropped.
     */
    private boolean dialogMark = true;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.topLeftBtn) {
                ListAddrActivity.this.setResult(RESULT_CANCELED);
                ListAddrActivity.this.finish();
            } else if (vid == R.id.btnCommit) {
                updatedata();
            } else if (vid == R.id.btnDelete) {
                deleteDialog();
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.list_addr);
        TextView topLeftBtn = (TextView) this.findViewById(R.id.topLeftBtn);
        topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
        topLeftBtn.setOnClickListener(listener);
        ((TextView) this.findViewById(R.id.topTitle)).setText(R.string.my_addr);

        edtacc_man = (EditText) this.findViewById(R.id.edtacc_man);
        edtacc_phone = (EditText) this.findViewById(R.id.edtacc_phone);
        edtacc_city = (EditText) this.findViewById(R.id.edtacc_city);
        edtacc_addr = (EditText) this.findViewById(R.id.edtacc_addr);
        edtacc_postcode = (EditText) this.findViewById(R.id.edtacc_postcode);
        // kb_gj 不为 1 时隐藏市区
        if (!"1".equals(this.getResources().getString(R.string.kb_gj))) {
            this.findViewById(R.id.tv_acc_city).setVisibility(View.GONE);
            edtacc_city.setVisibility(View.GONE);
        }
        this.findViewById(R.id.btnCommit).setOnClickListener(listener);
        this.findViewById(R.id.btnDelete).setOnClickListener(listener);
    }

    @Override
    protected void getData() {
        super.getData();
        mgruinfoDao = new MgrUInfoDao(this);
    }

    @Override
    protected void queryData() {
        super.queryData();
        // The cancel listener lets the user dismiss the wait; it does not stop the request.
        final ProgressDialog pd = showProgress(R.string.tle_loading, onCancel);
        // The load request is just the shared base parameters wrapped in braces, with no address
        // fields.
        final String udata = "{" + uparam_base + "}";
        new Thread() {
            public void run() {
                result = mgruinfoDao.gCustAddr(udata);
                handler.sendEmptyMessage(GET_DATA);
                pd.dismiss();
            }
        }.start();
    }

    private void updatedata() {
        // Only the contact name is required; phone, city, address and postcode may be empty.
        String acc_man = edtacc_man.getText().toString();
        if ("".equals(acc_man)) {
            Toast.makeText(this, R.string.b_must_input_acc_man, Toast.LENGTH_SHORT).show();
            return;
        }
        //单引号需要编码
        JsonRNT rnt = JsonRNT.getInstance();
        // This builds single-quoted key/value pairs. nation is always sent empty, and city is read
        // from its field even when that field is hidden.
        String user_info = "'phone':'" + rnt.rntEncode(edtacc_phone.getText().toString())
                + "','linkman':'" + rnt.rntEncode(acc_man)
                + "','address':'" + rnt.rntEncode(edtacc_addr.getText().toString())
                + "','nation':'','city':'" + rnt.rntEncode(edtacc_city.getText().toString())
                + "','post_code':'" + rnt.rntEncode(edtacc_postcode.getText().toString()) + "'";
        final String udata_info = "{" + uparam_base + "," + user_info + "}";
        // The mode is copied into a final local, so the thread uses the mode in force when Save
        // was tapped even if b_new changes later.
        final boolean b_add = b_new;
        final ProgressDialog pd = showProgress(R.string.tle_loading, onCancel);
        new Thread() {
            public void run() {
                if (b_add) {
                    result = mgruinfoDao.nCustAddr(udata_info);
                } else {
                    result = mgruinfoDao.uCustAddr(udata_info);
                }
                handler.sendEmptyMessage(UPDATA_DATA);
                pd.dismiss();
            }
        }.start();
    }

    /**
     * The dialog asks for confirmation. Only the positive button calls deletedata; the negative
     * button just closes the dialog.
     */
    private void deleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.my_addr_delete_confirm);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deletedata();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private void deletedata() {
        final ProgressDialog pd = showProgress(R.string.tle_loading, onCancel);
        // Deleting needs only the base parameters, since a user has at most one address here.
        final String udata = "{" + uparam_base + "}";
        new Thread() {
            public void run() {
                result = mgruinfoDao.deleteCustAddr(udata);
                handler.sendEmptyMessage(DELETE_DATA);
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

    /**
     * This handler is created on the main thread as a field initializer, so handleMessage runs
     * there and may touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 对话框已被取消，丢弃本次结果
            if (!dialogMark) {
                dialogMark = true;
                return;
            }
            // Any failed reply, of any type, shows the server's description and leaves the form
            // and b_new unchanged. A failed save therefore keeps the screen open for another try.
            if (!result.isSuccess()) {
                Toast.makeText(ListAddrActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
                return;
            }
            switch (msg.what) {
                case GET_DATA:
                    // The cast assumes gCustAddr puts an AccAddr in data. Each field is passed
                    // through kd.getStr before it is shown.
                    AccAddr addr = (AccAddr) result.getData();
                    KDCommon kd = KDCommon.getInstance();
                    // 没有地址时 gCustAddr 给出空的 AccAddr
                    b_new = "".equals(kd.getStr(addr.getLinkman()));
                    edtacc_man.setText(kd.getStr(addr.getLinkman()));
                    edtacc_phone.setText(kd.getStr(addr.getPhone()));
                    edtacc_city.setText(kd.getStr(addr.getCity()));
                    edtacc_addr.setText(kd.getStr(addr.getAddress()));
                    edtacc_postcode.setText(kd.getStr(addr.getPost_code()));
                    break;
                case UPDATA_DATA:
                    // A successful create or update returns RESULT_OK to the caller and closes the
                    // screen.
                    Toast.makeText(ListAddrActivity.this, R.string.hint_save_successful, Toast.LENGTH_SHORT).show();
                    ListAddrActivity.this.setResult(RESULT_OK);
                    ListAddrActivity.this.finish();
                    break;
                case DELETE_DATA:
                    Toast.makeText(ListAddrActivity.this, R.string.my_addr_delete_ok, Toast.LENGTH_SHORT).show();
                    // After a delete the next save must create an address again, so b_new goes
                    // back to true and every field is cleared.
                    b_new = true;
                    edtacc_man.setText("");
                    edtacc_phone.setText("");
                    edtacc_city.setText("");
                    edtacc_addr.setText("");
                    edtacc_postcode.setText("");
                    break;
                default:
                    break;
            }
        }
    };
}
