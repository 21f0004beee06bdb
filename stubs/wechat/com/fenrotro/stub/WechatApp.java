/*
 * Acts as WeChat in Robolectric tests: install() must run before the SDK sends, and pay() must
 * follow one send, since it reads the next started intent. Unlike the real app, no user is asked;
 * the reply is fixed by the static paid flag, which setPaid leaves in place for later calls.
 */
package com.fenrotro.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the WeChat app, which these machines don't have (test scope, like the stub server).
 * install() makes it present in Robolectric's package manager as the WeChat SDK checks it (the
 * signing certificate that the SDK compares with, the pay entry and SDK version it announces), so
 * the SDK's sendReq goes out as a started intent. pay() takes the PayReq of that intent and answers
 * the app's entry activity as WeChat does, through the SDK's own channel (MMessageActV2.send), with
 * a PayResp for its prepayId: unpaid (errCode -2, cancelled) unless a test's own call setPaid(true)
 * makes it pay (errCode 0).
 */
public class WechatApp {
	public static final String PACKAGE = "com.tencent.mm";
	private static final String TOKEN = "com.tencent.mm.openapi.token";
	private static boolean paid;

	public static void setPaid(boolean paid) {
		WechatApp.paid = paid;
	}

	/** Puts the WeChat app on the device. */
	public static void install() throws ReflectiveOperationException {
		Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		cert.setAccessible(true);
		PackageInfo p = new PackageInfo();
		p.packageName = PACKAGE;
		p.signatures = new Signature[] { new Signature((String) cert.get(null)) };
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = PACKAGE;
		p.applicationInfo.metaData = new Bundle();
		p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".PayEntry");
		p.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/**
	 * Takes the PayReq that the SDK sent (the newest started intent, to WeChat), answers it to the
	 * app's entry activity and returns the intent that activity is started with.
	 */
	public static Intent pay(String entryClass) {
		Application app = RuntimeEnvironment.getApplication();
		Intent sent = shadowOf(app).getNextStartedActivity();
		if (!PACKAGE.equals(sent.getComponent().getPackageName())) throw new IllegalStateException("not sent to WeChat: " + sent);
		PayReq req = new PayReq();
		req.fromBundle(sent.getExtras());
		PayResp resp = new PayResp();
		resp.prepayId = req.prepayId;
		resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = entryClass;
		args.content = "weixin://sendresp?appid=" + req.appId;
		args.token = TOKEN;
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.bundle.putString("wx_token_key", TOKEN);
		MMessageActV2.send(app, args);
		return shadowOf(app).getNextStartedActivity();
	}
}
