/*
 * One ladder row; it is not a BaseResponse, so it carries no status fields.
 */
package velvitix.onesixfun.api.response;

public class Rank {
	public int    UserId;
	public int    Photo;
	public String UserName;
	public long   Data;
	public int    UserLevel;
	public int    Trend;
	public boolean IsFriend;
}
