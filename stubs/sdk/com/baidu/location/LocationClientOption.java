// Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption (no registry serves the
// SDK); only the members the app and the stand-in use.
package com.baidu.location;

/**
 * Settings of a LocationClient.
 */
public class LocationClientOption {
	private String coorType = "gcj02";
	private int scanSpan = 0;
	private boolean openGps = false;

	/**
	 * Coordinate system asked for ("gcj02", "bd09", "bd09ll"). The stand-in keeps it but reports the
	 * coordinates Android's LocationManager holds, unconverted.
	 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCoorType() {
		return coorType;
	}

	/** Milliseconds between fixes; below 1000 the client reports once per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	/** Whether the GPS provider may be used besides the network provider. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}
}
