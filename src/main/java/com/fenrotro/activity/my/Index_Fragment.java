/*
 * Builds a home screen fragment with three parts: a looping banner pager with dot indicators, a
 * pull-to-refresh list of navigation rows built in memory, and tiles that open other screens.
 * getData fills lobj and makes the list adapter. initData inflates the layout and wires the
 * listeners. queryData and getcouponurl show a cancelable progress dialog and start a worker
 * thread. checkUpdate also starts a worker thread. Each worker writes shared fields (resultMyInfo,
 * resultDesc, bean, ver_server) and then posts a message code to handler, which does the view
 * work. dialogMark links a cancelled dialog to the next result message, which is then skipped
 * once.
 */
package com.fenrotro.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.my.ListQJMActivity;
import com.fenrotro.activity.MyApplication;
import com.fenrotro.activity.express.BagscxListActivity;
import com.fenrotro.activity.main.Base_Fragment;
import com.fenrotro.activity.more.ListCoAddrActivity;
import com.fenrotro.activity.more.ListCoFeeActivity;
import com.fenrotro.activity.more.ListCoLinksActivity;
import com.fenrotro.activity.more.ListCoNewsActivity;
import com.fenrotro.activity.more.ListWeightVActivity;
import com.fenrotro.adapter.NavBagIndexAdapter;
import com.fenrotro.bean.NavEntity;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.bean.UpdateVersion;
import com.fenrotro.bean.WebKv;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.dao.UpdateVersionDao;
import com.fenrotro.util.KDCommon;
import com.teldavio.jyjyhk.R;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Acts as the banner's page-change listener and as the list adapter's click callback, so page
 * swipes and taps on adapter-managed views come back to this fragment.
 */
public class Index_Fragment
        extends Base_Fragment
        implements ViewPager.OnPageChangeListener, NavBagIndexAdapter.OnTwoItemCallback {

    /**
     * Created in getData and used from the share-link worker thread; it is static, so every
     * instance of this fragment shares one DAO.
     */
    private static MgrUInfoDao mgruinfoDao;
    /**
     * Written by the update-check thread, which reads it right away.
     */
    private ResultDesc resultDesc;
    /**
     * Written by the share-link thread. The handler reads it for message msg_sharedata_successful,
     * and initQueryData reads it too.
     */
    private ResultDesc resultMyInfo;
    private UpdateVersionDao updateDao;
    private NavBagIndexAdapter itemAdapter = null;

    /**
     * Holds 1001 until checkUpdate replaces it with the server id or the local version code;
     * untipUpdate shows this value.
     */
    private Integer ver_server = 1001;
    private UpdateVersion bean;

    private int mExtarFlag = 0;
    /**
     * Looked up by getKvs, which walks it directly, so it must be non-null before any lookup.
     */
    private List<WebKv> kvs = null;

    /**
     * Message codes for handler. List refresh uses the literal 2, which is sent by queryData.
     */
    public final static int TIP_UPDATE = 3;
    public final static int TIP_UnUPDATE = 4;
    public final static int msg_sharedata_successful = 61;

    /**
     * 顶部广告栏
     **/
    private ViewPager viewPager;// 滑动图片
    /**
     * Navigation rows in display order. The click handler maps list positions back into this list
     * with an offset of one.
     */
    private List<NavEntity> lobj;

    /**
     * One dot per banner; setImageBackground keeps exactly one of them focused.
     */
    private ImageView[] tips;// 圆点指示

    /**
     * ad in top
     **/
    private ImageView[] mImageViews;
    /**
     * Banner drawables. Their length (3) sets the size of tips and mImageViews and is the modulus
     * used by the pager.
     */
    private int[] imgIdArray;
    /**
     * Banner index (0 to 2) of the page last selected; pglistener reads it to decide what a tap
     * opens.
     */
    private int _curPageIndex = 0;
    /**
     * Stays true normally. Cancelling a progress dialog sets it false, so the next message 2 or 61
     * only sets it back to true and does nothing else.
     */
    private boolean dialogMark = true;


    private PullToRefreshListView lv_pull2refresh;


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    /**
     * Receives result codes from the worker threads so that toasts and adapter changes run on the
     * handler's looper rather than on a worker.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // The screen was left while the query ran.
            if (getActivity() == null) return;

            switch (msg.what) {


                // If the dialog was cancelled, the result is dropped once. Otherwise only a failed
                // result shows a toast with its description.
                case msg_sharedata_successful:
                    if (dialogMark == false) {
                        dialogMark = true;
                        break;
                    }

                    if (resultMyInfo.isSuccess() == false) {
                        Toast.makeText(getActivity(), resultMyInfo.getDesc(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case TIP_UPDATE:
                    tipUpdate();
                    break;
                case TIP_UnUPDATE:
                    untipUpdate();
                    break;
                // The first message 2 without an adapter builds one over lobj and attaches it;
                // later ones only ask the existing adapter to redraw.
                case 2:
                    if (dialogMark == false) {
                        dialogMark = true;
                        break;
                    }

                    if (itemAdapter == null) {
                        itemAdapter = new NavBagIndexAdapter(getActivity(), lobj,
                                R.layout.layout_list_item_nav,
                                R.layout.layout_list_item_indexnav_divide, Index_Fragment.this);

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
    public final static int WAIT = 1000;

    /**
     * Dispatches tile clicks by view id. Some targets are passed to push_func as class-name
     * strings resolved at run time; others are opened through class literals.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View v) {


            switch (v.getId()) {
                case R.id.topLeftBtn:
                    showLeftMenu();
                    break;
                case R.id.topRightBtn:
                    exit();
                    break;
                case R.id.layout_usermgr:
                    break;
                case R.id.shap_bag:
                    push_func("com.fenrotro.activity.bag.BagsInputActivity");
                    break;
                case R.id.shap_bags:
                    push_func("com.fenrotro.activity.bag.BagsListActivity");
                    break;
                case R.id.shap_bill:
                    push_func("com.fenrotro.activity.bill.JiyunBagsSelActivity");
                    break;
                case R.id.shap_bills:
                    push_func("com.fenrotro.activity.OrderListActivity");
                    break;
                case R.id.shap_coaddr: {
                    Intent oNewIntent = new Intent(getActivity(), ListCoAddrActivity.class);
                    startActivity(oNewIntent);
                    break;
                }
                case R.id.shap_colxfs: {
                    Intent oNewIntent = new Intent(getActivity(), ListCoLinksActivity.class);
                    startActivity(oNewIntent);
                    break;
                }

                case R.id.shap_calcfee: {
                    Intent oNewIntent = new Intent(getActivity(), ListCoFeeActivity.class);
                    startActivity(oNewIntent);
                    break;
                }
                case R.id.shap_calcw_v: {
                    Intent oNewIntent = new Intent(getActivity(), ListWeightVActivity.class);
                    startActivity(oNewIntent);
                    break;
                }
                case R.id.shap_news: {
                    Intent oNewIntent = new Intent(getActivity(), ListCoNewsActivity.class);
                    startActivity(oNewIntent);
                    break;
                }
                // Starts the background version lookup; its result comes back through handler as
                // TIP_UPDATE or TIP_UnUPDATE.
                case R.id.shap_update: {
                    checkUpdate();
                    break;
                }
                case R.id.shap_comes: {
                    Intent oNewIntent = new Intent(getActivity(), ListQJMActivity.class);
                    startActivity(oNewIntent);
                    break;
                }
                case R.id.shap_sends: {
                    Intent oNewIntent = new Intent(getActivity(), BagscxListActivity.class);
                    startActivity(oNewIntent);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Ignores any clicked view whose runtime class is not exactly ImageView. Only the first banner
     * (index 0) opens a screen; taps on other pages do nothing.
     */
    private View.OnClickListener pglistener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!"android.widget.ImageView".equals(v.getClass().getName())) return;

            //点击位置
            if (_curPageIndex == 0) {
                Intent oNewIntent = new Intent(getActivity(), ListCoAddrActivity.class);
                startActivity(oNewIntent);

            }


        }

    };

    /**
     * 初始化刷新组件状态
     */
    private void initIndicator() {
        // The flags (true, false) pick the header shown when pulling down; further down, (false,
        // true) picks the footer shown when pulling up.
        ILoadingLayout startLabels = lv_pull2refresh.getLoadingLayoutProxy(true, false);
        if (startLabels == null) {
            System.out.println("error");
        }
        startLabels.setPullLabel(getString(R.string.pull_down_to_load));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getString(R.string.loading));// 刷新时
        startLabels.setReleaseLabel(getString(R.string.release_to_load));// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = lv_pull2refresh.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.pull_up_to_load));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getString(R.string.loading));// 刷新时
        endLabels.setReleaseLabel(getString(R.string.release_to_load));// 上拉达到一定距离时，显示的提示
    }

    /**
     * 初始化刷新组件
     */
    private void initPullToRefreshListView() {
        // BOTH enables pulling in either direction. Each direction starts a GetDataTask, and that
        // task is what stops the refresh animation.
        lv_pull2refresh.setMode(PullToRefreshBase.Mode.BOTH);
        initIndicator();
        lv_pull2refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Stamps the current date and time, in abbreviated form, as the last-updated label,
            // then reruns queryData, which posts message 2 again.
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils
                        .formatDateTime(getActivity().getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //下拉刷新数据
                queryData();
                new GetDataTask().execute();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only ends the refresh animation after the short task; no rows are added.
                new GetDataTask().execute();

            }
        });
        lv_pull2refresh.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its loading header as position 0, so list
                // position 1 is lobj index 0.
                NavEntity bean = lobj.get(position - 1);
                // Routing by nav_class: "OPShare" goes to share_coupon; the web-page class opens
                // with the row's name as title and its web_url; any other non-empty class other
                // than "divide" is started by name. Empty and "divide" rows are ignored.
                if ("OPShare".equals(bean.getNav_class())) {
                    share_coupon();
                } else {
                    if ("obj_two".equals(bean.getNav_class())) {

                    } else if ("com.fenrotro.activity.WebCommonActivity".equals(bean.getNav_class())) {

                        pushwebview_func(bean.getNav_class(), bean.getName(), bean.getWeb_url());

                    } else if (!("".equals(bean.getNav_class()) || "divide".equals(
                            bean.getNav_class()))) {
                        push_func(bean.getNav_class());
                    }
                }

            }
        });

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.express_result_footer, null);
        // Passing false for isSelectable keeps the footer from raising item clicks, so position -
        // 1 never indexes past the end of lobj.
        lv_pull2refresh.getRefreshableView().addFooterView(view, null, false);
    }

    /*
     * init UI view
     */
    @Override
    protected View initData(LayoutInflater inflater) {

        // Attaches itemAdapter as it is now; if that is still null, the handler creates and
        // attaches one when message 2 arrives.
        View layout = inflater.inflate(R.layout.bagindex, null);

        //顶部

        TextView tvMenu = (TextView) layout.findViewById(R.id.topLeftBtn);

        tvMenu.setBackgroundResource(R.drawable.nav_menu);
        tvMenu.setOnClickListener(listener);

        TextView tvTitle = (TextView) layout.findViewById(R.id.topTitle);
        tvTitle.setText(R.string.app_name);
        TextView tvExit = (TextView) layout.findViewById(R.id.topRightBtn);
        tvExit.setVisibility(View.GONE);

        lv_pull2refresh = (PullToRefreshListView) layout.findViewById(R.id.lv_pull2refresh);
        lv_pull2refresh.setAdapter(itemAdapter);
        initPullToRefreshListView();

        RelativeLayout shap_bag = (RelativeLayout) layout.findViewById(R.id.shap_bag);
        shap_bag.setOnClickListener(listener);
        RelativeLayout shap_bags = (RelativeLayout) layout.findViewById(R.id.shap_bags);
        shap_bags.setOnClickListener(listener);

        RelativeLayout shap_bill = (RelativeLayout) layout.findViewById(R.id.shap_bill);
        shap_bill.setOnClickListener(listener);

        RelativeLayout shap_bills = (RelativeLayout) layout.findViewById(R.id.shap_bills);
        shap_bills.setOnClickListener(listener);


        //ad
        ViewGroup group = (ViewGroup) layout.findViewById(R.id.viewGroup);
        viewPager = (ViewPager) layout.findViewById(R.id.viewPager);


        // Three banners; the dot and page arrays below are sized from this array.
        imgIdArray = new int[]{R.drawable.banner1, R.drawable.banner2, R.drawable.banner3};
        tips = new ImageView[imgIdArray.length];

        // 圆点指示
        for (int i = 0; i < tips.length; i++) {
            ImageView imageview = new ImageView(layout.getContext());
            // addView with layoutParams further down replaces these 10x10 params, so the dot size
            // comes from its drawable.
            imageview.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips[i] = imageview;
            // The first dot starts focused to match page index 0.
            if (i == 0) {
                _curPageIndex = 0;
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

            // Horizontal margins space the dots apart; the bottom margin lifts them off the lower
            // edge of the banner.
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;

            layoutParams.bottomMargin = 25;
            group.addView(imageview, layoutParams);
        }

        mImageViews = new ImageView[imgIdArray.length];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(layout.getContext());
            mImageViews[i] = imageView;
            mImageViews[i].setBackgroundResource(imgIdArray[i]);
        }
        viewPager.setAdapter(new IndexPageAdapter());
        viewPager.setOnPageChangeListener(this);
        // Starts in the middle of a practically endless pager so the user can also swipe left.
        // Here that is 3 * 100 = 300, and 300 % 3 = 0 shows the first banner.
        viewPager.setCurrentItem((mImageViews.length) * 100);

        group.setOnClickListener(listener);

        return layout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Maps the pager position to a banner index. For example, 301 % 3 = 1 focuses the second
        // dot.
        position = position % mImageViews.length;
        setImageBackground(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Besides refreshing the dots, records the selected index in _curPageIndex for pglistener.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                _curPageIndex = i;
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }

    /**
     * pager适配器
     */
    public class IndexPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View v, Object object) {
            // instantiateItem returns the view itself, so identity is the matching test.
            return v == object;
        }

        /**
         * Pages are never removed from the pager, so the cached views stay attached between
         * positions.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            try {
                // Adding a view that is already attached throws; the catch absorbs that, and the
                // same cached view is returned below either way.
                View view = mImageViews[position % mImageViews.length];
                ((ViewPager) container).addView(view, 0);
                view.setOnClickListener(pglistener);
            } catch (Exception e) {

            }
            return mImageViews[position % mImageViews.length];
        }
    }

    /**
     * Appends a fixed row sequence: a divider for group 0, the row named obj_two, a divider for
     * group 1, two calculator screens, a divider for group 2, then four web pages. Dividers carry
     * the group title and an empty class; nav_group tags the section of each row.
     */
    private void initObjs() {
        NavEntity bean = new NavEntity();
        bean.setName("divide");
        bean.setHint("");
        bean.setImg_nav("");
        bean.setImg_hint("");
        bean.setNav_class("");
        bean.setNav_group("0");
        bean.setGroup_title("集运前必看");
        lobj.add(bean);
        //2
        NavEntity bean2 = new NavEntity();
        bean2.setName("obj_two");
        bean2.setHint("");
        bean2.setImg_nav("");
        bean2.setImg_hint("");
        bean2.setNav_class("");
        bean2.setNav_group("0");
        lobj.add(bean2);


        NavEntity bean5 = new NavEntity();
        bean5.setName("divide");
        bean5.setHint("");
        bean5.setImg_nav("");
        bean5.setImg_hint("");
        bean5.setNav_class("");
        bean5.setNav_group("1");
        bean5.setGroup_title("运费.计算");
        lobj.add(bean5);
        //4
        NavEntity bean3 = new NavEntity();
        bean3.setName("运费计算");
        bean3.setHint("");
        bean3.setImg_nav("");
        bean3.setImg_hint("");
        // The class name is resolved by push_func when the row is clicked.
        bean3.setNav_class("com.fenrotro.activity.more.ListCoFeeActivity");
        bean3.setNav_group("1");
        lobj.add(bean3);

        //4-1
        //体积计算
        NavEntity bean4 = new NavEntity();
        bean4.setName("体积计算");
        bean4.setHint("");
        bean4.setImg_nav("");
        bean4.setImg_hint("");
        bean4.setNav_class("com.fenrotro.activity.more.ListWeightVActivity");
        bean4.setNav_group("1");
        lobj.add(bean4);
        //
        NavEntity bean6 = new NavEntity();
        bean6.setName("divide");
        bean6.setHint("");
        bean6.setImg_nav("");
        bean6.setImg_hint("");
        bean6.setNav_class("");
        bean6.setNav_group("2");
        bean6.setGroup_title("问题.条款");
        lobj.add(bean6);


        NavEntity bean8 = new NavEntity();
        bean8.setName("集运收费");
        bean8.setHint("收费");
        bean8.setImg_nav("");
        bean8.setImg_hint("");
        // Web rows use the common web-view class; clicking passes the row name as the title and
        // web_url as the page to load.
        bean8.setNav_class("com.fenrotro.activity.WebCommonActivity");
        bean8.setWeb_url("https://m.parcelhub.example/" + "ur/ni/ff80808149e446600149e44b6e860002.html");
        bean8.setNav_group("2");
        lobj.add(bean8);
        //


        NavEntity bean7 = new NavEntity();
        bean7.setName("承运契约条款");
        bean7.setHint("条款");
        bean7.setHint("");
        bean7.setImg_nav("");
        bean7.setImg_hint("");
        bean7.setNav_class("com.fenrotro.activity.WebCommonActivity");
        bean7.setWeb_url("https://m.parcelhub.example/" + "ur/ni/ff80808149e446600149e44c5abb0004.html");
        bean7.setNav_group("2");
        lobj.add(bean7);
        //

        NavEntity bean11 = new NavEntity();
        bean11.setName("违禁物品禁寄");
        bean11.setHint("禁寄信息");
        bean11.setImg_nav("");
        bean11.setImg_hint("");
        bean11.setNav_class("com.fenrotro.activity.WebCommonActivity");
        bean11.setWeb_url("https://m.parcelhub.example/" + "ur/ni/ff80808149e446600149e44c0dd60003.html");
        bean11.setNav_group("2");
        lobj.add(bean11);
        //


        NavEntity bean10 = new NavEntity();
        bean10.setName("常見問題");
        bean10.setHint("");
        bean10.setImg_nav("");
        bean10.setImg_hint("");
        bean10.setNav_class("com.fenrotro.activity.WebCommonActivity");
        bean10.setWeb_url("https://m.parcelhub.example/" + "ur/ni/ff80808149e446600149e44cd7c30005.html");

        bean10.setNav_group("2");
        lobj.add(bean10);

    }


    /**
     * Builds a new DAO, a fresh lobj and a new adapter with this fragment as callback; a second
     * call replaces both the list and the adapter.
     */
    protected void getData() {
        super.getData();
        mgruinfoDao = new MgrUInfoDao(getActivity());
        lobj = new ArrayList<NavEntity>();
        initObjs();

        itemAdapter = new NavBagIndexAdapter(getActivity(), lobj, R.layout.layout_list_item_nav,
                R.layout.layout_list_item_indexnav_divide, this);

    }

    /**
     * Shows a dimmed (alpha 0.85) progress dialog that can be cancelled by back but not by
     * touching outside. The worker thread posts message 2 right away and then dismisses the
     * dialog, so the list refresh itself runs on the handler.
     */
    protected void queryData() {
        super.queryData();

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.tle_loading));
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.alpha = 0.85f;
        dialogWindow.setAttributes(lp);
        // A cancel before message 2 is handled makes the handler skip that one refresh.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

                dialogMark = false;
            }
        });
        dialog.show();
        new Thread() {

            public void run() {
                handler.sendEmptyMessage(2);

                dialog.dismiss();
            }
        }.start();
    }

    /**
     * Sleeps about 100 ms off the main thread and ignores any interrupt; onPostExecute then runs
     * on the main thread and ends the pull-to-refresh animation.
     */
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

    /**
     * Reads the local version number and name from the application object, and the k_no value
     * parsed from a string resource. A worker thread then asks for the newest version with that
     * k_no. For example, local 12 and server 15 posts TIP_UPDATE and stores 15; local 12 and
     * server 12 stores 12 and posts TIP_UnUPDATE.
     */
    private void checkUpdate() {
        updateDao = new UpdateVersionDao(getActivity());
        MyApplication app = (MyApplication) getActivity().getApplication();
        //找到与自己同k_no的且是最新的版本
        final int ver_i = app.getVersionCode_i();
        final String ver_s = app.getVersionCode_s();
        final Integer k_no = Integer.parseInt(getResources().getString(R.string.app_kno));

        Thread checkThread = new Thread() {

            @Override
            public void run() {
                resultDesc = updateDao.findMaxUpdateVersion(ver_s, k_no);

                // A failed lookup ends the thread quietly; no message is posted and ver_server
                // keeps its old value.
                if (!resultDesc.isSuccess()) return;

                bean = (UpdateVersion) resultDesc.getData();

                if (bean.getId() > ver_i) {
                    handler.sendEmptyMessage(TIP_UPDATE);
                    ver_server = bean.getId();
                } else {
                    ver_server = ver_i;
                    handler.sendEmptyMessage(TIP_UnUPDATE);
                }
            }
        };

        checkThread.start();
    }

    public void tipUpdate() {
    }

    /**
     * Shows the current version number, which is read from ver_server.
     */
    private void untipUpdate() {
        Toast
                .makeText(getActivity(), "你当前已经是最新版本(" + ver_server + ")", Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Expects the share result's data to be a JSONObject holding a "data" array. It returns early
     * when there is no result or the array is empty, reads fields from the first element only, and
     * prints any JSONException.
     */
    private void initQueryData() {

        if (resultMyInfo == null) {
            return;
        }
        try {
            final JSONObject dataObj = (JSONObject) resultMyInfo.getData();
            JSONArray jsonArray = dataObj.getJSONArray("data");

            if (jsonArray.length() == 0) {
                return;
            }

            JSONObject temp = (JSONObject) jsonArray.get(0);

            String strUcode = temp.getString("ucode");


            // Removes the fixed label text from the code before it is used.
            strUcode = strUcode.replaceAll("会员", "");
            double dbUscore = KDCommon.parseDouble(temp.getString("uscore"));
            String strUctype = "" + temp.getString("uc_cnt");
            double dbUcmoney = KDCommon.parseDouble(temp.getString("uc_money"));
            String strUnews = temp.getString("unew_money");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses bean from the last successful update check; the version line and the change text are
     * separated by \r\n.
     */
    private String getUpdateInfo() {
        String version = bean.getVersionName();
        String content = bean.getUpdateText();
        return getString(R.string.tle_soft_message) + " " + version + "\r\n"
                + getString(R.string.tle_update_content) + content;
    }


    /**
     * Returns the value of the first pair whose key matches; with no match it returns "".
     */
    private String getKvs(String key) {
        String rValue = "";
        for (WebKv kv : kvs) {
            if (key.equals(kv.getK())) {
                rValue = kv.getV();
                return rValue;
            }
        }

        return rValue;
    }

    /**
     * Uses the same dimmed, cancelable dialog as queryData. The worker stores the share-link
     * result in resultMyInfo and posts msg_sharedata_successful, which the handler reads.
     */
    private void getcouponurl(String type) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.tle_loading));
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.alpha = 0.85f;
        dialogWindow.setAttributes(lp);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {

                dialogMark = false;
            }
        });
        dialog.show();
        // Builds a JSON-style string with single quotes from the inherited uparam_base plus a
        // uchannel field set to type.
        final String udata_info = "{" + uparam_base + "," + "'uchannel':'" + type + "'" + "}";
        new Thread() {

            public void run() {
                resultMyInfo = mgruinfoDao.trackMyShareLink(udata_info);

                handler.sendEmptyMessage(msg_sharedata_successful);
                dialog.dismiss();
            }
        }.start();
    }

    /**
     * Appends the current millisecond time to type. For example, "text" at time 1234 gives
     * "text1234"; a null type gives "1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }


    /**
     * Null or empty names give false, and so does an unknown package (NameNotFoundException);
     * otherwise the result is whether package info was found.
     */
    private static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks for confirmation before leaving. Confirming finishes the activity and then ends the
     * whole process with System.exit(0); cancel does nothing; touching outside does not close the
     * dialog.
     */
    private void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.exit_app);
        builder.setMessage(getString(R.string.exit_details));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.btn_affirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                getActivity().finish();

                System.exit(0);
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Resolves the activity class by name and starts it with an empty extras bundle. An unknown
     * name is only printed, and no screen opens.
     */
    private void push_func(String strClass) {
        Class<?> cls;
        try {
            cls = Class.forName(strClass);

            Intent intent = new Intent(getActivity(), cls);


            Bundle oBundle = new Bundle();
            intent.putExtras(oBundle);
            startActivity(intent);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like push_func, but passes the "title" and "url" extras the web screen reads.
     */
    private void pushwebview_func(String strClass, String title, String url) {
        Class<?> cls;
        try {
            cls = Class.forName(strClass);

            Intent intent = new Intent(getActivity(), cls);
            Bundle oBundle = new Bundle();
            oBundle.putString("title", title);
            oBundle.putString("url", url);

            intent.putExtras(oBundle);

            startActivity(intent);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called back by the list adapter for clicks on views it manages. The help tile opens a fixed
     * help page in the web screen; the middle address tile opens the address list and then falls
     * into default, which only breaks.
     */
    @Override
    public void click(View view) {
        switch (view.getId()) {

            case R.id.shap_help: {
                pushwebview_func("com.fenrotro.activity.WebCommonActivity", "使用教程",
                        "https://www.parcelhub.example/ur/help/android.html");
                break;
            }

            case R.id.shap_middle_addr:

                push_func("com.fenrotro.activity.more.ListCoAddrActivity");
            default:
                break;
        }
    }

    private void share_coupon() {
    }
}
