/*
 * Holds one shared WeChat API object together with the pending payment's callback and meId. The
 * payer first calls getInstance(context, appId) to create and register the API, then calls
 * setIwechatRsp before launching payment. WXPayEntryActivity later fetches the same instance and
 * reports the result to that callback.
 */
package com.fenrotro.util;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WechatHelper {
	private static WechatHelper instance;

	private IWXAPI iwxapi;
	private IWechatPayRsp iwechatRsp;
	private String meId;

	// 支付结果回调
	public interface IWechatPayRsp {
		void confirmWechatPaySuccess(String meId, String prepayId);

		void confirmWechatPayError();

		void customerWechatPayCanceled();
	}

	private WechatHelper(Context context, String appId) {
		// Uses the application context, so the instance does not keep the caller's activity.
		iwxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
		iwxapi.registerApp(appId);
	}

	public static WechatHelper getInstance(Context context, String appId) {
		// Only the first call creates the instance; later calls return it and ignore their appId.
		if (instance == null) {
			instance = new WechatHelper(context, appId);
		}
		return instance;
	}

	public static WechatHelper getInstance(Context context) {
		// Returns null until the two-argument getInstance has run; the context is not read.
		return instance;
	}

	public IWXAPI getIWXAPI() {
		return iwxapi;
	}

	public void setIwechatRsp(IWechatPayRsp iwechatRsp, String meId) {
		// Replaces any earlier callback and meId, so only the latest caller is notified.
		this.iwechatRsp = iwechatRsp;
		this.meId = meId;
	}

	public IWechatPayRsp getIwechatRsp() {
		return iwechatRsp;
	}

	public String getMeId() {
		return meId;
	}
}
