/*
 * Base for the tab fragments. onCreate fetches the shared EmployeeInfo and the base request
 * parameters from SysCache. onCreateView then calls getData, initData and queryData in that order
 * before returning the built view.
 */
package com.fenrotro.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenrotro.activity.MyApplication;
import com.fenrotro.bean.EmployeeInfo;
import com.fenrotro.util.SysCache;

/**
 * Base of HomeActivity's tab fragments. onCreateView runs getData, then initData, which builds
 * the view, then queryData.
 */
public abstract class Base_Fragment extends Fragment {

	protected View view;
	protected EmployeeInfo employee;
	protected String uparam_base;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These fields are set in onCreate, which runs before onCreateView, so subclasses can use
		// employee and uparam_base in all three hooks.
		employee = ((MyApplication) getActivity().getApplication()).getEmployee();
		uparam_base = SysCache.getInstance().parame_base();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getData();
		view = initData(inflater);
		// queryData runs after initData so it can fill views that initData created.
		queryData();
		return view;
	}

	/** 初始化界面 */
	protected abstract View initData(LayoutInflater inflater);

	/** 初始化数据 */
	protected void getData() {
	}

	/** 查询数据 */
	protected void queryData() {
	}

	/** 打开主界面侧边栏 */
	public void showLeftMenu() {
		((MyApplication) getActivity().getApplication()).showLeftMenu();
	}
}
