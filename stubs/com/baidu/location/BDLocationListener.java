/*
 * Stand-in for the location SDK: the listener that LocationClient tells of each fix.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
