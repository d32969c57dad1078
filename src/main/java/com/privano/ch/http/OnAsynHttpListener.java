package com.privano.ch.http;

/**
 * 带中间层请求接口的回调
 */
public interface OnAsynHttpListener {
	/**
	 * 执行中间层任何前的结果
	 * @param threadId
	 * @param data
	 */
	public void onSussece(int threadId, byte[] data, boolean isLoadCache);
	public void onFialed(int ThreadId,int errCode);
}
