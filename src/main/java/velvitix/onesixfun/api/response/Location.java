/*
 * One location record. As a Serializable subclass of the non-Serializable BaseResponse, its status
 * fields are not serialized with it.
 */
package velvitix.onesixfun.api.response;

import java.io.Serializable;

public class Location extends BaseResponse implements Serializable {
	public int 			Cid;    //category
	public String 		Name;
	public String 		Address;
	public double 		Lat;
	public double 		Lng;
	public int 			RequiredCheckin;
	public int 			TotalCheckin;
	public int 			Status;
	public float		Distance;
	public int 			Lid;
}
