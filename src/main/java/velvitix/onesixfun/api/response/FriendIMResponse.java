/*
 * Two contact lists in one response: pending friend requests and email invites.
 */
package velvitix.onesixfun.api.response;

import java.util.List;

public class FriendIMResponse extends BaseResponse{
    public List<ListResponse.UserContact> FriendRequest;
    public List<ListResponse.UserContact> EmailInvite;
}
