/*
 * One notification with an embedded Location, which is also Serializable.
 */
package velvitix.onesixfun.api.response;

import java.io.Serializable;

public class NotificationResponse extends BaseResponse implements Serializable{
	public int 			 Nid;
	public int 			 Type;
	public int 			 ToId;
	public String 		 CreateTime;
	public String 		 Detail;
    public Location        Location;
}
