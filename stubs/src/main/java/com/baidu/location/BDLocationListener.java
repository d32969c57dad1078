/*
 * Stand-in for Baidu's location callback, called on the main thread with each fix.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
