/*
 * Plain fields for a location check-in, with position as lat/lng doubles.
 */
package velvitix.onesixfun.api.request;

public class LocationCheckinRequest {
	public int 		lid;
	public String 	sync;
	public double 	lat;
	public double  	lng;
	public String 	msg;
	public String 	items;
}
