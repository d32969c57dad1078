package com.privano.ch.http;

public interface OnHttpListener {
	/**
	 * 控制异常
	 * @param threadId
	 * @param data
	 */
	public void onSussece(int threadId, byte[] data, boolean isLoadCache) throws Exception;
	public void onFialed(int ThreadId,int errCode);
}
