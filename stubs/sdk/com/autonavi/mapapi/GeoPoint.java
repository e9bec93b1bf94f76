/*
 * Stand-in for the map SDK (com.autonavi.mapapi), which no registry serves: a renderer is not
 * rebuilt here. It keeps the values that the app sets and reads back, and draws no map.
 */
package com.autonavi.mapapi;

public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
