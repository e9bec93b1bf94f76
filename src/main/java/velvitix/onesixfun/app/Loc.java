/*
 * Tracks the device position in static state shared by the whole app. init must run first: it
 * seeds the position from the last fix of the best enabled coarse, low-power provider, then
 * registers one Loc instance for updates from the best fine-accuracy provider. Each update
 * overwrites the stored location, getLat and getLng return 0 while none is known, and stopGps
 * unregisters the listener.
 */
package velvitix.onesixfun.app;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class Loc implements LocationListener{
	private static APP App;
	private static LocationListener locListener;
	private static Location location;
	public static void init(APP app){
		App = app;
		LocationManager locManager = (LocationManager)App.getSystemService(Context.LOCATION_SERVICE); 
		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_COARSE);
		crit.setAltitudeRequired(false);
		crit.setBearingRequired(false);
		crit.setCostAllowed(true);
		crit.setPowerRequirement(Criteria.POWER_LOW);
		String provider = locManager.getBestProvider(crit, true);
		// With no enabled provider matching, the location is cleared and no listener is
		// registered, so both getters return 0.
		if (provider != null) {
			// use coarse location to initialize, must set the location before creating listener
			location = locManager.getLastKnownLocation(provider);
			Criteria crit2 = new Criteria();
			crit2.setAccuracy(Criteria.ACCURACY_FINE);
			crit2.setAltitudeRequired(false);
			crit2.setBearingRequired(false);
			crit2.setCostAllowed(true);
			crit2.setPowerRequirement(Criteria.POWER_LOW);
			provider = locManager.getBestProvider(crit2, true);
			locListener = new Loc();
			// Minimum interval of 15000 ms (1000*15) and minimum distance of 200 m between
			// updates.
			locManager.requestLocationUpdates(provider, 1000*15, 200, locListener);
		}else{
			setLoc(null);
		}
	}
	public static void stopGps(Context c){
		Log.i("stop gps",String.valueOf(getLat())+getLng());
		LocationManager locManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE); 
		// The null check turns a repeated call, or one after init found no provider, into a no-op
		// apart from the log.
		if(locListener!=null){
			locManager.removeUpdates(locListener); 
		}
		locListener = null;
	}
	public static void setLoc(Location l){
		// The logged coordinates are the old ones, read before location is replaced.
		Log.i("setting location",String.valueOf(getLat())+getLng());
		location = l;
	}
	public static double getLat(){
		return location!=null?location.getLatitude():0;
	}
	public static double getLng(){
		return location!=null?location.getLongitude():0;
	}
	@Override
	public void onLocationChanged(Location loc) {
		setLoc(loc);
	}
	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("gps status changed", String.valueOf(status));
	}
}
