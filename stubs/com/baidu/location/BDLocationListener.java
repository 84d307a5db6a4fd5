/*
 * Stand-in for the map vendor's location SDK (BDLocationListener), which can't be had here.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
