/*
 * Reply describing one trade: seller and buyer summaries, quantity, status, end time, the traded
 * item, its price and the comments posted on it.
 */
package velvitix.onesixfun.api.response;

import java.util.List;

import velvitix.onesixfun.orm.entity.Item;

public class TradeDetailResponse extends BaseResponse{
	public Seller Seller;
	public Buyer Buyer;
	public int Qty;
	public int Status;
	public String EndTime;
	public Item Item;
    public int Price;
    public List<Comment> Comments;
    public int  Comment;

    public static class Comment{
        public int CommentId;
        public int UserId;
        public String UserName;
        public int Photo;
        public String Comment;
        public String CreateTime;


    }

	/**
	 * Seller and Buyer are separate classes with identical fields, so a field added to one is not
	 * present on the other.
	 */
	public static class Seller{
		public int Uid;
		public String Name;
		public int LevelId;
		public int Photo;
	}
	
	public static class Buyer{
		public int Uid;
		public String Name;
		public int LevelId;
		public int Photo;
	}
}
