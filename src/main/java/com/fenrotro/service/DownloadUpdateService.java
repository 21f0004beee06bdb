/*
 * Downloads an update package from the URL given in the start intent, writes it to a download
 * folder in external storage and drives notifications from the result. A worker thread streams the
 * body and records the progress and an outcome code in static fields. A daemon timer polls those
 * fields every 1.5 seconds and forwards them to a main-thread handler. The handler either
 * refreshes the progress notification or, on a final outcome, removes it, posts a result
 * notification and stops the service. Static getters expose the same state to other code without
 * binding.
 */
package com.fenrotro.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.fenrotro.activity.UpdateAppActivity;
import com.teldavio.jyjyhk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class DownloadUpdateService extends Service {
	/**
	 * Outcome code shared by the worker thread, the timer and static readers; it holds one of the
	 * constants below and is reset to START_DOWNLOAD on each start.
	 */
	private static int downloadFlags;
	/**
	 * Set false when completion handling begins and true only after the install notification is
	 * built, so an exception in between leaves it false.
	 */
	private static boolean installReady;
	private NotificationManager manager;
	/**
	 * Whole percentage computed by the worker thread after each chunk and read by the timer, the
	 * handler and getProgress.
	 */
	private static int progress;
	private Notification notification;
	/**
	 * Last progress value pushed to the notification; the timer posts an update only when progress
	 * rises above it, so a stalled download causes no repeated notify calls.
	 */
	private int notifiedProgress;
	private String downloadURL;
	/**
	 * Checked by the worker thread after each read; setting it true through setCancelDownload ends
	 * the loop, deletes the partial file and stops the service.
	 */
	private static boolean cancelDownload;
	/**
	 * Message of the exception that ended the worker thread; reset to empty on each start.
	 */
	private static String errorInfo="";

	public static final int PROMPT_DOWNLOAD = 0;
	/**
	 * 启动下载
	 */
	public static final int START_DOWNLOAD = 1;
	/**
	 * 下载完成
	 */
	public static final int DOWNLOAD_COMPLETE = 2;
	/**
	 * 下载失败
	 */
	public static final int DOWNLOAD_FAILURE = 3;
	/**
	 * 正在下载
	 */
	public static final int BEING_DOWNLOAD = 4;
	/**
	 * 没有找到SD卡
	 */
	public static final int SD_CARD_ERROR = 5;
	/**
	 * 取消下载
	 */
	public static final int CANCEL_DOWNLOAD = 6;
	public static final int FORCE_DOWNLOAD = 7;
	private MyTimerTask myTimerTask;
	/**
	 * Folder the file is written to; set by the worker thread once storage is found mounted, and
	 * read again by downloadComplete to locate the file.
	 */
	private static String apkSavePath;

	public static boolean isCancelDownload() {
		return cancelDownload;
	}

	public static void setCancelDownload(boolean cancelDownload) {
		DownloadUpdateService.cancelDownload = cancelDownload;
	}

	public static String getApkSavePath() {
		return apkSavePath;
	}

	public static synchronized int getProgress() {
		return progress;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Static state outlives a run, so it is reset before the worker and timer start; otherwise
		// a flag left at DOWNLOAD_COMPLETE from an earlier run would end the new run on the first
		// timer tick.
		cancelDownload = false;
		downloadFlags = DownloadUpdateService.START_DOWNLOAD;
		progress = 0;
		errorInfo="";
		downloadURL = intent.getStringExtra("url");
		//Notification  下载开始时的提示  显示时长
		notification = new Notification(R.drawable.logo, getString(R.string.start_download),
				System.currentTimeMillis());
		// Tapping the progress notification reopens UpdateAppActivity with START_DOWNLOAD;
		// CLEAR_TOP reuses an existing instance of it.
		Intent downloadIntent = new Intent(this, UpdateAppActivity.class);
		downloadIntent.putExtra("downloadFlags", DownloadUpdateService.START_DOWNLOAD);
		downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 2、设置屏幕右上侧的内容
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.progressbar);
		
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		// FLAG_NO_CLEAR keeps the user from swiping the progress notification away; only
		// manager.cancel(1) in the handler removes it.
		notification.flags = Notification.FLAG_NO_CLEAR;
		// Id 1 is the progress notification; the result notifications use 2, 3 and 5, so they
		// never replace it.
		manager.notify(1, notification);
		new DownloadApk().start();
		// 设置定时器，监听下载状态
		Timer timer = new Timer(true);
		myTimerTask = new MyTimerTask();
		// Polls with no initial delay and then every 1500 ms, on a daemon timer thread that does
		// not keep the process alive.
		timer.schedule(myTimerTask, 0, 1500);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myTimerTask != null) {
			myTimerTask.cancel();
		}
		stopSelf();
	}


	/**
	 * Created on the thread that constructs the service, so messages are handled on the main
	 * thread; the timer and worker only send message codes here, and all notification and stopSelf
	 * calls happen inside this handler.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Every final outcome follows the same order: stop polling, remove the progress
			// notification, post the matching result notification, then stop the service.
			case DownloadUpdateService.DOWNLOAD_COMPLETE:
				myTimerTask.cancel();
				manager.cancel(1);
				downloadComplete();
				stopSelf();
				break;
			case DownloadUpdateService.DOWNLOAD_FAILURE:
				myTimerTask.cancel();
				manager.cancel(1);
				downloadFailure();
				stopSelf();
				break;
			case DownloadUpdateService.BEING_DOWNLOAD:
				// The bar maximum is 100, so progress serves directly as the bar position and in
				// the text; for example, 42 shows as the tip string followed by 42%.
				notification.contentView.setProgressBar(R.id.pb, 100,
						progress, false);
				notification.contentView
						.setTextViewText(R.id.tv, getString(R.string.tip_download)+ progress
								+ "%");
				manager.notify(1, notification);
				break;
			case DownloadUpdateService.SD_CARD_ERROR:
				myTimerTask.cancel();
				manager.cancel(1);
				sdError();
				stopSelf();
				break;
			// The worker thread sends this itself, not the timer, because cancelling leaves
			// downloadFlags at its last value.
			case DownloadUpdateService.CANCEL_DOWNLOAD:
				myTimerTask.cancel();
				manager.cancel(1);
				stopSelf();
				break;
			}
		}
	};

	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Turns the current flag into a handler message on each tick; a final flag is resent
			// on every tick until the handler cancels this task.
			switch (downloadFlags) {
			case DownloadUpdateService.DOWNLOAD_COMPLETE:
				myHandler.sendEmptyMessage(DownloadUpdateService.DOWNLOAD_COMPLETE);
				break;
			case DownloadUpdateService.DOWNLOAD_FAILURE:
				myHandler.sendEmptyMessage(DownloadUpdateService.DOWNLOAD_FAILURE);
				break;
			case DownloadUpdateService.BEING_DOWNLOAD:
				// Example: progress 37 with notifiedProgress 30 sends one update and records 37; a
				// later tick still at 37 sends nothing.
				if (progress > notifiedProgress) {
					notifiedProgress = progress;
					myHandler.sendEmptyMessage(DownloadUpdateService.BEING_DOWNLOAD);
				}
				break;
			case DownloadUpdateService.SD_CARD_ERROR:
				myHandler.sendEmptyMessage(DownloadUpdateService.SD_CARD_ERROR);
				break;
			}

		}

	}

	class DownloadApk extends Thread {

		@Override
		public void run() {
			// Any exception, whether from the URL, the connection, the streams or the file, lands
			// in the catch and becomes DOWNLOAD_FAILURE.
			try {
				// 判断SD卡是否已挂载
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)
						|| Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED_READ_ONLY)) {
					// 获得存储卡的路径
					apkSavePath = Environment
							.getExternalStorageDirectory()
							+ "/download";
					URL url = new URL(downloadURL);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// The content length read next is the denominator for the progress percentage.
					conn.connect();
					// 获取文件大小
					double length = conn.getContentLength();

					InputStream is = conn.getInputStream();
					File saveDir = new File(apkSavePath);
					// 判断文件目录是否存在
					if (!saveDir.exists()) {
						// mkdir creates only the last folder, and its result is not checked, so a
						// failure shows up as an exception from the FileOutputStream below.
						saveDir.mkdir();
					}
					File apkFile = new File(apkSavePath, "khan.apk");
					// Opening the output stream replaces any file left from an earlier run.
					FileOutputStream fos = new FileOutputStream(apkFile);
					// 缓存
					byte buf[] = new byte[1024];
					double lenLoad = 0;
					// 写入到文件中
					while (true) {

						int numread = is.read(buf);
						// End of stream: close both streams and the connection, then publish
						// DOWNLOAD_COMPLETE for the timer to pick up.
						if (numread == -1) {
							fos.close();
							// 关闭下载流
							is.close();
							// 断开连接
							conn.disconnect();
							downloadFlags = DownloadUpdateService.DOWNLOAD_COMPLETE;
							return;
						}

						// 取消下载
						if (cancelDownload) {
							// The cancel check runs after a read but before the write, so the
							// chunk just read is dropped along with the deleted file.
							fos.close();
							// 关闭下载流
							is.close();
							// 删除未下载完成的文件
							apkFile.delete();
							myHandler.sendEmptyMessage(DownloadUpdateService.CANCEL_DOWNLOAD);
							return;
						}

						// Running byte total; for example, 512000 bytes of a 2048000 byte body
						// gives 512000 / 2048000 * 100 = 25, truncated to an int.
						lenLoad +=numread;

						// 计算百分比并更新进度
						progress = (int) ((float) lenLoad / length * 100);
						// Set on every chunk so that the timer treats the download as running and
						// compares progress.
						downloadFlags = DownloadUpdateService.BEING_DOWNLOAD;

						fos.write(buf, 0, numread);

					}
				} else {
					// Storage that is neither mounted nor mounted read-only is reported as
					// SD_CARD_ERROR without opening a connection.
					downloadFlags = DownloadUpdateService.SD_CARD_ERROR;
					return;
				}
			} catch (Exception e) {
				downloadFlags = DownloadUpdateService.DOWNLOAD_FAILURE;
				// Kept for getErrorInfo; this is null for exceptions created without a message.
				errorInfo =e.getMessage();
				System.out.println("errorInfo = "+ errorInfo);
			}

		}
	}

	private void downloadComplete() {
		// Cleared first so readers see false while the install intent is being prepared.
		installReady = false;
		try {
			try {
				File apkFile = new File(apkSavePath, "khan.apk");
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				// From Android N, file URIs can no longer be handed to other apps, so the file is
				// exposed through a FileProvider whose authority is the package name plus
				// ".fileprovider", and the grant flag gives the installer read access.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					//从Android 8.0 开始需要增加权限 REQUEST_INSTALL_PACKAGES
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// On Android O and later, if this app may not request installs, the
						// settings screen for that permission is opened; the install notification
						// is posted afterwards anyway.
						if (!getPackageManager().canRequestPackageInstalls()) {
							Uri packageUri = Uri.parse("package:"+getPackageName());
							Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);

						}
					}
					installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName()+".fileprovider", apkFile);
					installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");

				} else {
					// Below N, a plain file URI pointing at the saved file is passed to the
					// installer.
					installIntent.setDataAndType(Uri.parse("file://"
									+ apkFile.toString()),
							"application/vnd.android.package-archive");//区别就是这个了 version_code<N时没有加FILE_PROVIDER,否则找不到APK文件
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				}


				// FLAG_ONE_SHOT lets the install intent fire only once; tapping the notification
				// opens the installer for the downloaded file.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
						installIntent, PendingIntent.FLAG_ONE_SHOT);
				NotificationCompat.Builder builder =
						new NotificationCompat.Builder(this);
				builder.setContentTitle(getString(R.string.tle_download_success));
			builder.setContentText(getString(R.string.tle_download_put));
				builder.setSmallIcon(R.drawable.logo);
				builder.setContentIntent(contentIntent);
				notification = builder.getNotification();
				notification.defaults =Notification.DEFAULT_SOUND;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// Marked ready only once the notification exists; an exception before this point
				// is printed and leaves it false.
				installReady = true;
				manager.notify(2, notification);
			} catch (Exception e1) {
				System.out.println("e1111 = "+ e1.toString());
			}

		} finally {
		}
	}

	

	/**
	 * Failure notification with id 3; tapping it opens UpdateAppActivity with DOWNLOAD_FAILURE,
	 * and the notification then clears itself.
	 */
	private void downloadFailure() {
		Intent downloadIntent;
		downloadIntent = new Intent(this, UpdateAppActivity.class);
		downloadIntent.putExtra("downloadFlags", DownloadUpdateService.DOWNLOAD_FAILURE);
		downloadIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				downloadIntent, PendingIntent.FLAG_ONE_SHOT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				getApplicationContext());
		builder.setContentTitle(getString(R.string.tip_download_fail));
		builder.setContentText(getString(R.string.tip_download_exception));
		builder.setSmallIcon(R.drawable.logo);
		builder.setContentIntent(contentIntent);
		notification = builder.getNotification();
		notification.defaults =Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		manager.notify(3, notification);
	}

	/**
	 * 发送没有SD卡通知
	 */
	protected void sdError() {
		// Same as downloadFailure, but with the storage error title and id 5; it also passes
		// DOWNLOAD_FAILURE, so the activity cannot tell the two cases apart by this extra.
		Intent downloadIntent;
		downloadIntent = new Intent(this, UpdateAppActivity.class);
		downloadIntent.putExtra("downloadFlags", DownloadUpdateService.DOWNLOAD_FAILURE);
		downloadIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				downloadIntent, PendingIntent.FLAG_ONE_SHOT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				getApplicationContext());
		builder.setContentTitle(getString(R.string.tel_error_sd));
		builder.setContentText(getString(R.string.tip_download_exception));
		builder.setSmallIcon(R.drawable.logo);
		builder.setContentIntent(contentIntent);
		notification = builder.getNotification();
		notification.defaults =Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		manager.notify(5, notification);
	}

	/**
	 * Returns the same code the timer polls: START_DOWNLOAD, BEING_DOWNLOAD or a final outcome.
	 */
	public static synchronized int getDownloadFlags() {
		return downloadFlags;
	}

	public static boolean isInstallReady() {
		return installReady;
	}

	public static String getErrorInfo() {
		return errorInfo;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service with no binding; state is shared through the static getters
		// instead.
		return null;
	}
}
