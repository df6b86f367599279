// Stand-in for Baidu location: one location result; the stand-in client only makes results without a fix.
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final String time;

	BDLocation(String time) {
		this.time = time;
	}

	/* neither of the types above: no fix */
	public int getLocType() {
		return 0;
	}

	public String getTime() {
		return time;
	}

	public double getLatitude() {
		return 0;
	}

	public double getLongitude() {
		return 0;
	}

	public float getRadius() {
		return 0;
	}

	public String getAddrStr() {
		return null;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return null;
	}

	public String getDistrict() {
		return null;
	}
}
