/*
 * Shows a dialog of share rows and sends a tap on any row to the caller's listener. The listener
 * tells the rows apart by the tapped view's id.
 */
package com.fenrotro.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.teldavio.jyjyhk.R;

/**
 * 分享渠道选择框
 */
public class ShareAlert {

	private static final int[] rows = { R.id.layout_public_webchat, R.id.layout_public_qq,
			R.id.layout_webchat, R.id.layout_qq, R.id.layout_whatsapp, R.id.layout_line,
			R.id.layout_facebook, R.id.layout_twitter };

	// 点击一行：交给 listener 处理并关闭
	public static Dialog showAlert(Context context, String url, final View.OnClickListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(R.string.share_alert_title);
		dialog.setContentView(R.layout.share_alert);
		for (int id : rows) {
			// Every id in rows must exist in share_alert; otherwise findViewById returns null and
			// this call throws.
			dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(v);
					// The dialog is dismissed only after the listener has run.
					dialog.dismiss();
				}
			});
		}
		dialog.show();
		return dialog;
	}
}
