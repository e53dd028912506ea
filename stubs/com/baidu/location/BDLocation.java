// Stand-in for the Baidu location SDK's fix: Double.MIN_VALUE (4.9E-324) for both coordinates
// means no fix.
package com.baidu.location;

public class BDLocation {
	private final double longitude;
	private final double latitude;

	BDLocation(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
