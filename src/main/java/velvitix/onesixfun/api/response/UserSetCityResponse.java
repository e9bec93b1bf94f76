/*
 * Reply to setting the user's city: its name and latitude/longitude.
 */
package velvitix.onesixfun.api.response;

public class UserSetCityResponse extends BaseResponse {
	public String Name;
	public double Lat;
	public double Lng;
}
