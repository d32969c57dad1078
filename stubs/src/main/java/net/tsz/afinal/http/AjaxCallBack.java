/*
 * Small working replacement for afinal's AjaxCallBack (net.tsz.afinal.http, an outside library that no
 * registry serves): what FinalHttp reports to, on the main thread. Only the members the app overrides.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** The request finished; t is its result (for a download, the file written). */
	public void onSuccess(T t) {
	}

	/** The request failed with t; strMsg says why. */
	public void onFailure(Throwable t, String strMsg) {
	}
}
