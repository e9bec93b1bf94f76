/*
 * Plain data holder for one friend-search entry.
 */
package velvitix.onesixfun.api.request;

public class FriendSearchRequest {
	public String 	Name;
	public int 		Uid;
	public int 		Photo;
	public int 		Level;
}
