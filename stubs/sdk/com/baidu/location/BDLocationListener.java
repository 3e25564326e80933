// Stand-in for the Baidu location SDK interface com.baidu.location.BDLocationListener (no registry serves
// the SDK).
package com.baidu.location;

/**
 * Receives the fixes of a started LocationClient, on the main thread.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
