/*
 * Fields returned for an item cash-out, which Gson fills from the JSON body by matching names.
 */
package velvitix.onesixfun.api.response;

public class ItemCashoutResponse extends BaseResponse{
    public boolean  Ding;
    public int      DingAnimate;
    public String   DingText;
    public int      MProperty;
    public int      MPLevel;
    public int      PTL;
    public long     TCash;
    public int      TPoints;
}
