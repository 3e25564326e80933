// Stand-in for the Baidu location SDK class com.baidu.location.BDLocation (no registry serves the SDK); only
// the members the app calls. LocationClient fills it from an android.location.Location.
package com.baidu.location;

/**
 * One location fix.
 */
public class BDLocation {
	private double latitude;
	private double longitude;
	private float direction = -1;
	private float radius;
	private String addrStr;

	BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Bearing in degrees, or -1 when unknown. */
	public float getDirection() {
		return direction;
	}

	/** Accuracy radius in metres (0 when unknown). */
	public float getRadius() {
		return radius;
	}

	/** Address of the fix, or null when unknown. */
	public String getAddrStr() {
		return addrStr;
	}

	void set(double latitude, double longitude, float direction, float radius, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.direction = direction;
		this.radius = radius;
		this.addrStr = addrStr;
	}
}
