package com.baidu.location;

/**
 * Stand-in for Baidu's location callback, called on the main thread with each fix.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
