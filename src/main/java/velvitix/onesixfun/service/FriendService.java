/*
 * Wraps the server's friend calls for the logged-in user. Each method builds form parameters,
 * sends them through APIRequest with the token of App.user, and parses the reply with
 * getJsonObject, or with getList and a Gson TypeToken. App.cachedFriend is the one piece of shared
 * state: all() can return it instead of calling the server, confirm() prepends to it and remove()
 * deletes from it, and a null cache is never created here. App.user must be set before any method
 * runs, because every request reads its token.
 */
package velvitix.onesixfun.service;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.APIRequest;
import velvitix.onesixfun.api.request.FriendSearchRequest;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.FriendDetailResponse;
import velvitix.onesixfun.api.response.FriendIMResponse;
import velvitix.onesixfun.api.response.FriendInviteResponse;
import velvitix.onesixfun.api.response.FriendPropertyResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.orm.entity.GameActivity;

public class FriendService
{
	/**
	 * Holds the logged-in user whose token each request sends, and the optional cached friend list
	 * that some methods read or update.
	 */
	private APP App;

	public FriendService(APP app)
	{
		App = app;
	}

	/**
	 * 所有好友
	 */
	public ListResponse<Friend> all()
	{
		// -1 stands for "no uid", so a present cache can be used.
		return all(-1);
	}
	
	/**
	 * A uid above -1 always goes to the server and sends it as "uid", even when the cache exists;
	 * for example all(5) sends uid=5, while all(-1) with a null cache calls FRIEND_ALL with no
	 * parameters.
	 */
	public ListResponse<Friend> all(int uid)
	{
		ListResponse<Friend> response = new ListResponse<Friend>();
		
		// When the cache is present and no uid is given, the cache is returned as is. A list
		// fetched here is not written back into the cache.
		if(App.cachedFriend == null || uid > -1)
		{
			if(uid > -1)
			{
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("uid", String.valueOf(uid)));
				// The anonymous TypeToken subclass keeps the generic List<Friend> type at runtime,
				// so Gson can build typed elements despite erasure.
				response = new APIRequest().send(API.APICall.FRIEND_ALL, params, App.user.getToken()).getList(new TypeToken<List<Friend>>(){}.getType());
			}
			else
			{
				response = new APIRequest().send(API.APICall.FRIEND_ALL, App.user.getToken()).getList(new TypeToken<List<Friend>>(){}.getType());
			}
			
		}
		else
		{
			// The cached path reports SUCCESS without a network call, and response.List refers to
			// the same list object as App.cachedFriend, so a caller that changes it changes the
			// cache.
			response.setResult(API.APIResult.SUCCESS);
			response.List = App.cachedFriend;
		}
		
		return response;
	}

	/**
	 * 查询好友的用地信息
	 * @param uid
	 */
	public FriendPropertyResponse property(int uid)
	{
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("UserId", String.valueOf(uid)));
		
		return new APIRequest().send(API.APICall.FRIEND_PROPERTY, params, App.user.getToken()).getJsonObject(FriendPropertyResponse.class);
	}
	
	/**
	 * 加好友
	 * @param fid
	 */
	public BaseResponse add(int fid)
	{
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("fid", String.valueOf(fid)));
		
		return new APIRequest().send(API.APICall.FRIEND_ADD, params, App.user.getToken()).getJsonObject(BaseResponse.class);
	}
	/**
	 *接受好友邀请
	 * @param fid
	 */
	public BaseResponse confirm(int fid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("fid", String.valueOf(fid)));
		// The reply is parsed as a Friend rather than a BaseResponse, so one reply gives both the
		// status and the confirmed friend's data.
		Friend friend = new APIRequest().send(API.APICall.FRIEND_CONFIRM, params, App.user.getToken()).getJsonObject(
				Friend.class);
		// The cache changes only when it already exists and the server reports success; index 0
		// puts the new friend first.
		if(friend.Success && App.cachedFriend!=null)
			App.cachedFriend.add(0,friend);
		// The caller gets a new BaseResponse whose result is mapped from friend.Code, not the
		// Friend object.
		BaseResponse r = new BaseResponse();
		r.setResult(API.APIResult.get(friend.Code));
		return r;
	}

	/**
	 *拒绝好友邀请
	 * @param fid
	 */
	public BaseResponse reject(int fid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("fid", String.valueOf(fid)));

		return new APIRequest().send(API.APICall.FRIEND_REJECT, params, App.user.getToken()).getJsonObject(
				BaseResponse.class);
	}

	/**
	 *删除好友
	 * @param fidFriend
	 */
	public BaseResponse remove(Friend fidFriend) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("fid", String.valueOf(fidFriend.Fid)));

		BaseResponse r = new APIRequest().send(API.APICall.FRIEND_REMOVE, params, App.user.getToken()).getJsonObject(
				BaseResponse.class);
		
		// List.remove(Object) matches by Friend.equals; passing the instance taken from the cached
		// list is enough for a match.
		if(r.Success && App.cachedFriend != null)
		{
			App.cachedFriend.remove(fidFriend);
		}
		
		return r;
	}

	/**
	 * 按名字或邮箱搜索用户
	 * 
	 * @param name
	 * @param email
	 */
	public ListResponse<FriendSearchRequest> search(String name, String email) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A null name or email is left out; with both null the search is sent with no criteria.
		if (name != null)
			params.add(new BasicNameValuePair("name", name));
		if (email != null)
			params.add(new BasicNameValuePair("email", email));

		return new APIRequest().send(API.APICall.FRIEND_SEARCH, params, App.user.getToken()).getList(
				new TypeToken<List<FriendSearchRequest>>() {
				}.getType());
	}

	public ListResponse<Friend> requests() {
		// Fetches the FRIEND_REQUESTS list with only the token as input; it neither reads nor
		// touches the cache.
		return new APIRequest().send(API.APICall.FRIEND_REQUESTS, App.user.getToken()).getList(
				new TypeToken<List<Friend>>() {
				}.getType());
	}

	public FriendDetailResponse friendDetail(int fid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("fid", String.valueOf(fid)));
		return new APIRequest().send(API.APICall.FRIEND_DETAIL, params, App.user.getToken()).getJsonObject(
				FriendDetailResponse.class);
	}

	public BaseResponse tweetAt(String sn, String sp, int uid, String msg) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// sn and sp go out as "sname" and "spswd", next to the target uid and the message text.
		params.add(new BasicNameValuePair("sname", sn));
		params.add(new BasicNameValuePair("spswd", sp));
		params.add(new BasicNameValuePair("touid", String.valueOf(uid)));
		params.add(new BasicNameValuePair("msg", msg));

		return new APIRequest().send(API.APICall.FRIEND_TWEETAT, params, App.user
				.getToken()).getJsonObject(BaseResponse.class);
	}

	// 邀请好友
	public FriendInviteResponse invite(String email) {
		// A null pswd selects the branch that sends only the email, so the -1 type is never sent.
		return invite(email, null, -1);
	}

	public FriendInviteResponse invite(String email, String pswd, int type) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("email", email));

		FriendInviteResponse r = null;
		if (pswd != null) {
			// With a password, "pswd" and "type" are added; both branches call the same
			// FRIEND_INVITE endpoint.
			params.add(new BasicNameValuePair("pswd", pswd));
			params.add(new BasicNameValuePair("type", String.valueOf(type)));
			r = new APIRequest().send(API.APICall.FRIEND_INVITE, params, App.user.getToken())
					.getJsonObject(FriendInviteResponse.class);
		} else {
			r = new APIRequest().send(API.APICall.FRIEND_INVITE, params, App.user.getToken()).getJsonObject(
					FriendInviteResponse.class);
		}
		return r;
	}
	
	//邀请Im朋友
	public FriendIMResponse inviteIM(String email, String pswd, int type) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("pswd", pswd));
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		FriendIMResponse r = new APIRequest().send(API.APICall.FRIEND_INVITEIM, 
				params, App.user.getToken()).getJsonObject(FriendIMResponse.class);
		return r;
	}

	//根据userid获取成就
	public ListResponse<Achievement> achievement(int fid)
	{
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The server key here is "userid", even though the argument is named fid.
		params.add(new BasicNameValuePair("userid", String.valueOf(fid)));
		return new APIRequest().send(API.APICall.FRIEND_ACHIEVEMENT, params, App.user.getToken()).getList(new TypeToken<List<Achievement>>(){}.getType());
	}

	public ListResponse<GameActivity> getActivities(int fid,int activityid, boolean b) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("fid",String.valueOf(fid)));
		params.add(new BasicNameValuePair("activityid",String.valueOf(activityid)));
		// The boolean goes out as the string "true" or "false".
		params.add(new BasicNameValuePair("more",String.valueOf(b)));
		return new APIRequest().send(API.APICall.FRIEND_ACTIVITY, params,App.user.getToken())
		.getList(new TypeToken<List<GameActivity>>(){}.getType());
	}

}
