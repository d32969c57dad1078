/*
 * Downloads one file on a background thread by HTTP GET and writes it to params.savePath.
 * doInBackground stores the params in mParams, streams the body in buffer-sized chunks and
 * publishes whole percents. onProgressUpdate and onPostExecute then pass mParams to the listener
 * on the UI thread. A returned File means success and leads to onFinish; null leads to onFailed. A
 * file left half written by an exception is deleted.
 */
package com.privano.http;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 后台下载文件 (HTTP GET 到 savePath), 进度与结果交给 KWAppDownloadListener
 */
public class KWDownLoadFileTask extends AsyncTask<KWDownloadFileParams, Integer, File> {

    private Context mContext;
    private KWAppDownloadListener mListener;
    private KWDownloadFileParams mParams;

    public KWDownLoadFileTask(Context context, KWAppDownloadListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected File doInBackground(KWDownloadFileParams... params) {
        // Only the first params object is used; calling execute with none throws here.
        mParams = params[0];
        // Publishing 0 before connecting makes the notification appear while the request is still
        // pending.
        publishProgress(0);
        File file = new File(mParams.savePath);
        File dir = file.getParentFile();
        // Creates any missing parent folders so the FileOutputStream below can open the path.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpClient client = MyHttpClient.getNewInstance(mContext);
            HttpResponse response = client.execute(new HttpGet(mParams.url));
            // A non-200 answer returns before the file is opened, so nothing is written and
            // onFailed follows.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            HttpEntity entity = response.getEntity();
            // The length is -1 when the server sends none; progress then stays at 0 until the end.
            long total = entity.getContentLength();
            in = entity.getContent();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[KWHttpRequest.BUFFER_SIZE];
            long done = 0;
            int last = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // Example: total 2,000,000 and done 1,000,000 give 50; done*100 is computed in
                    // long, so large files do not overflow.
                    int percent = (int) (done * 100 / total);
                    // Only an increase is published, so at most 100 updates follow the initial 0,
                    // however small the chunks are.
                    if (percent > last) {
                        last = percent;
                        publishProgress(percent);
                    }
                }
            }
            out.flush();
            // The finally block closes both streams before the file reaches onPostExecute.
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
        // 失败时删除不完整的文件
        file.delete();
        // Reached only after an exception, once the partial file has been removed.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // With no listener the task still downloads, but reports nothing.
        if (mListener != null) {
            mListener.onProgress(mParams, values[0]);
        }
    }

    @Override
    protected void onPostExecute(File result) {
        if (mListener == null) {
            return;
        }
        // A null result covers both a non-200 status and an exception.
        if (result != null) {
            mListener.onFinish(mParams, result);
        } else {
            mListener.onFailed(mParams);
        }
    }
}
