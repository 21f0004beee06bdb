/*
 * Lists feedback entries loaded through MgrUInfoDao in a pull-to-refresh list, and posts new
 * feedback typed into a text box under the list. getData creates the DAO, the backing list and the
 * adapter that initData and the handler then use. queryData and commitData each show a cancellable
 * progress dialog, call the DAO on a plain worker thread, store the ResultDesc in the shared
 * result field, and post a message code to handler. handler updates the list from result, and
 * drops one message if the dialog was cancelled. A global-layout listener moves the input area up
 * when the soft keyboard takes screen height.
 */
package com.fenrotro.activity.express;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrotro.activity.main.Base_Fragment;
import com.fenrotro.adapter.TrackFeeBacksAdapter;
import com.fenrotro.bean.FeeBack;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.util.SysCache;
import com.teldavio.jyjyhk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Contacts_Fragment extends Base_Fragment {
	/** 获取数据 */
	public static final int GET_DATA = 1;
	/**
	 * Posted by queryData after a plain reload; UPDATAGET_DATA is posted by commitData after a
	 * submit and its follow-up reload.
	 */
	public static final int UPDATA_DATA = 2;
	public static final int UPDATAGET_DATA=3;

	private static final int ITEM_TRACK = 531;

	/**
	 * Static, so all instances share one DAO, and each getData call replaces it.
	 */
	private static MgrUInfoDao itemDao;
	/**
	 * Shared with the adapter; handler refills it in place with clear/addAll, so the adapter keeps
	 * seeing the same list object.
	 */
	private List<FeeBack> lobj;
	private TrackFeeBacksAdapter itemAdapter = null;

	/**
	 * Written by a worker thread and read by handler only after that thread posts its message.
	 */
	private ResultDesc result;
	private PullToRefreshListView lv_pull2refresh;
	private TextView txthint;
	private EditText edt_feeback;
	private RelativeLayout layout_content;

	/**
	 * Set to false when a progress dialog is cancelled; handler then ignores the next result
	 * message and sets it back to true.
	 */
	private boolean dialogMark = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Sets the pull, refreshing and release texts: proxy (true, false) covers the top header, and
	 * proxy (false, true) covers the bottom footer.
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = lv_pull2refresh.getLoadingLayoutProxy(
				true, false);
		if (startLabels == null) {
			System.out.println("error");
		}
		startLabels.setPullLabel(getString(R.string.pull_down_to_load));
		startLabels.setRefreshingLabel(getString(R.string.loading));
		startLabels.setReleaseLabel(getString(R.string.release_to_load));
		ILoadingLayout endLabels = lv_pull2refresh.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.pull_up_to_load));
		endLabels.setRefreshingLabel(getString(R.string.loading));
		endLabels.setReleaseLabel(getString(R.string.release_to_load));
	}

	private void initPullToRefreshListView() {
		// BOTH enables pulling down from the top and pulling up from the bottom; the listener
		// below handles each direction differently.
		lv_pull2refresh.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置刷新提示
		initIndicator();
		// 设置刷新监听器
		lv_pull2refresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Shows the date and time of this pull as the header's last-updated text.
						String label = DateUtils.formatDateTime(
								getActivity().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// queryData does the real reload; GetDataTask only ends the pull indicator
						// after about 100 ms, whether or not the reload has finished.
						queryData();
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling up loads nothing; it only ends the indicator.
						new GetDataTask().execute();

					}
				});
		lv_pull2refresh.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
					}
				});
		lv_pull2refresh.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						return false;
					}
				});
		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer = mInflater.inflate(R.layout.express_result_footer, null);
		// The footer is added with isSelectable false, so it is not treated as a selectable list
		// row.
		lv_pull2refresh.getRefreshableView().addFooterView(footer, null, false);
	}

	@Override
	protected View initData(LayoutInflater inflater) {
		View work_list = inflater.inflate(R.layout.list_contacts, null);

		work_list.findViewById(R.id.topLeftBtn)
				.setBackgroundResource(R.drawable.nav_logo);
		((TextView) work_list.findViewById(R.id.topTitle))
				.setText(R.string.func_contact_us);
		work_list.findViewById(R.id.topRightBtn)
				.setVisibility(View.GONE);
		lv_pull2refresh = (PullToRefreshListView) work_list
				.findViewById(R.id.lv_pull2refresh);
		// 初始化下拉刷新
		initPullToRefreshListView();
		// Uses the adapter made in getData; if it is still null here, the UPDATA_DATA branch of
		// handler creates one and sets it later.
		lv_pull2refresh.setAdapter(itemAdapter);

		Button btncommit = ((Button) work_list.findViewById(R.id.btnCommit));
		btncommit.setOnClickListener(listener);

		edt_feeback = (EditText) work_list.findViewById(R.id.edt_feeback);
		layout_content = (RelativeLayout) work_list
				.findViewById(R.id.layout_content);

		final Context context=getActivity().getApplicationContext();
		final RelativeLayout parentLayout = (RelativeLayout) work_list.findViewById(R.id.frmContacts);
		final View decorView=getActivity().getWindow().getDecorView();
		// 软键盘弹出时把输入区域移到可见区域底部
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// Holds the status bar height in pixels, so it can be subtracted from the
					// height difference below.
					private int statusBarHeight;
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);
						int screenHeight = decorView.getRootView().getHeight();
						// Height difference is the full root height minus the visible frame
						// height. For example, root 1920 and frame top 72, bottom 1100 give 1920 -
						// 1028 = 892.
						int heightDifference = screenHeight - (r.bottom - r.top);
						if (heightDifference > 100) {
							statusBarHeight = 0;
						}
						// 获取status_bar_height资源的ID
						try {
							// Reads the platform's internal status_bar_height dimension id through
							// reflection; if any step throws, statusBarHeight keeps its previous
							// value.
							Class<?> c = Class.forName("com.android.internal.R$dimen");
							Object obj = c.newInstance();
							Field field = c.getField("status_bar_height");
							int x = Integer.parseInt(field.get(obj).toString());
							statusBarHeight =context.getResources().getDimensionPixelSize(x);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Continuing the example, 892 - 72 = 820 pixels are treated as keyboard
						// height.
						int keyboardHeight = heightDifference - statusBarHeight;
						if (keyboardHeight > 0) {
							// Places layout_content so its bottom edge sits at the visible frame
							// height (1028 in the example), keeping its current height and width.
							layout_content.layout(0, r.height() - layout_content.getHeight(),
									layout_content.getWidth(), r.height());
						}
						System.out.println("键盘" + " keyboard height(单位像素) = "
								+ keyboardHeight);
					}
				}
			);

		return work_list;
	}

	/** 加载数据 */
	@Override
	protected void getData() {
		super.getData();

		// Creates the list and adapter before any query, so handler always has a non-null lobj to
		// fill.
		itemDao = new MgrUInfoDao(getActivity());
		lobj = new ArrayList<FeeBack>();
		itemAdapter = new TrackFeeBacksAdapter(getActivity(), lobj,
				R.layout.layout_feeback_list_item, SysCache.getInstance()
						.getUname_id());

	}

	// 查询数据
	@Override
	protected void queryData() {

		super.queryData();

		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.tle_loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);

		progressDialog.setCanceledOnTouchOutside(false);
		// 设置Dialog的窗体的透明度
		Window window = progressDialog.getWindow();
		final WindowManager.LayoutParams params = window.getAttributes();
		// 设置透明度为0.85
		params.alpha = (float) 0.85;
		window.setAttributes(params);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogMark = false;
			}
		});

		progressDialog.show();
		// The reload payload contains only the fields in uparam_base from the base fragment.
		final String udata_info = "{" + uparam_base + "}";
		// The DAO call runs off the UI thread; the result reaches the UI only through handler.
		new Thread() {
			public void run() {
				result = itemDao.trackfeebacks(udata_info);

				handler.sendEmptyMessage(UPDATA_DATA);

				progressDialog.dismiss();
			}
		}.start();
	}

	/**
	 * 提交意见
	 */
	private void commitData() {
		// Only an exact empty string is rejected; text made only of spaces is still sent.
		String rem = edt_feeback.getText().toString();
		if ("".equals(rem)) {
			Toast.makeText(getActivity(), R.string.b_must_input_feeback,
					Toast.LENGTH_SHORT).show();
			return;
		}

		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.tle_loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// 设置Dialog的窗体的透明度
		Window window = progressDialog.getWindow();
		final WindowManager.LayoutParams params = window.getAttributes();
		// 设置透明度为0.85
		params.alpha = (float) 0.85;
		window.setAttributes(params);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogMark = false;
			}
		});

		progressDialog.show();

		// Builds single-quoted key/value pairs, each value passed through quoteValue.
		String tmp = "'rem':'" + quoteValue(rem) + "','u_id':'"
				+ quoteValue(SysCache.getInstance().getUname_id()) + "','u_name':'"
				+ quoteValue(employee.getUname()) + "'";

		// Resulting shape: {<uparam_base>,'rem':'...','u_id':'...','u_name':'...'}.
		final String udata_info = "{" + uparam_base + "," + tmp + "}";

		// Reload payload used after a successful submit; it is the same as the one queryData
		// sends.
		final String udata_get = "{" + uparam_base + "}";
		new Thread() {
			public void run() {
				result = itemDao.updatefeebacks(udata_info);
				// Only a successful update triggers a reload; either way the handler gets the outcome.
				if (result.isSuccess()) {
					// After a successful update, result is overwritten by the reload's outcome. If
					// that reload fails, handler shows the reload's message and leaves the text
					// box filled.
					result = itemDao.trackfeebacks(udata_get);
				}
				handler.sendEmptyMessage(UPDATAGET_DATA);
				progressDialog.dismiss();
			}
		}.start();
	}

	/**
	 * Puts a backslash before each backslash or single quote, so the value cannot end its quoted
	 * field early. For example, it's becomes it\'s, and a\b becomes a\\b. A null argument throws
	 * at s.length().
	 */
	private static String quoteValue(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Only btnCommit gets this listener in initData; the topLeftBtn case does nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topLeftBtn:
				break;
			case R.id.btnCommit:
				commitData();
				break;
			default:
				break;
			}
		}
	};

	// 绑定数据源
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The screen was left while the query ran.
			if (getActivity() == null) return;
			switch (msg.what) {
			case UPDATA_DATA:
				// A cancelled dialog does not stop the worker thread; its result is discarded here
				// instead.
				if (!dialogMark) {
					dialogMark = true;
					break;
				}
				// On failure the previous entries stay in the list and only the DAO's description
				// is shown.
				if (result.isSuccess()) {
					lobj.clear();
					lobj.addAll((List<FeeBack>) result.getData());
				} else {
					Toast.makeText(getActivity(), result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}
				// Covers the case where initData set a null adapter because getData had not run
				// yet.
				if (itemAdapter == null) {
					itemAdapter = new TrackFeeBacksAdapter(getActivity(),
							lobj, R.layout.layout_feeback_list_item,
							SysCache.getInstance().getUname_id());
					lv_pull2refresh.setAdapter(itemAdapter);
				} else {
					itemAdapter.notifyDataSetChanged();
				}
				// Scrolls to the last entry after each reload.
				if (lobj != null && lobj.size() > 0) {
					lv_pull2refresh.getRefreshableView()
							.setSelection(lobj.size() - 1);
				}
				break;
			case UPDATAGET_DATA:
				if (!dialogMark) {
					dialogMark = true;
					break;
				}
				if (result.isSuccess()) {
					lobj.clear();
					lobj.addAll((List<FeeBack>) result.getData());
					// The input box is cleared only when both the submit and the reload succeeded.
					edt_feeback.setText("");
					itemAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), result.getDesc(),
							Toast.LENGTH_SHORT).show();
				}
				// The list is not refilled on failure, so this scrolls to the last entry that was
				// already shown.
				if (lobj.size() > 0) {
					lv_pull2refresh.getRefreshableView()
							.setSelection(lobj.size() - 1);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ends the pull-to-refresh indicator on the UI thread after a short pause in the background,
	 * and does no loading itself.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			// An interrupted sleep is ignored; the indicator is still ended in onPostExecute.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Call onRefreshComplete when the list has been refreshed.
			lv_pull2refresh.onRefreshComplete();
		}
	}

}
