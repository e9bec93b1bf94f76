/*
 * Counts of pending friend requests and email invites.
 */
package velvitix.onesixfun.api.response;

public class FriendInviteResponse extends BaseResponse{
    public int FriendRequest;
    public int EmailInvite;
}
