/*
 * Auction data. BaseResponse is not Serializable, so its Code, Success and ErrMsg are not
 * serialized.
 */
package velvitix.onesixfun.api.response;

import java.io.Serializable;

import velvitix.onesixfun.orm.entity.Item;

public class AuctionResponse extends BaseResponse implements Serializable{
	public int	Tid;
	public Item Item;
	public String EndTime;
	public String Name;
	public int Price;
	public int Qty;
    public int Comment;
}
