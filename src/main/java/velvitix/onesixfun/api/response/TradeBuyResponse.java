/*
 * Reply to a trade purchase, carrying the resulting Item and TCash.
 */
package velvitix.onesixfun.api.response;

import velvitix.onesixfun.orm.entity.Item;

public class TradeBuyResponse extends BaseResponse{
	public Item Item;
	public int TCash;
}
