package com.fenrotro.activity;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.fenrotro.bean.EmployeeInfo;
import com.fenrotro.util.SysCache;
import com.teldavio.jyjyhk.R;

/**
 * Base of the app's screens. onCreate fills the shared fields, then runs initData, getData and
 * queryData in that order; subclasses call setContentView in initData.
 */
public class BaseActivity extends FragmentActivity {

	protected Bundle fbundle;// 传入参数
	protected EmployeeInfo employee;// 登录用户
	protected String uparam_base;// 请求基本参数
	protected String fapp_name_short;// 应用简称
	protected boolean b_public = false;
	protected ProgressDialog queryDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initb_public();
		fbundle = getIntent().getExtras();
		if (fbundle == null) {
			fbundle = new Bundle();
		}
		employee = ((MyApplication) getApplication()).getEmployee();
		uparam_base = SysCache.getInstance().parame_base();
		fapp_name_short = getString(R.string.app_name_short);

		initData();
		getData();
		queryData();
	}

	public void initb_public() {
	}

	/** 初始化界面 */
	protected void initData() {
	}

	/** 初始化数据 */
	protected void getData() {
	}

	/** 查询数据 */
	protected void queryData() {
	}

	protected void releaseData() {
	}

	/** 提交数据 */
	protected void CommitData() {
	}
}
