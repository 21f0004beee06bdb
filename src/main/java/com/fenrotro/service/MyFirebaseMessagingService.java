/*
 * Receives push messages from Firebase Cloud Messaging and turns each notification payload into a
 * local notification that opens MsgDlgActivity. onNewToken hands the registration token to
 * sendRegistrationToServer. onMessageReceived picks a message id, preferring a "click_action"
 * entry in the data map over the notification's own click action, and passes the title, body and
 * id to sendNotification. Messages without a notification payload go to the superclass handler
 * instead.
 */
package com.fenrotro.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teldavio.jyjyhk.R;
import com.teldavio.umengpush.MsgDlgActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);
		sendRegistrationToServer(s);
	}

	/**
	 * Only prints the token to standard output.
	 */
	public void sendRegistrationToServer(String s){
		System.out.println("refreshedToken ***********************= " + s);

	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {


		System.out.println("onMessageReceived remoteMessage.getFrom()***************= " + remoteMessage.getFrom());

		System.out.println("Message data payload***************= " + remoteMessage.toString());

		// The empty string marks that no id has been found yet; the check below tests for it
		// before falling back to the notification's click action.
		String msg_id="";
		// 检查消息是否包含 data 信息
		if (remoteMessage.getData().size() > 0) {
			System.out.println("Message data payload***************= " + remoteMessage.getData().toString());
			// Map.getOrDefault is available on Android only from API 24.
			msg_id = remoteMessage.getData().getOrDefault("click_action", "");
			System.out.println("msg_id1 = " + msg_id);
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			System.out.println("Message getNotification***************= " + remoteMessage.getNotification().toString());

			String title = remoteMessage.getNotification().getTitle();
			System.out.println("Message Notification title***************= " + title);
			String messageBody = remoteMessage.getNotification().getBody();
			if("".equals(msg_id)) {
				// Used only when the data map gave no click_action; getClickAction can return
				// null, and that null is then passed on as the id.
				msg_id = remoteMessage.getNotification().getClickAction();
				System.out.println("msg_id2 = " + msg_id);
			}
			System.out.println("msg_id = " + msg_id);
			System.out.println("Message Notification Body***************= " + messageBody);

			sendNotification(title, messageBody,msg_id);
		}else{
			// No notification payload: nothing is shown here, and handling is left to the
			// superclass.
			super.onMessageReceived(remoteMessage);
		}
	}

	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 * @param messageBody FCM message body received.
	 */
	private void sendNotification(String title, String messageBody, String msg_id) {
		System.out.println("messageBody = "+messageBody);

		// The id reaches MsgDlgActivity as the "msg_id" extra.
		Intent intent = new Intent(this, MsgDlgActivity.class);
		intent.putExtra("msg_id", msg_id);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With a fixed request code 0, FLAG_UPDATE_CURRENT makes each new message replace the
		// extras of the previous pending intent, and ONE_SHOT lets it fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		String channelId = getString(R.string.default_notification_channel_id);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this, channelId)
						.setSmallIcon(R.drawable.logo)
						.setContentTitle(title)
						.setContentText(messageBody)
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Since android Oreo notification channel is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists with the same values does nothing, so this
			// can run for every message; on O and later the builder's channelId must match this
			// channel.
			NotificationChannel channel = new NotificationChannel(channelId,
					"jiyun",
					NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
		}

		// Fixed id 0, so each new message replaces the previous notification instead of stacking.
		notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
	}

}
