/*
 * Gives each list fragment the signed-in EmployeeInfo and the shared base parameter string before
 * any of its own loading runs.
 */
package com.fenrotro.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenrotro.activity.MyApplication;
import com.fenrotro.bean.EmployeeInfo;
import com.fenrotro.util.SysCache;

/**
 * Base of the list fragments. getData runs once in onCreate, before the subclass builds its
 * views; subclasses run queryData themselves.
 */
public class BaseFragment extends Fragment {

	protected EmployeeInfo employee;
	protected String uparam_base;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields are set before getData so that a subclass override can use them; the
		// activity's Application must be MyApplication, or this cast fails.
		employee = ((MyApplication) getActivity().getApplication()).getEmployee();
		uparam_base = SysCache.getInstance().parame_base();
		getData();
	}

	/** 初始化数据 */
	protected void getData() {
	}

	/** 查询数据 */
	protected void queryData() {
	}
}
