/*
 * Posts pushed messages through the app's Firebase messaging service and checks the notification
 * it shows and the message screen that notification opens. It also checks that the message is
 * marked read only through the screen's button. The read flag is read back from the backend
 * through MgrUInfoDao, using the device token the messages were pushed to.
 */
package com.teldavio.umengpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrotro.AppTestBase;
import com.fenrotro.activity.main.HomeActivity;
import com.fenrotro.bean.CoNews;
import com.fenrotro.bean.ResultDesc;
import com.fenrotro.dao.MgrUInfoDao;
import com.fenrotro.service.MyFirebaseMessagingService;
import com.fenrotro.stub.StubServer;
import com.fenrotro.util.SysCache;
import com.google.firebase.messaging.RemoteMessage;
import com.teldavio.jyjyhk.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MsgDlgActivityTest extends AppTestBase {

	/**
	 * Lists the messages for the token and returns msgId's b_readed, "0" or "1"; a message missing
	 * from the list fails the test.
	 */
	private static String readFlag(Context c, String token, String msgId) {
		ResultDesc r = new MgrUInfoDao(c).trackpushnews("{" + SysCache.getInstance().parame_base() + ",'utoken':'" + token + "'}");
		for (CoNews n : (List<CoNews>) r.getData()) {
			if (msgId.equals(n.getId())) return n.getB_readed();
		}
		throw new AssertionError("message " + msgId + " not listed");
	}

	/**
	 * A message pushed to the token and received by the app's messaging service, its id in the data
	 * or (with other data) as the notification's click action.
	 */
	private static String push(String token, String title, String content, boolean idInData) {
		// The backend stores the message under the token and returns its id; the app then receives
		// the push below.
		String msgId = StubServer.pushMessage(token, title, content);
		Bundle push = new Bundle();
		// A "gcm.n.e" of "1" makes RemoteMessage treat the bundle as a notification message.
		push.putString("gcm.n.e", "1");
		push.putString("gcm.n.title", title);
		push.putString("gcm.n.body", content);
		// "gcm.n.click_action" becomes the notification's click action, while a plain
		// "click_action" stays in the data map; the two tests cover both places for the id.
		push.putString(idInData ? "click_action" : "gcm.n.click_action", msgId);
		if (!idInData) push.putString("type", "bag");
		// setupService creates the service and runs its onCreate before the message is handed to
		// it.
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));
		return msgId;
	}

	@Test
	public void pushedNotificationOpensTheLatestMessageWhichIsMarkedRead() {
		HomeActivity home = signIn();
		// A fresh token keeps messages pushed by other tests out of this token's list.
		String token = "token-msg-" + System.nanoTime();
		push(token, "包裹已入库", "您的包裹SF9已入库", true);
		// a second push before the first is tapped: its notification opens the second message
		String msgId = push(token, "包裹已到仓", "您的包裹YT1已到深圳仓,请尽快下单", false);

		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		// After two pushes only one notification is posted, and it shows the second title, so the
		// second push replaced the first.
		assertEquals(1, posted.size());
		assertEquals("包裹已到仓", shadowOf(posted.get(0)).getContentTitle().toString());
		// Reads the intent saved inside the PendingIntent without sending it.
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(MsgDlgActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(msgId, open.getStringExtra("msg_id"));

		MsgDlgActivity dlg = Robolectric.buildActivity(MsgDlgActivity.class, open).setup().get();
		TextView content = dlg.findViewById(R.id.tv_msgcontent);
		// The content is fetched asynchronously by id after the screen opens.
		waitUntil(() -> content.getText().length() > 0);
		assertEquals("您的包裹YT1已到深圳仓,请尽快下单", content.getText().toString());
		assertEquals("推送消息", ((TextView) dlg.findViewById(R.id.topTitle)).getText().toString());
		// Showing the message does not mark it read.
		assertEquals("0", readFlag(dlg, token, msgId));

		dlg.onBackPressed(); // the back key is ignored: the message is closed by marking it read
		assertTrue(!dlg.isFinishing());
		dlg.findViewById(R.id.btnCommit).performClick();
		assertEquals("已标记为已读", toast());
		assertTrue(dlg.isFinishing());
		// The commit marked the message read on the backend.
		assertEquals("1", readFlag(dlg, token, msgId));
	}

	@Test
	public void unknownMessageIsRefused() {
		HomeActivity home = signIn();
		// The stub backend has no message with this id, so the load answers 没有记录 and the screen
		// shows no content.
		Intent open = new Intent(home, MsgDlgActivity.class).putExtra("msg_id", "999999");
		MsgDlgActivity dlg = Robolectric.buildActivity(MsgDlgActivity.class, open).setup().get();
		assertEquals("没有记录", toast());
		assertEquals("", ((TextView) dlg.findViewById(R.id.tv_msgcontent)).getText().toString());
	}
}
