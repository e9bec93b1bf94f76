/*
 * Collect result: TCash, one nested PropertyAction and GStatus.
 */
package velvitix.onesixfun.api.response;

public class PropertyCollectResponse extends BaseResponse{
    public long TCash;
    public PropertyAction Actions;
    public int GStatus;
}
