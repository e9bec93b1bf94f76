/*
 * Stand-in for the map SDK (com.autonavi.mapapi), which no registry serves: a renderer is not
 * rebuilt here. It keeps the values that the app sets and reads back, and draws no map.
 */
package com.autonavi.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
