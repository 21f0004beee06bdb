/*
 * Keeps app-wide state for the life of the process: the signed-in employee object that every
 * BaseActivity reads, the device token, and the HomeActivity used to open its side menu. onCreate
 * builds FirebaseOptions from string resources and initializes the default FirebaseApp only if
 * none exists yet. The version helpers read this package's PackageInfo.
 */
package com.fenrotro.activity;

import android.app.Application;
import android.content.pm.PackageManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.bean.EmployeeInfo;
import com.teldavio.jyjyhk.R;

/**
 * Holds the signed-in user, the push token and the main frame for the app's lifetime.
 */
public class MyApplication extends Application {

	/**
	 * Created once and never replaced; getEmployee never returns null, and callers change this
	 * shared instance in place.
	 */
	private EmployeeInfo employee = new EmployeeInfo();
	private HomeActivity mMainActivity;
	private String device_token = "";

	@Override
	public void onCreate() {
		super.onCreate();
		FirebaseOptions options = new FirebaseOptions.Builder()
				.setApplicationId(getString(R.string.google_app_id))
				.setApiKey(getString(R.string.google_api_key))
				.setGcmSenderId(getString(R.string.gcm_defaultSenderId))
				.setProjectId(getString(R.string.project_id))
				.build();
		// The default FirebaseApp can be made once per process.
		if (FirebaseApp.getApps(this).isEmpty()) {
			FirebaseApp.initializeApp(this, options);
		}
	}

	public EmployeeInfo getEmployee() {
		return employee;
	}

	public void setmMainActivity(HomeActivity mMainActivity) {
		this.mMainActivity = mMainActivity;
	}

	/** 打开主界面侧边栏 */
	public void showLeftMenu() {
		// setmMainActivity must have been called first; otherwise mMainActivity is null here.
		mMainActivity.showLeftMenu();
	}

	public String getDevice_token() {
		return device_token;
	}

	public void setDevice_token(String device_token) {
		this.device_token = device_token;
	}

	/** 版本号(versionCode) */
	public int getVersionCode_i() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 is returned when the package's own info cannot be found.
			return 0;
		}
	}

	/** 版本名(versionName) */
	public String getVersionCode_s() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string is returned when the package info cannot be found.
			return "";
		}
	}

	/** 包名 */
	public String getSystemPackageName() {
		return getPackageName();
	}
}
