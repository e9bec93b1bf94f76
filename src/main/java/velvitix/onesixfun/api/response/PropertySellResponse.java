/*
 * Sell result: Asset, GStatus, TCash and one nested PropertyAction.
 */
package velvitix.onesixfun.api.response;

public class PropertySellResponse extends BaseResponse {
    public long         Asset;
    public int  		GStatus;
    public PropertyAction Actions;
    public long         TCash;
}
