/*
 * Reports an app package download through one notification per download, keyed by params.notifyId,
 * so each call replaces what the previous call showed for that download. Progress updates show an
 * ongoing bar. Finishing turns the notification into a tappable entry that opens the package
 * installer, and also opens the installer at once. Failure leaves a dismissible message. The
 * download task calls these methods on the UI thread, in the order progress, then finish or
 * failed.
 */
package com.privano.http;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.privano.ch.R;

import java.io.File;

/**
 * 应用升级包下载: 通知栏显示进度, 下载完成后打开安装
 */
public class KWAppDownloadListener {

    private Context mContext;
    private NotificationManager mManager;

    public KWAppDownloadListener(Context context) {
        // The application context is kept, so the listener does not hold on to the caller's
        // activity.
        this.mContext = context.getApplicationContext();
        this.mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 下载进度 0..100
     */
    public void onProgress(KWDownloadFileParams params, int percent) {
        // Ongoing keeps the bar from being swiped away, and only-alert-once keeps repeated percent
        // updates from sounding or vibrating again.
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(params.title)
                .setContentText("正在下载 " + percent + "%")
                .setProgress(100, percent, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        // Posting under the same id updates the existing notification instead of stacking new
        // ones.
        mManager.notify(params.notifyId, builder.build());
    }

    /**
     * 下载完成: 通知可点击安装, 并直接打开安装界面
     */
    public void onFinish(KWDownloadFileParams params, File file) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type makes the system route the saved file to the package installer.
        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using notifyId as the request code keeps the PendingIntents of different downloads
        // apart; FLAG_UPDATE_CURRENT lets a matching one take this intent's extras.
        PendingIntent pi = PendingIntent.getActivity(mContext, params.notifyId, install, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(params.title)
                .setContentText("下载完成，点击安装")
                .setContentIntent(pi)
                .setAutoCancel(true);
        // Replaces the progress notification; auto-cancel removes it once it is tapped.
        mManager.notify(params.notifyId, builder.build());
        try {
            mContext.startActivity(install);
        } catch (ActivityNotFoundException e) {
            // 没有安装程序时, 仍可从通知栏点击
            e.printStackTrace();
        }
    }

    public void onFailed(KWDownloadFileParams params) {
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(params.title)
                .setContentText("下载失败")
                .setAutoCancel(true);
        // Same id, so this replaces the progress bar for the failed download.
        mManager.notify(params.notifyId, builder.build());
    }
}
