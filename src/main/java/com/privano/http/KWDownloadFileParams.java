/*
 * Carries one download's URL, notification title, target path and notification id from the caller
 * to the task and its listener.
 */
package com.privano.http;

import android.content.Context;

/**
 * 一次文件下载的参数
 */
public class KWDownloadFileParams {
    /** 下载地址 */
    public String url;
    /** 通知栏标题 */
    public String title;
    /** 保存路径 */
    public String savePath;
    /** 通知id */
    public int notifyId;

    public KWDownloadFileParams(String url, String title, String savePath, Context context, int notifyId) {
        this.url = url;
        this.title = title;
        this.savePath = savePath;
        this.notifyId = notifyId;
    }
}
