/*
 * Form to add or edit a parcel. initData fills the fields from the extras in edit mode. queryData
 * loads the pre-advice sites on a worker thread; the handler then fills lsite sorted by getPy for
 * TrackPreSiteAdapter. Tapping a site stores it in selSite. Saving builds a quoted parameter
 * string, calls savebag on a worker thread and closes the screen with RESULT_OK on success. Both
 * requests write the shared result field and post QUERY_DATA or SAVE_DATA, and dialogMark drops
 * the next result after the user cancels a progress dialog.
 */
package com.fenrotro.activity.bag;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotro.activity.BaseActivity;
import com.fenrotro.adapter.TrackPreSiteAdapter;
import com.fenrotro.bean.PreSite;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.BagsListDao;
import com.fenrotro.util.JsonRNT;
import com.fenrotro.util.KDCommon;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 添加或修改包裹：g_op 为 "edit" 时修改 g_cc 指定的包裹，单号不可改。
 */
public class BagsInputActivity extends BaseActivity {
  /**
   * Shared by the site query and the save; the handler reads it by msg.what.
   */
  private ResultDesc result;
  private EditText edt_cc;
  private EditText edt_coname;
  private EditText edt_goodstype;
  private TextView txt_site;
  private ListView lv_presite;
  private TrackPreSiteAdapter siteAdapter = null;
  private List<PreSite> lsite;
  /**
   * Stays null until a site row is tapped; the save then sends an empty site_id.
   */
  private PreSite selSite = null;
  private boolean b_edit = false;
  private boolean dialogMark = true;
  public static final int QUERY_DATA = 2;
  public static final int SAVE_DATA = 11;
  private BagsListDao bagDao;

  @Override
  protected void initData() {
    super.initData();
    setContentView(R.layout.bag_input);
    TextView topLeftBtn = (TextView) findViewById(R.id.topLeftBtn);
    topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);
    topLeftBtn.setOnClickListener(listener);
    TextView txtTitle = (TextView) findViewById(R.id.topTitle);

    edt_cc = (EditText) findViewById(R.id.edt_cc);
    edt_coname = (EditText) findViewById(R.id.edt_coname);
    edt_goodstype = (EditText) findViewById(R.id.edt_goodstype);
    txt_site = (TextView) findViewById(R.id.txt_site);

    // A missing g_op or any value other than "edit" means add mode.
    b_edit = "edit".equals(fbundle.getString("g_op"));
    if (b_edit) {
      txtTitle.setText(R.string.bagin_title_edit);
      edt_cc.setText(fbundle.getString("g_cc"));
      // In edit mode the parcel number is shown but cannot be changed.
      edt_cc.setEnabled(false);
      edt_coname.setText(fbundle.getString("g_coname"));
      edt_goodstype.setText(fbundle.getString("g_goodstype"));
      TextView txt_ccstatus = (TextView) findViewById(R.id.txt_ccstatus);
      // The status line appears only in edit mode; getStr formats the g_ccstatus extra.
      txt_ccstatus.setText(getString(R.string.bagin_ccstatus, KDCommon.getInstance().getStr(fbundle.getString("g_ccstatus"))));
      txt_ccstatus.setVisibility(View.VISIBLE);
    } else {
      txtTitle.setText(R.string.bagin_title_add);
    }

    lv_presite = (ListView) findViewById(R.id.lv_presite);
    lv_presite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This is a plain ListView with no header, so the position indexes lsite directly.
        selSite = lsite.get(position);
        txt_site.setText(getString(R.string.bagin_site, selSite.getName()));
      }
    });

    Button btn_save = (Button) findViewById(R.id.btn_save);
    btn_save.setOnClickListener(listener);
  }

  @Override
  protected void getData() {
    super.getData();
    bagDao = new BagsListDao(BagsInputActivity.this);
    lsite = new ArrayList<PreSite>();
  }

  @Override
  protected void queryData() {
    super.queryData();
    final ProgressDialog dialog = showProgress(R.string.tle_loading, onCancel);
    // The site query sends only the base parameters.
    final String udata_info = "{" + uparam_base + "}";
    new Thread() {
      @Override
      public void run() {
        result = bagDao.trackPreSites(udata_info);
        handler.sendEmptyMessage(QUERY_DATA);
        dialog.dismiss();
      }
    }.start();
  }

  @Override
  protected void CommitData() {
    String cc = edt_cc.getText().toString().trim();
    // A number that is blank after trimming shows a toast and sends no request.
    if ("".equals(cc)) {
      Toast.makeText(this, R.string.bagin_cc_empty, Toast.LENGTH_SHORT).show();
      return;
    }
    //单引号需要编码
    String uparam_temp = "'op':'" + (b_edit ? "edit" : "add") + "'"
        + ",'cc':'" + JsonRNT.getInstance().rntEncode(cc) + "'"
        + ",'traffic_co_name':'" + JsonRNT.getInstance().rntEncode(edt_coname.getText().toString().trim()) + "'"
        + ",'goods_type':'" + JsonRNT.getInstance().rntEncode(edt_goodstype.getText().toString().trim()) + "'"
        + ",'site_id':'" + (selSite == null ? "" : selSite.getId()) + "'";
    // For a new parcel ABC with no site tapped, the body reads
    // {base,'op':'add','cc':'ABC','traffic_co_name':'…','goods_type':'…','site_id':''}, with the
    // free text passed through rntEncode.
    final String udata_info = "{" + uparam_base + "," + uparam_temp + "}";
    final ProgressDialog dialog = showProgress(R.string.hint_upload_wait, onCancel);
    new Thread() {
      @Override
      public void run() {
        result = bagDao.savebag(udata_info);
        handler.sendEmptyMessage(SAVE_DATA);
        dialog.dismiss();
      }
    }.start();
  }

  // 进度框被取消时丢弃下一次结果
  private DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
    @Override
    public void onCancel(DialogInterface dialogInterface) {
      dialogMark = false;
    }
  };

  private View.OnClickListener listener = new View.OnClickListener() {
    public void onClick(View v) {
      int vid = v.getId();
      if (vid == R.id.btn_save) {
        CommitData();
      } else if (vid == R.id.topLeftBtn) {
        setResult(RESULT_CANCELED);
        finish();
      }
    }
  };

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // The cancel check comes before the switch, so a cancelled load and a cancelled save are
      // both dropped.
      if (!dialogMark) {
        dialogMark = true;
        return;
      }
      switch (msg.what) {
        case QUERY_DATA:
          if (result.isSuccess()) {
            lsite.clear();
            // The site query's getData() is expected to hold a List of PreSite.
            lsite.addAll((List<PreSite>) result.getData());
            // 同一字母分组的网点必须相邻，分组标题才只显示一次
            Collections.sort(lsite, new Comparator<PreSite>() {
              public int compare(PreSite a, PreSite b) {
                // Orders sites by getPy using String.compareTo, which compares character by
                // character.
                return a.getPy().compareTo(b.getPy());
              }
            });
          } else {
            Toast.makeText(BagsInputActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
          }
          // The adapter is created on the first response and is only notified afterwards.
          if (siteAdapter == null) {
            siteAdapter = new TrackPreSiteAdapter(BagsInputActivity.this, lsite, R.layout.layout_list_item_presite);
            lv_presite.setAdapter(siteAdapter);
          } else {
            siteAdapter.notifyDataSetChanged();
          }
          break;
        case SAVE_DATA:
          if (result.isSuccess()) {
            Toast.makeText(BagsInputActivity.this, R.string.hint_save_successful, Toast.LENGTH_SHORT).show();
            // RESULT_OK is returned only after a successful save.
            setResult(RESULT_OK);
            finish();
          } else {
            // On failure the form stays open with its input, so the user can retry.
            Toast.makeText(BagsInputActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
          }
          break;
        default:
          break;
      }
    }
  };
}
