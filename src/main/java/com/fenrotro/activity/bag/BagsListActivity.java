/*
 * Shows the user's bag list in a pull-to-refresh list, with a line of totals, and lets the user
 * add, edit, view or delete bags. Loading and deleting each show a cancellable progress dialog and
 * run the data call on a plain worker thread. The worker stores its answer in the shared result
 * field and posts a message code to handler, which updates the lobj list on the UI thread. The
 * adapter wraps that same lobj list, so each update changes the list in place and then notifies
 * the adapter. Returning from the add or edit screen with RESULT_OK reloads the list.
 */
package com.fenrotro.activity.bag;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.BaseActivity;
import com.fenrotro.activity.WebCommonActivity;
import com.fenrotro.adapter.TrackBagsAdapter;
import com.fenrotro.bean.Bag;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.BagsListDao;
import com.fenrotro.dao.KhanDao;
import com.fenrotro.util.KDCommon;
import com.fenrotro.util.SysCache;
import com.teldavio.jyjyhk.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BagsListActivity extends BaseActivity implements TrackBagsAdapter.OnBagItemRightCallback {
  /**
   * Last response from a worker thread, written before the matching handler message is posted and
   * read by handleMessage.
   */
  private ResultDesc result;
  private TextView txtTitle;
  private TextView txthint;
  private TrackBagsAdapter itemAdapter = null;
  private PullToRefreshListView lv_pull2refresh;
  /**
   * Backing list shared with itemAdapter; it is cleared and refilled, never replaced, so the
   * adapter keeps seeing it.
   */
  private List<Bag> lobj;
  /**
   * Index chosen by the long-press that opened the delete dialog; the confirm button reads it
   * later.
   */
  private Integer g_itemindex = 0;
  /**
   * Set to false when a progress dialog is cancelled; the next handled message is then skipped
   * once and the flag reset to true.
   */
  private boolean dialogMark = true;
  /**
   * Base address for bag image pages, filled from the load response and used in click for
   * layout_img.
   */
  private String k_www_appimg = "";
  public static final int DELETEGET_DATA = 0x0d;
  public static final int DELETE_DATA = 0x0e;
  private static BagsListDao bagDao;
  private static KhanDao dataDao;

  @Override
  protected void initData() {
    super.initData();
    setContentView(R.layout.bags_list);
    TextView topLeftBtn_q = (TextView) findViewById(R.id.topLeftBtn);
    topLeftBtn_q.setBackgroundResource(R.drawable.btn_back_normal);
    topLeftBtn_q.setOnClickListener(listener);
    txtTitle = (TextView) findViewById(R.id.topTitle);
    String str = getResources().getString(R.string.tab_bagslist).replaceAll("pers", fapp_name_short);
    txtTitle.setText(str);

    TextView topRightBtn_q = (TextView) findViewById(R.id.topRightBtn);
    topRightBtn_q.setBackgroundResource(R.drawable.nav_new);
    topRightBtn_q.setOnClickListener(listener);

    lv_pull2refresh = (PullToRefreshListView) findViewById(R.id.lv_pull2refresh);
    initPullToRefreshListView();

    txthint = (TextView) findViewById(R.id.txthint);
  }

  @Override
  protected void getData() {
    super.getData();
    // The DAOs and the list are created here, so queryData relies on this having run first.
    bagDao = new BagsListDao(BagsListActivity.this);
    dataDao = new KhanDao(BagsListActivity.this);
    lobj = new ArrayList<Bag>();
  }

  @Override
  protected void queryData() {
    super.queryData();

    //弹出进度框
    final ProgressDialog dialog = new ProgressDialog(BagsListActivity.this);
    dialog.setMessage(getString(R.string.tle_loading));
    dialog.setIndeterminate(false);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(false);

    Window window = dialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.alpha = 0.85f;   //设置透明度
    window.setAttributes(lp);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        dialogMark = false;
      }
    });
    dialog.show();

    // Request body: the shared uparam_base pairs plus uq_type 0, in single-quoted JSON-like text.
    final String udata_info = "{" + uparam_base + ",'uq_type':'0'}";
    new Thread() {
      @Override
      public void run() {
        // Runs off the UI thread; message 2 hands the result to handler, which does all view
        // updates.
        result = dataDao.queryBags(udata_info);
        handler.sendEmptyMessage(2);
        dialog.dismiss();
      }
    }.start();
  }

  /**
   * Fetches nothing: it waits 100 ms and then ends the pull animation, so the spinner stops even
   * though the real load runs on its own thread.
   */
  private class GetDataTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... params) {
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
      }
      return "";
    }

    @Override
    protected void onPostExecute(String result) {
      lv_pull2refresh.onRefreshComplete();
    }
  }

  protected void onActivityResult(int requestCode, int resultCode,
                                  Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both the add screen and the edit/image screens use these codes; any RESULT_OK return
    // triggers a full reload.
    if ((requestCode == ADD_CODE || requestCode == EDIT_CODE)
        && resultCode == RESULT_OK) {
      queryData();
    }
  }

  private static final int ADD_CODE = 0;
  private static final int EDIT_CODE = 1;
  private View.OnClickListener listener = new View.OnClickListener() {
    public void onClick(View v) {
      int vid = v.getId();
      // btn_add is checked here, but initData only attaches this listener to the two top buttons.
      if (vid == R.id.btn_add || vid == R.id.topRightBtn) {
        BagsInput();
      } else if (vid == R.id.topLeftBtn){
        setResult(RESULT_CANCELED);
        finish();
      }
    }

  };

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 2:
          // A cancelled load still reaches here; this drops its result and rearms the flag for the
          // next request.
          if (!dialogMark){
            dialogMark = true;
            return;
          }
          // Stays 0 when the load fails, and is only used when the adapter is first built.
          int b_jiyun_site_more = 0;
          if (result.isSuccess()) {
            lobj.clear();
            List<Bag> dscList = (List<Bag>) result.getData();
            lobj.addAll(dscList);
            // Site flag and image base come from the response's third data map; parseInt throws if
            // the flag key is absent or not numeric.
            b_jiyun_site_more = Integer.parseInt(((HashMap<String,String>)result.getData_three()).get("b_jiyun_site_more"));
            k_www_appimg = ((HashMap<String,String>)result.getData_three()).get("k_www_appimg");
          } else {
            Toast.makeText(BagsListActivity.this, result.getDesc(),Toast.LENGTH_SHORT).show();
          }
          // On failure the old rows are kept, since lobj is only cleared on success.
          if (itemAdapter == null) {
            itemAdapter = new TrackBagsAdapter(BagsListActivity.this, lobj, R.layout.layout_item_bag,b_jiyun_site_more,BagsListActivity.this);
            lv_pull2refresh.setAdapter(itemAdapter);
          }else {
            itemAdapter.notifyDataSetChanged();
          }
          refreshTopTitle();
          break;
        case DELETEGET_DATA:
          if (!dialogMark){
            dialogMark = true;
            return;
          }
          // Reached only after a successful delete; result now holds the reloaded list from
          // trackbags.
          if (result.isSuccess()) {
                lobj.clear();
                List<Bag> dscList = (List<Bag>) result.getData();
                lobj.addAll(dscList);
              } else {
                // Emptied in place: the adapter holds this same list.
                lobj.clear();
                Toast.makeText(BagsListActivity.this, result.getDesc(),Toast.LENGTH_SHORT).show();
              }
          itemAdapter.notifyDataSetChanged();
          refreshTopTitle();
          break;
        case DELETE_DATA://delete
          if (!dialogMark){
            dialogMark = true;
            return;
          }
          // Only the failure path posts this code, so this branch never updates the list.
          if (!result.isSuccess()) {
            Toast.makeText(BagsListActivity.this, result.getDesc(),Toast.LENGTH_SHORT).show();
          }
          break;
        default:
          break;
      }
    }
  };

  /**
   * Init the {@link PullToRefreshListView}
   */
  private void initPullToRefreshListView() {
    // BOTH enables the pull-down handle, which reloads, and the pull-up handle, which only plays
    // the animation.
    lv_pull2refresh.setMode(PullToRefreshBase.Mode.BOTH);

    initIndicator();

    lv_pull2refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(
          PullToRefreshBase<ListView> refreshView) {
        // The pull-down label shows the current date and time in abbreviated form.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
          DateUtils.FORMAT_SHOW_TIME
          | DateUtils.FORMAT_SHOW_DATE
          | DateUtils.FORMAT_ABBREV_ALL);

        refreshView.getLoadingLayoutProxy()
        .setLastUpdatedLabel(label);

        queryData();

        new GetDataTask().execute(); //设置刷新时动画的显示
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        new GetDataTask().execute();
      }
    });

    lv_pull2refresh.getRefreshableView().setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> parent,
                                  View view, int position, long id) {
            // The list positions include one leading header row, so position 1 maps to lobj index
            // 0.
            Bag gi = lobj.get(position - 1);

            Intent intent = new Intent(BagsListActivity.this,
                BagsInputActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("g_op", "edit");
            bundle.putString("g_cc", gi.getCc());
            bundle.putString("g_coname", gi.getTraffic_co_name());
            bundle.putString("g_goodstype", gi.getGoods_type());
            bundle.putString("g_ccstatus", gi.getCc_status());
            intent.putExtras(bundle);

            startActivityForResult(intent, EDIT_CODE);
          }
        });
    lv_pull2refresh.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Same header offset as the click handler; the dialog then reads lobj at this index.
        DeleteDialog(position-1);
        return true;
      }
    });

    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View footer =
        inflater.inflate(R.layout.express_result_footer, null);
    // The footer is not selectable, so clicks on it do not reach the item handlers.
    lv_pull2refresh.getRefreshableView().addFooterView(footer, null, false);

  }

  private void DeleteDialog(Integer itemindex){
    this.g_itemindex = itemindex;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("确定删除该记录？");
    builder.setTitle("提示");
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // The index is read when confirm is pressed, so a reload in between can point it at
        // another bag or past the end of the list.
        Bag bi_temp = lobj.get(g_itemindex);
        String cc = bi_temp.getCc();
        deletedata(cc);
      }
    });

    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * 刷新顶部的包裹总数和总重量
   */
  public void refreshTopTitle() {
    // Counts every bag whose status text differs from 未到件 and sums all weights, so a bag with no
    // weight adds 0 when getStr returns the fallback.
    Integer arrivedCount = 0;
    Double totalWeight = 0.0;
    for (Bag bi : lobj) {
      if (!"未到件".equals(bi.getCc_status())) {
        arrivedCount++;
      }
      Double weight = Double.parseDouble(KDCommon.getInstance().getStr(bi.getWeight(), "0"));
      totalWeight += weight;
    }
    // Rounds half-up to two places, for example 1.234 + 2.5 = 3.734, shown as 3.73.
    totalWeight = new BigDecimal(totalWeight).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    txthint.setText("共" + arrivedCount + "/" + lobj.size() + "件包裹, 总重量:" + totalWeight + "KG");
  }

  private void BagsInput() {
    Intent intent = new Intent(BagsListActivity.this, BagsInputActivity.class);
    Bundle bundle = new Bundle();
    // The uid extra is this activity's toString, not the cached user id used in the image link.
    bundle.putString("uid", toString());
    intent.putExtras(bundle);

    // ADD_CODE lets onActivityResult reload the list when the add screen returns RESULT_OK.
    startActivityForResult(intent, ADD_CODE);
  }

  private void deletedata(final String ccid){
    //弹出进度框
    final ProgressDialog dialog = new ProgressDialog(BagsListActivity.this);
    dialog.setMessage(getString(R.string.tle_loading));
    dialog.setIndeterminate(false);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(false);

    Window window = dialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.alpha = 0.85f;   //设置透明度
    window.setAttributes(lp);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        dialogMark = false;
      }
    });
    dialog.show();
    // The bag's cc is inserted as-is inside single quotes in the request text.
    String uparam_temp = "'cc':'"+ccid+"'";
    final String udata_info = "{" + uparam_base +"," + uparam_temp + "}";
    final String udata_get = "{" + uparam_base + ",'uq_type':'0'}";
    new Thread() {
      @Override
      public void run() {
        result = bagDao.deletebag(udata_info);
        // After a successful delete, result is replaced with the fresh bag list, and DELETEGET_DATA
        // is posted to show it; a failed delete posts DELETE_DATA.
        if (result.isSuccess()) {
          result = bagDao.trackbags(udata_get);
          handler.sendEmptyMessage(BagsListActivity.DELETEGET_DATA);
        }else { handler.sendEmptyMessage(DELETE_DATA);}
        // The dialog is dismissed after posting the message, so its cancel listener cannot fire
        // after this point.
        dialog.dismiss();
      }
    }.start();
  }

  private void initIndicator() {
    // The first proxy covers the top pull-down layout and the second covers the bottom pull-up
    // layout; each gets its own pull text and shares the refreshing and release texts.
    ILoadingLayout startLabels = lv_pull2refresh
        .getLoadingLayoutProxy(true, false);
    if (startLabels == null) System.out.println("error");
    startLabels.setPullLabel(getString(R.string.pull_down_to_load));
    startLabels.setRefreshingLabel(getString(R.string.loading));
    startLabels.setReleaseLabel(getString(R.string.release_to_load));
    ILoadingLayout endLabels = lv_pull2refresh.getLoadingLayoutProxy(
        false, true);
    endLabels.setPullLabel(getString(R.string.pull_up_to_load));
    endLabels.setRefreshingLabel(getString(R.string.loading));
    endLabels.setReleaseLabel(getString(R.string.release_to_load));
  }

  @Override
  public void click(View v) {
    // The tapped view's tag is read as the lobj index of its row, with no header offset.
    Bag gi = lobj.get((Integer) v.getTag());

    int vid = v.getId();
    // layout_right opens the same edit screen and bundle as a row tap.
    if (vid == R.id.layout_right) {
        Intent intent = new Intent(BagsListActivity.this,
                BagsInputActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("g_op", "edit");
        bundle.putString("g_cc", gi.getCc());
        bundle.putString("g_coname", gi.getTraffic_co_name());
        bundle.putString("g_goodstype", gi.getGoods_type());
        bundle.putString("g_ccstatus", gi.getCc_status());
        intent.putExtras(bundle);

        startActivityForResult(intent, EDIT_CODE);
    } else if (vid == R.id.layout_img) {

      Intent intent = new Intent(this, WebCommonActivity.class);
      Bundle bundle = new Bundle();

      // Example: base B, cached uid 7 and bag id 42 give B + "ur/ncojiyunimgapp/7/42.html".
      bundle.putString("url", k_www_appimg + "ur/ncojiyunimgapp/" + SysCache.getInstance().getUid() + "/" + gi.getId()+ ".html");
      bundle.putString("title", gi.getCc());
      intent.putExtras(bundle);

      // Uses EDIT_CODE, so returning from the page with RESULT_OK also reloads the list.
      startActivityForResult(intent, EDIT_CODE);
    }

  }

}
