/*
 * Maps a news tab tag to its fragment and routes all view creation through the initData hook.
 */
package com.fenrotro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldavio.jyjyhk.R;

/**
 * Base of the two news tabs. onCreateView returns the view initData builds.
 */
public abstract class BaseNewsFragment extends BaseFragment {

	/**
	 * The fragment for a news tab tag: func_sitenews gives SiteNewsFragment, func_pushnews gives
	 * PushNewsFragment, any other tag null.
	 */
	public static BaseNewsFragment newInstance(Context context, String tag) {
		// equals is called on the resource string, so a null tag falls through to null instead of
		// throwing; callers must handle the null returned for an unknown tag.
		if (context.getString(R.string.func_sitenews).equals(tag)) {
			return new SiteNewsFragment();
		} else if (context.getString(R.string.func_pushnews).equals(tag)) {
			return new PushNewsFragment();
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A subclass that does not override initData returns null here, which leaves the fragment
		// with no view.
		return initData(inflater, container, savedInstanceState);
	}

	/** 初始化界面 */
	protected View initData(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
