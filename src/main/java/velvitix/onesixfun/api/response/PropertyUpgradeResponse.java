/*
 * Upgrade result with cash, asset and rent figures, one nested PropertyAction, and ItemForUpgrade
 * as a string.
 */
package velvitix.onesixfun.api.response;

public class PropertyUpgradeResponse extends BaseResponse{
    public PropertyAction Actions;
    public int        GStatus;
    public long         Asset;
    public long         Growth;
    public long         MRent;
    public int     CLevel;
    public long         CTU;
    public long         TCash;
    public int      RentTick;
    public String ItemForUpgrade;
}
