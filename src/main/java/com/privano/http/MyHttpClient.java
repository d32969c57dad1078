/*
 * Builds a new Apache HttpClient for each call, set to HTTP/1.1 with a UTF-8 content charset, a 15
 * s connect timeout and a 30 s read timeout. Clients share no state, so settings such as a proxy
 * made on one client's params affect only that client.
 */
package com.privano.http;

import android.content.Context;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 创建HttpClient: 带连接/读取超时; getParams() 可设置代理 (KWHttpRequest.setProxy)
 */
public class MyHttpClient {

    /** 连接超时 ms */
    private static final int CONNECTION_TIMEOUT = 15 * 1000;
    /** 读取超时 ms */
    private static final int SO_TIMEOUT = 30 * 1000;

    public static HttpClient getNewInstance(Context context) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        // The socket timeout limits the wait between received data, not the whole transfer, so a
        // slow but steady download is not cut off.
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        return new DefaultHttpClient(params);
    }
}
