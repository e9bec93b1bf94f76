/*
 * Stamina and Recharge values returned for an item recharge.
 */
package velvitix.onesixfun.api.response;

public class ItemRechargeResponse extends BaseResponse{
    public int Stamina;
    public int Recharge;
}
