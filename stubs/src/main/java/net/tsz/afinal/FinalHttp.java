/*
 * Small working replacement for afinal's FinalHttp (net.tsz.afinal, an outside library that no registry
 * serves): downloads a url to a file with Apache HttpClient 4.5 on a background thread and reports to
 * the AjaxCallBack on the main thread. Only the members the app calls.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Downloads url to the file at target (its folder is made when missing); callBack gets the file,
	 * or the failure (an HTTP status other than 2xx, or an I/O error).
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final File file = new File(target);
				try {
					fetch(url, file);
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		});
	}

	private static void fetch(String url, File file) throws IOException {
		CloseableHttpClient client = new DefaultHttpClient(); // as the app's MyHttpClient: the 4.5 builder's TLS setup clashes with the platform's org.apache.http under Robolectric
		try {
			CloseableHttpResponse response = client.execute(new HttpGet(url));
			try {
				int status = response.getStatusLine().getStatusCode();
				if (status / 100 != 2) {
					throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
				}
				File dir = file.getAbsoluteFile().getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				HttpEntity entity = response.getEntity();
				OutputStream out = new FileOutputStream(file);
				try {
					if (entity != null) {
						entity.writeTo(out);
					}
				} finally {
					out.close();
				}
			} finally {
				response.close();
			}
		} finally {
			client.close();
		}
	}
}
