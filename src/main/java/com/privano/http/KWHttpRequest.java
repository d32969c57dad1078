/*
 * Builds and sends HTTP requests with the Apache client and hands back the response either
 * synchronously (as a stream, string or bitmap) or asynchronously through a listener. Callers set
 * the URL, headers, form fields and file paths on an instance, then call one of the start methods.
 * requestHttp picks a multipart POST, a urlencoded POST or a GET depending on which maps are
 * non-empty, routes through the APN proxy when Wi-Fi is disabled, and returns null on any failure.
 * Asynchronous requests run on one fixed pool of 15 threads shared by all instances. Results reach
 * the listener either directly on the pool thread or posted through a static Handler, tagged with
 * the instance's thread id so one listener can tell several requests apart.
 */
package com.privano.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.privano.apn.APNManager;
import com.privano.apn.ApnObject;
import com.privano.common.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP请求实现
 */
public class KWHttpRequest {
    /**
     * When true, post values, file paths and the encoded form body are written to the log.
     */
    public static boolean DEBUG = false;

    // 网络请求失败
    public static int ERRCODE_NETWORK = 1001;
    // 读返回数据出错
    public static int ERRCODE_READ = 1002;
    // 读返回状态码非200
    public static int ERRCODE_HTTP = 1003;

    // Server URL
    private String strURL = "";

    // post_data
    private HashMap<String, String> uploadFile = null;
    /**
     * Custom headers that setHeaders copies onto the request; null values are stored as empty
     * strings.
     */
    private HashMap<String, String> headers = null;
    /**
     * Form fields: when any file is also set they go as multipart text parts, otherwise as a
     * urlencoded body.
     */
    private HashMap<String, String> postData = null;

    /**
     * Passed back as the first argument of every listener callback; set by setThreadId or
     * setListener.
     */
    private int nThreadID = 0;
    private Context mContext;

    /**
     * One fixed pool of 15 worker threads shared by every instance; when all are busy, further
     * requests wait in the pool's queue.
     */
    private static ThreadPoolExecutor executor;

    /**
     * Static, so the first Handler created serves every instance's callbacks and delivers them on
     * the thread that created it.
     */
    protected static Handler mHandler = null;

    /**
     * When true, loadFinished calls the listener directly on the pool thread instead of posting
     * through mHandler; loadFailed does not read this flag.
     */
    public boolean isAsynCallBack;

    /**
     * Chunk size used when startSyncRequestString copies the response stream.
     */
    public static final int BUFFER_SIZE = 4096;

    // 默认线程池大小
    private static final int DEFAULT_THREAD_POOL_SIZE = 15;

    static {
        // newFixedThreadPool returns a ThreadPoolExecutor, so the cast holds.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
    }

    /**
     * 获取当前请求的threadid
     * 
     * @return int
     */
    public int getThreadId() {
        return nThreadID;
    }

    /**
     * 设置当前请求的threadid
     * 
     * @param what
     */
    public void setThreadId(int what) {
        this.nThreadID = what;
    }

    /**
     * new Handler() throws on a thread without a Looper; mHandler then stays null and callbacks
     * run on the pool thread.
     */
    static void checkHandler() {
        try {
            if (mHandler == null) {
                mHandler = new Handler();
            }
        } catch (Exception e) {
            LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
            mHandler = null;
        }
    }

    public KwHttpRequestListener getCallBack() {
        return callBack;
    }

    /**
     * The first pair is prefixed with ? and the rest with &, names and values URL-encoded in the
     * platform default charset. For example (a, 1) and (b, x y) give ?a=1&b=x+y; null or empty
     * input gives an empty string.
     */
    private static String concatParams( NameValuePair[] params ) {
        if ( params != null && params.length > 0 ) {
            StringBuilder sb = new StringBuilder();
            for ( int i = 0; i < params.length; i++ ) {
                NameValuePair param = params[i];
                if ( i == 0 ) {
                    sb.append( "?" );
                } else {
                    sb.append( "&" );
                }
                sb.append( URLEncoder.encode( param.getName() ) + "=" + URLEncoder.encode( param.getValue() ) );
            }

            return sb.toString();
        }
        return "";
    }

    public static KWHttpRequest requestWithURL(Context context, String url, NameValuePair... params) {
        // The query string is appended directly, so this expects a url with no query of its own.
        url = url + concatParams( params );
        KWHttpRequest request = new KWHttpRequest(context,url);
        return request;
    }

    public static KWHttpRequest requestWithURL(Context context, String url) {
        KWHttpRequest request = new KWHttpRequest(context,url);
        return request;
    }

    /**
     * Each map starts empty; the URL stays the empty string until setURL is called.
     */
    public KWHttpRequest(Context context) {
        this.mContext = context;
        uploadFile = new HashMap<String, String>();
        headers = new HashMap<String, String>();
        postData = new HashMap<String, String>();

        if (postData != null) {
            postData.clear();
        }

        if (headers != null) {
            headers.clear();
        }

        if (uploadFile != null) {
            uploadFile.clear();
        }
    }

    public KWHttpRequest(Context context, String url) {
        this.mContext = context;
        setURL(url);
        uploadFile = new HashMap<String, String>();
        headers = new HashMap<String, String>();
        postData = new HashMap<String, String>();

        if (postData != null) {
            postData.clear();
        }

        if (uploadFile != null) {
            uploadFile.clear();
        }
    }

    /**
     * Routes every request of this client through the given host and port over http; a null or
     * empty proxy leaves the client unchanged.
     */
    public void setProxy(HttpClient httpclient, String proxy, int port) {
        if (proxy != null && !"".equals(proxy)) {
            System.out.println("proxy:" + proxy + "--------port:" + port);
            HttpHost host = new HttpHost(proxy, port, "http");
            httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
        }
    }

    public void setURL(String strURL) {
        this.strURL = strURL;
    }

    /**
     * 设置Header 头数据
     * 
     * @param strKey
     * @param strValue
     */
    public void setHeaderValueForKey(String strKey, String strValue) {
        // A null value is kept as an empty header value rather than dropped.
        if (strValue == null) {
            headers.put(strKey, "");
        } else {
            headers.put(strKey, strValue);
        }
    }

    /**
     * 设置Post数据
     * 
     * @param strKey
     * @param strValue
     */
    public void setPostValueForKey(String strKey, String strValue) {
        // A null value is sent as an empty field rather than omitted.
        if (strValue == null) {
            postData.put(strKey, "");
        } else {
            postData.put(strKey, strValue);
            if (DEBUG) {
                Log.v("privano_http", strKey + ":" + strValue);
            }
        }
    }

    /**
     * 设置上传文件数据
     * 
     * @param strKey
     * @param filePath
     */
    public void setUploadFileForKey(String strKey, String filePath) {
        // A null path is stored as an empty string, which still counts as a file and makes the
        // request multipart.
        if (filePath == null) {
            uploadFile.put(strKey, "");
        } else {
            uploadFile.put(strKey, filePath);
            if (DEBUG) {
                Log.v("privano_http", strKey + ":" + filePath);
            }
        }
    }

    /**
     * Set HttpHeader
     * 
     * @param httpRequest
     */
    public void setHeaders(HttpUriRequest httpRequest) {
        // With no custom headers nothing is added, not even the User-Agent.
        if (headers.size() > 0) {
            Set<String> headerKey = headers.keySet();
            for (String key : headerKey) {
                String value = headers.get(key);
                httpRequest.addHeader(key, value);
            }
            // setHeader replaces any User-Agent added by the loop above with the system http.agent
            // property plus a fixed suffix.
            httpRequest.setHeader("User-Agent", System.getProperties().getProperty("http.agent") + " SurfingClub");
        }
    }

    /**
     * Concatenate post data, encoding keys and values with UTF-8,
     * and return the result
     * 
     * @param postParams
     *            the post data
     * @return encoded string
     */
    public String encodeParameters(HashMap<String, String> postParams) {
        // Joins key=value pairs with &, each encoded as UTF-8 form data, in HashMap iteration
        // order. For example {name: a b} gives name=a+b; an empty map gives an empty string.
        if (postParams.size() > 0) {
            StringBuilder buf = new StringBuilder();
            int j = 0;
            Set<String> keyset = postParams.keySet();
            for (String key : keyset) {
                String value = postParams.get(key);
                if (j != 0) {
                    buf.append("&");
                }
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch is not
                    // reached in practice.
                    buf.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException neverHappen) {
                }
                j++;
            }

            return buf.toString();
        }
        return "";
    }

    /**
     * 检查APN
     * 
     * @param client
     */
    private void checkAPN(HttpClient client) {
        // 检查是否使用WIFI
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // The APN proxy is used only while the Wi-Fi radio is disabled; with Wi-Fi enabled the
        // client connects directly.
        if (!wifiManager.isWifiEnabled()) {
            ApnObject apn = APNManager.getCurrentAPN(mContext);
            // 检测apn代理是否非空
            if (apn != null && !TextUtils.isEmpty(apn.getProxy())) {
                String proxy = apn.getProxy();
                int port = apn.getPort();
                setProxy(client, proxy, port);
            }
        }
    }

    /**
     * request http data
     * 
     * @return HttpResponse
     */
    private HttpResponse requestHttp() {
        HttpResponse response = null;
        try {
            // checkAPN has to run before execute so that the proxy applies to this request.
            HttpClient client = MyHttpClient.getNewInstance(mContext);
            // 检查APN
            checkAPN(client);
            HttpUriRequest httpRequest;
            // 上传文件
            if (uploadFile.size() > 0) {
                // Any file turns the request into a multipart POST carrying both the form fields
                // and the files.
                httpRequest = new HttpPost(strURL);
                MultipartEntity mpEntity = new MultipartEntity();
                // post_date data
                Set<String> keyset = postData.keySet();
                for (String key : keyset) {
                    StringBody stringBody = new StringBody(postData.get(key), Charset.forName("UTF-8"));
                    FormBodyPart fbp = new FormBodyPart(key, stringBody);
                    mpEntity.addPart(fbp);
                }
                // File data
                for (String key : uploadFile.keySet()) {
                    String filePath = uploadFile.get(key);
                    // Each file is sent as application/octet-stream under its key and is read when
                    // execute writes the body, so an unreadable file raises an exception there and
                    // the method returns null.
                    File targetFile = new File(filePath);
                    FileBody fileBody = new FileBody(targetFile, "application/octet-stream");
                    FormBodyPart fbp = new FormBodyPart(key, fileBody);
                    mpEntity.addPart(fbp);
                }
                ((HttpPost) httpRequest).setEntity(mpEntity);
                setHeaders(httpRequest);
                response = client.execute(httpRequest);
            }
            // 上传数据
            else if (postData.size() > 0) {
                httpRequest = new HttpPost(strURL);
                // 参数编码后转换为字节数组
                String postParam = encodeParameters(postData);
                if (DEBUG) {
                    Log.v("http", "请求数据--->" + postParam);
                }

                // The body is the encodeParameters output as UTF-8 bytes, so non-ASCII characters
                // are already percent-escaped.
                byte[] data = postParam.getBytes("UTF-8");
                ByteArrayEntity formEntity = new ByteArrayEntity(data);
                ((HttpPost) httpRequest).setEntity(formEntity);
                // Set before setHeaders, so a caller-supplied Content-Type is added as a second
                // header rather than replacing this one.
                httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
                setHeaders(httpRequest);
                response = client.execute(httpRequest);
            } else {
                // With no files and no form fields the request is a GET to strURL as given.
                httpRequest = new HttpGet(strURL);
                setHeaders(httpRequest);
                response = client.execute(httpRequest);
            }
        } catch (Exception e) {
            // Every failure, such as a malformed URL or a network error, ends here, and the null
            // return is what startAsynchronous reports as ERRCODE_NETWORK.
            LogUtil.e(new Throwable().getStackTrace()[0].toString() + " Exception ", e);
        }
        return response;
    }

    /**
     * 同步请求 成功返回输入流 失败返回null
     * 
     * @return InputStream
     */
    public InputStream startSynchronous() {

        InputStream is = null;

        // The entity stream is returned only for status 200, and the caller owns it and must close
        // it; any other status or error gives null.
        HttpResponse response = requestHttp();
        // 返回结果无数据
        if (response == null) {
            return null;
        }

        try {

            // 该应是请求成功返回
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                is = new BufferedInputStream(response.getEntity().getContent());
            }
        } catch (Exception e) {
            LogUtil.e( new Throwable().getStackTrace()[0].toString() + " Exception ", e );
        }

        return is;
    }

    /**
     * 同步请求字符串
     * 
     * @return String
     */
    public String startSyncRequestString() {

        String result = null;
        InputStream is = startSynchronous();
        if (is == null) {
            return null;
        }

        // The body is copied in 4096-byte chunks and decoded with the platform default charset;
        // unlike read, this path does not unpack gzip content.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len;
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtil.e( new Throwable().getStackTrace()[0].toString() + " Exception ", e );
            // A read error returns null even if some bytes were already copied; the finally block
            // still closes the stream.
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                LogUtil.e( new Throwable().getStackTrace()[0].toString() + " Exception ", e );
            }
        }

        result = baos.toString();
        return result;
    }

    /**
     * 同步请求图片
     * 
     * @return Bitmap
     */
    public Bitmap startSyncRequestBitmap() {

        Bitmap bitmap = null;
        InputStream is = startSynchronous();
        if (is == null) {
            return null;
        }

        // decodeStream returns null when the bytes are not a decodable image. The stream is
        // closed after decoding.
        try {
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                LogUtil.e( new Throwable().getStackTrace()[0].toString() + " Exception ", e );
            }
        }
        return bitmap;
    }

    /**
     * 设置监听
     * 
     * @param threadID
     * @param callBack
     */
    public void setListener(int threadID, KwHttpRequestListener callBack) {
        // The id given here comes back as the loader argument of both callbacks.
        this.callBack = callBack;
        this.nThreadID = threadID;
    }

    /**
     * 设置是否直接在异步线程中回调
     * 
     * @param callBackAsyn
     */
    public void setCallBackAsyn(boolean callBackAsyn) {
        this.isAsynCallBack = callBackAsyn;
    }

    private KwHttpRequestListener callBack;

    /**
     * loader is the request's thread id. result is the full body, gunzipped when the server
     * declared gzip. error is ERRCODE_NETWORK, ERRCODE_READ, the HTTP status, or the server's
     * error_code.
     */
    public interface KwHttpRequestListener {
        public void loadFinished(int loader, byte[] result);

        public void loadFailed(int loader, int error);
    }

    /**
     * 执行HTTP加载成功回调
     * 
     * @param nThreadID
     * @param data
     */
    protected void loadFinished(final int nThreadID, final byte[] data) {
        if (callBack != null) {
            // Posting delivers the result on the Handler's thread; with isAsynCallBack set or no
            // Handler, the listener runs on the pool thread.
            if (mHandler != null && !isAsynCallBack) {
                mHandler.post(new Runnable() {
                    public void run() {
                        callBack.loadFinished(nThreadID, data);
                    }
                });
            } else {
                callBack.loadFinished(nThreadID, data);
            }

        }
    }

    /**
     * 执行HTTP加载失败回调
     * 
     * @param nThreadID
     * @param nErrorCode
     */
    protected void loadFailed(final int nThreadID, final int nErrorCode) {
        if (callBack != null) {
            // Failures are posted whenever a Handler exists, whatever isAsynCallBack says.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        callBack.loadFailed(nThreadID, nErrorCode);
                    }
                });
            } else {
                callBack.loadFailed(nThreadID, nErrorCode);
            }
        }
    }

    /**
     * 异步加载,线程池方式
     */
    public void startAsynchronous() {

        // Runs on the caller's thread before the hand-off, so the Handler binds to that thread and
        // not to a pool thread.
        checkHandler();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, and a null response here means requestHttp failed.
                HttpResponse httpResponse = requestHttp();

                if (httpResponse == null) {
                    loadFailed(nThreadID, ERRCODE_NETWORK);
                    return;
                }

                try {
                    int status_code = httpResponse.getStatusLine().getStatusCode();
                    switch (status_code) {
                    case HttpStatus.SC_OK: // 请求成功
                        byte[] bResult = read(httpResponse);

                        System.out.println("thread id=======>" + Thread.currentThread().getName());
                        loadFinished(nThreadID, bResult);
                        break;

                    default: // 请求出错
                        // For a non-200 status the body is read in the platform default charset
                        // and parsed as JSON. For example, a 400 whose body has both error and
                        // error_code 42 reports 42, while a 404 HTML page reports 404.
                        String json = new String(read(httpResponse));
                        try {

                            JSONObject jsonObj = new JSONObject(json);
                            // 无error字段时保留HTTP状态码
                            jsonObj.getString("error");
                            // getInt throws JSONException when error_code is missing or not
                            // numeric, which also leaves the HTTP status in place.
                            status_code = jsonObj.getInt("error_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loadFailed(nThreadID, status_code);
                        break;
                    }
                } catch (Exception e) {
                    // Any failure while reading the body, including a stream or gzip error wrapped
                    // by read, is reported as ERRCODE_READ.
                    loadFailed(nThreadID, ERRCODE_READ);
                    LogUtil.e( new Throwable().getStackTrace()[0].toString() + " Exception ", e );
                }
            }
        });
    }

    /**
     * 转换HttpResponse为字节数组,支持gzip解压
     * 
     * @param sHttpResponse
     * @return byte[]
     */
    private byte[] read(HttpResponse sHttpResponse) throws Exception {

        // Reads the whole entity into memory in 512-byte chunks, unpacking it first when the
        // response declares gzip.
        HttpEntity entity = sHttpResponse.getEntity();

        try {
            InputStream inputStream = entity.getContent();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            Header header = sHttpResponse.getFirstHeader("Content-Encoding");
            // Case-insensitive substring match, so values such as x-gzip or GZIP also trigger
            // decompression.
            if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1) {
                inputStream = new GZIPInputStream(inputStream);
            }

            // Read the server response and return
            // 循环读取直到结束
            int readBytes = 0;
            byte[] sBuffer = new byte[512];
            while ((readBytes = inputStream.read(sBuffer)) != -1) {
                content.write(sBuffer, 0, readBytes);
            }
            return content.toByteArray();

        } catch (IllegalStateException e) {
            // Both exception types are wrapped in a plain Exception so the caller's catch reports
            // ERRCODE_READ.
            throw new Exception(e);
        } catch (IOException e) {
            // 连接超时等
            throw new Exception(e);
        }
    }

    public static void shutdown() {

    }
}
