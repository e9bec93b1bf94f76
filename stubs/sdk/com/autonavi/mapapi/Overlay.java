/*
 * Stand-in for the map SDK (com.autonavi.mapapi), which no registry serves: a renderer is not
 * rebuilt here. It keeps the values that the app sets and reads back, and draws no map.
 */
package com.autonavi.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
