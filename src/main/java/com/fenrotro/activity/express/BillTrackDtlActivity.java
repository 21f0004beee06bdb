/*
 * Shows the tracking history for order g_orderid using SimpleListActivity's query flow. udata
 * builds the request, query calls BillsListDao.trackDtl, items unpacks the reply and row maps each
 * Track to two text lines. items also keeps the Bill and the newest Track. onBackPressed sends
 * these back so the caller can update its row without reloading.
 */
package com.fenrotro.activity.express;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrotro.activity.SimpleListActivity;
import com.fenrotro.bean.Bill;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.bean.Track;
import com.fenrotro.dao.BillsListDao;
import com.fenrotro.util.KDCommon;
import com.teldavio.jyjyhk.R;

import java.util.List;
import java.util.Map;

/**
 * 物流跟踪：g_orderid 的跟踪记录。离开时带回最新一条记录（WlcxFragment.reFreshItem 读取）。
 */
public class BillTrackDtlActivity extends SimpleListActivity {
	private TextView txt_track_co;
	private TextView txt_track_cc;
	private BillsListDao orderDao;
	private Bill bill = null;
	private Track lastTrack = null;

	@Override
	protected void initData() {
		super.initData();
		txt_track_co = (TextView) findViewById(R.id.txt_track_co);
		txt_track_cc = (TextView) findViewById(R.id.txt_track_cc);
	}

	@Override
	protected void getData() {
		super.getData();
		orderDao = new BillsListDao(this);
	}

	@Override
	protected int layoutId() {
		return R.layout.bill_track_dtl;
	}

	@Override
	protected int titleId() {
		return R.string.trackdtl_title;
	}

	@Override
	protected String udata() {
		// The request is the shared base parameters plus the order id, for example
		// {<base>,'orderid':'123'}.
		return "{" + uparam_base + ",'orderid':'" + fbundle.getString("g_orderid") + "'}";
	}

	@Override
	protected ResultDesc query(String udata_info) {
		return orderDao.trackDtl(udata_info);
	}

	@Override
	protected List<?> items(ResultDesc result) {
		// getData carries the Bill and getData_two carries the list of Track records.
		bill = (Bill) result.getData();
		// Reset on every load so a refresh does not keep a track from an earlier reply.
		lastTrack = null;
		List<Track> tracks = (List<Track>) result.getData_two();
		for (Track track : tracks) {
			// 时间格式 yyyy-MM-dd HH:mm:ss，按字符串比较取最新
			if (lastTrack == null || track.getOpt_at().compareTo(lastTrack.getOpt_at()) > 0) {
				lastTrack = track;
			}
		}
		// The header lines are filled only when a Bill came back; without one the list still shows
		// the tracks.
		if (bill != null) {
			txt_track_co.setText(getString(R.string.trackdtl_co, KDCommon.getInstance().getStr(bill.getCo_name())));
			txt_track_cc.setText(getString(R.string.trackdtl_cc, KDCommon.getInstance().getStr(bill.getCc())));
		}
		return tracks;
	}

	@Override
	protected void row(Object item, Map<String, String> row) {
		Track track = (Track) item;
		row.put("text1", track.getOpt_content());
		row.put("text2", track.getOpt_at());
	}

	/**
	 * 带回运单的物流公司、单号和最新一条跟踪记录；还没取到运单时不带回
	 */
	@Override
	public void onBackPressed() {
		if (bill == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("g_orderid", fbundle.getString("g_orderid"));
			bundle.putString("g_coname", bill.getCo_name());
			bundle.putString("g_cc", bill.getCc());
			// When the reply had no tracks, the Bill's own opt_at and opt_content are sent back
			// instead.
			bundle.putString("g_optat", lastTrack == null ? bill.getOpt_at() : lastTrack.getOpt_at());
			bundle.putString("g_optcontent", lastTrack == null ? bill.getOpt_content() : lastTrack.getOpt_content());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
