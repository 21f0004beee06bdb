/*
 * Runs an in-app update flow whose first screen is chosen by the launch intent's "downloadFlags"
 * extra: an update prompt, a download progress dialog, a download-failure dialog or a
 * storage-error dialog. Accepting the prompt starts DownloadUpdateService with the launch intent's
 * "url" extra, but only once every permission in PERMS is held, and then opens the progress
 * dialog. A daemon Timer polls the service's static download state every 500 ms and posts it as a
 * message to myHandler. On the main thread, the handler refreshes the progress bar, shows an error
 * dialog or starts the package installer. update() must run before any message arrives, because
 * the handler uses pb, tv, downloadAlertDialog and myTimerTask, which update() creates.
 */
package com.fenrotro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.fenrotro.service.DownloadUpdateService;
import com.teldavio.jyjyhk.R;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.EasyPermissions;

public class UpdateAppActivity extends Activity implements EasyPermissions.PermissionCallbacks {

    /**
     * Polling task created by each update() call; the handler, the Cancel button and the dialog's
     * cancel listener all stop it through this reference.
     */
    private MyTimerTask myTimerTask;
    private AlertDialog.Builder downloadDialog;
    private NotificationManager manager;
    /**
     * Progress dialog shown by update(); it is dismissed on install, on download failure and on
     * storage error.
     */
    private AlertDialog downloadAlertDialog;
    /**
     * pb and tv live inside the progress dialog's inflated view and are only valid after update()
     * has run.
     */
    private ProgressBar pb;
    private TextView tv;
    public static int REQUEST_REGISTRATION = 1;
    /**
     * Rationale text that EasyPermissions shows when it asks for PERMS.
     */
    String PERMISSION_STORAGE_MSG = "请授予权限，否则影响部分使用功能";
    /**
     * Request code passed to EasyPermissions.requestPermissions; it comes back as requestCode in
     * onPermissionsGranted.
     */
    int PERMISSION_STORAGE_CODE = 10001;
    /**
     * hasPermissions needs every entry here to be granted, so a missing install permission alone
     * sends the user to the request path.
     */
    String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES};

    //文件下载监控
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is one of DownloadUpdateService's state constants, posted by MyTimerTask;
            // the no-argument Handler is bound to the looper of the thread that creates the
            // activity, which is the main thread, so views can be touched here.
            switch (msg.what) {
                //开始安装
                case DownloadUpdateService.DOWNLOAD_COMPLETE: {
                    // When the state is complete but the service is not yet install-ready, the
                    // timer keeps running, so this branch is retried on the next 500 ms tick.
                    if (DownloadUpdateService.isInstallReady()) {
                        // Polling stops first so that later ticks cannot launch the installer a
                        // second time.
                        myTimerTask.cancel();
                        downloadAlertDialog.dismiss();
                        manager.cancelAll();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK starts the installer in its own task rather than on top of this
                        // activity's stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // On 8.0 and later, this opens the unknown-sources settings
                                    // screen for this package when installs are not yet allowed;
                                    // execution does not wait for that screen, and the install
                                    // intent below is started in the same pass.
                                    boolean isOpen = getPackageManager().canRequestPackageInstalls();    //是否允许安装来自未知来源的应用
                                    if (!isOpen) {
                                        final Uri packageURI = Uri.parse("package:" + getPackageName());
                                        //注意这个是8.0新API
                                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                        startActivityForResult(settingsIntent, 10002);
                                    }
                                }
                                // The APK is expected at <external storage>/download/khan.apk; the
                                // existence check below only logs.
                                String dir = Environment.getExternalStorageDirectory() + "/download";
                                File apkfile = new File(dir, "khan.apk");
                                if (apkfile.exists() && apkfile.isFile()) {
                                    System.out.println("apkfile = " + apkfile.length());
                                } else {
                                    System.out.println("apkfile = file doesn't exist or is not a file");
                                }
                                // These grants let the installer open the content Uri, which would
                                // otherwise be private to this app.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                // The authority must match a provider declared as
                                // <package>.fileprovider; getUriForFile throws
                                // IllegalArgumentException for a file outside the provider's
                                // configured paths, and the catch below handles it.
                                Uri apkUri = FileProvider.getUriForFile(getApplicationContext(),
                                        getPackageName() + ".fileprovider",
                                        apkfile);
                                intent.setDataAndType(apkUri,"application/vnd.android.package-archive");
                            } else {
                                // Before 7.0, a plain file Uri built from the service's save path
                                // is enough.
                                intent.setDataAndType(Uri.parse("file://" +
                                        DownloadUpdateService.getApkSavePath() +
                                        "/khan.apk"), "application/vnd.android.package-archive");
                            }
                            UpdateAppActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            // Any launch failure is only logged; the timer is already cancelled
                            // and the dialog dismissed, so no retry follows.
                            System.out.println("e2222222 = "+e);
                        }
                    } else {
                        System.out.println("!DownloadUpdateService.isInstallReady() = " + !DownloadUpdateService.isInstallReady());
                    }
                }
                break;
                //文件下载中
                case DownloadUpdateService.BEING_DOWNLOAD:
                    // The percentage is read from the service's static state, not from the
                    // message, which carries only the state code.
                    pb.setProgress(DownloadUpdateService.getProgress());
                    tv.setText(getString(R.string.tle_downloading) + " " + DownloadUpdateService.getProgress() + "%");
                    break;
                //下载失败
                case DownloadUpdateService.DOWNLOAD_FAILURE:
                    System.out.println("DownloadUpdateService.DOWNLOAD_FAILURE = 3");
                    // Dismisses the dialog, stops polling and clears notification id 3 before
                    // showing the failure dialog, so the timer cannot post the failure again.
                    downloadAlertDialog.dismiss();
                    myTimerTask.cancel();
                    manager.cancel(3);
                    noDownload();
                    break;
                // Same as failure, except that no notification is cleared here; the storage-error
                // dialog clears id 5 when confirmed.
                case DownloadUpdateService.SD_CARD_ERROR:
                    System.out.println("DownloadUpdateService.SD_CARD_ERROR = 5");
                    downloadAlertDialog.dismiss();
                    myTimerTask.cancel();
                    sdError();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * @see Activity#onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app);
        manager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        Intent intent0 = getIntent();
        // Defaults to -1 when the extra is missing; that matches no case, so only the layout is
        // shown and no dialog appears.
        int i_flag = intent0.getIntExtra("downloadFlags", -1);
        switch (i_flag) {

            //确认升级
            case DownloadUpdateService.PROMPT_DOWNLOAD:
                prompt();

                break;
            //下载失败
            case DownloadUpdateService.DOWNLOAD_FAILURE:
                System.out.println("DownloadUpdateService.DOWNLOAD_FAILURE = 3");
                noDownload();
                break;
            //开始升级
            case DownloadUpdateService.START_DOWNLOAD:
                // Shows the progress dialog against the state the service already reports; no
                // service is started on this path.
                update();
                break;
            case DownloadUpdateService.SD_CARD_ERROR:
                sdError();
                break;

        }

    }

    /**
     * 更新按钮点击
     */
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            //权限检查
            System.out.println("manager = 1");
            // With all of PERMS held, the download starts at once; otherwise EasyPermissions asks
            // for them, and onPermissionsGranted repeats these same steps.
            if (EasyPermissions.hasPermissions(UpdateAppActivity.this, PERMS)) {
                Intent intent = new Intent(UpdateAppActivity.this, DownloadUpdateService.class);
                Intent intent0 = getIntent();
                intent.putExtra("url", intent0.getStringExtra("url"));
                startService(intent);
                // The service starts asynchronously, so the first poll right after this call may
                // still see the service's previous state.
                update();

            } else {
                //授予权限
                EasyPermissions.requestPermissions(UpdateAppActivity.this, PERMISSION_STORAGE_MSG, PERMISSION_STORAGE_CODE, PERMS);
            }

        }

    };

    /**
     * Shows the "updateInfo" extra as the message, with Update and Later buttons; Later simply
     * finishes the activity.
     */
    private void prompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip_new_version);
        Intent intent = getIntent();
        String updateInfo0 = intent.getStringExtra("updateInfo");

        builder.setMessage(updateInfo0);
        // 更新
        builder.setPositiveButton(R.string.btn_update, listener);
        // 稍后更新
        builder.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
        // Not cancellable, so the Back key cannot dismiss the prompt and one of the two buttons
        // must be pressed.
        builder.setCancelable(false);
        AlertDialog InfoDialog = builder.show();
        double width_double = getWindowManager().getDefaultDisplay().getWidth();
        // Each button gets 40% of the display width, for example 1080 px × 0.4 = 432.0, which is
        // truncated to 432 px.
        int width = (int) (width_double * 0.4);
        //改变大小
        InfoDialog.getButton(AlertDialog.BUTTON_POSITIVE).setWidth(width);
        InfoDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setWidth(width);
    }


    /**
     * 升级方法
     */
    private void update() {
        // Builds the progress dialog and seeds the bar with the current progress, so reopening
        // mid-download shows where the download already is, then starts polling.
        downloadDialog = new AlertDialog.Builder(this);
        downloadDialog.setTitle(R.string.tle_updating);
        LayoutInflater inflater = LayoutInflater.from(this);
        View updateView = inflater.inflate(R.layout.progressbar, null);
        pb = (ProgressBar) updateView.findViewById(R.id.pb);
        tv = (TextView) updateView.findViewById(R.id.tv);
        pb.setProgress(DownloadUpdateService.getProgress());
        tv.setText(getString(R.string.tle_downloading) + " " + DownloadUpdateService.getProgress() + "%");
        downloadDialog.setView(updateView);

        // 取消更新
        downloadDialog.setPositiveButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        myTimerTask.cancel();
                        // The service is told to stop through a static flag; onBackPressed then
                        // finishes the activity.
                        DownloadUpdateService.setCancelDownload(true);
                        manager.cancelAll();

                        onBackPressed();

                    }
                });


        downloadAlertDialog = downloadDialog.show();
        // Outside taps are ignored, but the Back key still cancels the dialog and reaches the
        // listener below.
        downloadAlertDialog.setCanceledOnTouchOutside(false);
        downloadAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back-cancel only stops polling and finishes; it does not set cancelDownload, so
                // the service's download carries on.
                myTimerTask.cancel();
                UpdateAppActivity.this.finish();
            }
        });
        myTimerTask = new MyTimerTask();
        // The daemon flag keeps this timer from holding the JVM open; with delay 0 the first poll
        // is immediate, then one follows every 500 ms on the timer's own thread, which is why the
        // task only posts messages.
        Timer timer = new Timer(true);
        timer.schedule(myTimerTask, 0, 500);
    }

    /**
     * Maps each polled service state to a handler message; a state with no case posts nothing on
     * that tick.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            switch (DownloadUpdateService.getDownloadFlags()) {
                case DownloadUpdateService.DOWNLOAD_FAILURE:
                    System.out.println("manager = " + "DOWNLOAD_FAILURE");
                    myHandler.sendEmptyMessage(DownloadUpdateService.DOWNLOAD_FAILURE);
                    break;
                case DownloadUpdateService.BEING_DOWNLOAD:
                    myHandler.sendEmptyMessage(DownloadUpdateService.BEING_DOWNLOAD);
                    break;
                case DownloadUpdateService.DOWNLOAD_COMPLETE:
                    // On the first complete poll it posts a progress update instead, so the bar
                    // shows the final percentage for one tick; installing starts 500 ms later.
                    if (firstComplete) {
                        myHandler.sendEmptyMessage(DownloadUpdateService.BEING_DOWNLOAD);
                        firstComplete = false;
                    } else {
                        myHandler.sendEmptyMessage(DownloadUpdateService.DOWNLOAD_COMPLETE);
                    }

                    break;

                case DownloadUpdateService.SD_CARD_ERROR:
                    myHandler.sendEmptyMessage(DownloadUpdateService.SD_CARD_ERROR);
                    break;
            }
        }
    }


    /**
     * Written by the timer thread and never reset, so a second update() in the same activity
     * instance installs on its first complete poll.
     */
    boolean firstComplete = true;

    /**
     * SD卡无法使用
     */
    private void sdError() {
        // Storage-error dialog; confirming clears notification id 5 and finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tle_error);
        builder.setMessage(getString(R.string.tel_error_sd));
        builder.setPositiveButton(R.string.btn_affirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        manager.cancel(5);
                        UpdateAppActivity.this.finish();
                    }
                });
        // Not cancellable, so the confirm button is the only way to close the dialog and the
        // activity.
        builder.setCancelable(false);
        AlertDialog InfoAlert = builder.show();
        double width_double = getWindowManager().getDefaultDisplay().getWidth();
        int width = (int) (width_double * 0.4);
        //改变大小
        InfoAlert.getButton(AlertDialog.BUTTON_POSITIVE).setWidth(width);

    }

    /**
     * 下载中止
     */
    private void noDownload() {

        // Download-failure dialog; confirming clears notification id 3 and finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip_download_fail);
        builder.setMessage(getString(R.string.tip_download_exception));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_affirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        manager.cancel(3);
                        dialog.dismiss();

                        UpdateAppActivity.this.finish();
                    }
                });
        AlertDialog alertDialog = builder.show();
        double width_double = getWindowManager().getDefaultDisplay().getWidth();
        int width = (int) (width_double * 0.4);
        // Same 40%-of-width sizing as the other dialogs.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setWidth(width);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwarding to EasyPermissions is what makes it call onPermissionsGranted or
        // onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //将结果转发给EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Reached only after every requested permission is granted; starts the service with the launch
     * "url" and opens the progress dialog, just like the Update button.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        /**
         * 所有权限都请求通过，此处写后续操作
         */
        Intent intent = new Intent(UpdateAppActivity.this, DownloadUpdateService.class);
        Intent intent0 = getIntent();
        intent.putExtra("url", intent0.getStringExtra("url"));
        startService(intent);
        update();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }


}
