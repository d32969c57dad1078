package com.privano.ch.pedometer;

/**
 * onStep gets an increment, which may exceed 1 when a sampled batch is credited.
 */
public interface StepListener
{
	/**
	 * 开始移动监听（开始走步监听）
	 */
	public void onMove();
	/**
	 * 停止移动监听（停止走步）
	 */
	public void onNoMove();
	/**
	 * 走步步数监听
	 * @param step
	 */
	public void onStep(int step);
}
