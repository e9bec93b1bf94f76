/*
 * Details of one location, with a list of its property holders.
 */
package velvitix.onesixfun.api.response;

import java.util.List;

public class LocationDetailsResponse extends BaseResponse  {
    public double PopRate;
    public int Trend;
    public int Cid;
    public String Address;
    public double Lat;
    public double Lng;
    /**
     * TotalCheckin is a boxed Long, so it is null when the JSON omits it, unlike CValue, which
     * defaults to 0.
     */
    public Long TotalCheckin;
    public long CValue;
    public List<LocationProperty> Properties;

    public static class LocationProperty{
        public int PropertyLevel;
        public String UserName;
        public long BuyPrice;
        public double Growth;
        public long PropertyValue;
        public String PDate;
        public int UserId;
        public int Photo;
        public boolean IsFriend;
    }
}
