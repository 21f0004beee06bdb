/*
 * Receives WeChat's payment result. Both onCreate and onNewIntent pass the incoming intent to the
 * shared IWXAPI, which calls onResp back. onResp maps the error code to one of the stored
 * callback's three methods and then closes the screen. WechatHelper must already have been created
 * and setIwechatRsp called, or these calls hit null.
 */
package com.teldavio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrotro.util.WechatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调：微信支付后打开此界面，把结果交给发起支付的界面（WechatHelper.setIwechatRsp）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WechatHelper.getInstance(this).getIWXAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery.
		setIntent(intent);
		WechatHelper.getInstance(this).getIWXAPI().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			WechatHelper helper = WechatHelper.getInstance(this);
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// The cast holds because only pay-type responses reach this branch. meId is the
				// value stored alongside the callback.
				helper.getIwechatRsp().confirmWechatPaySuccess(helper.getMeId(), ((PayResp) resp).prepayId);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				helper.getIwechatRsp().customerWechatPayCanceled();
			} else {
				// Any code other than OK or user cancel is reported as an error.
				helper.getIwechatRsp().confirmWechatPayError();
			}
		}
		// Runs for every response, pay or not, so this screen never stays open.
		finish();
	}
}
