/*
 * Sends the activity-feed requests to the server and keeps the app-wide caches of nearby and
 * friend activities up to date. Each call builds a list of name/value parameters, sends it through
 * APIRequest with the current user's token, and parses the reply into a list or a single response.
 * The refresh methods fill App.cachedNearbyActivity and App.cachedFriendActivity, and neaby and
 * friend return copies of those caches when they exist. After a successful server call, geili and
 * comment change the matching cached entries directly, so screens built from the cache show the
 * new counts.
 */
package velvitix.onesixfun.service;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.APIRequest;
import velvitix.onesixfun.api.response.ActivityDetailResponse;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Loc;
import velvitix.onesixfun.orm.entity.FriendActivity;
import velvitix.onesixfun.orm.entity.GameActivity;
import velvitix.onesixfun.orm.entity.NearbyActivity;

public class ActivityService {
	/**
	 * Shared application object that supplies the logged-in user, its token and location settings,
	 * and the two activity caches this service reads and writes.
	 */
	private APP App;

	public ActivityService(APP app) {
		App = app;
	}

	/**
	 * 区位动态
	 * 
	 * @param lid
	 *            区位ID
	 */
	public ListResponse<GameActivity> location(int lid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("lid", String.valueOf(lid)));
		// The entries are parsed as NearbyActivity and returned without touching either cache.
		ListResponse<GameActivity> response = new APIRequest()
				.send(API.APICall.ACTIVITY_LOCATION, params, App.user.getToken())
				.getList(new TypeToken<List<NearbyActivity>>() {
				}.getType());
		return response;
	}

	/**
	 * 附近的人动态
	 * 
	 * @param more
	 *            更多
	 * @param activityid
	 *            动态ID
	 */
	public ListResponse<? extends GameActivity> refreshNearby(boolean more,
			int activityid) {
		ListResponse<NearbyActivity> response = new ListResponse<NearbyActivity>();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// If the user has set a city manually, the stored manual coordinates are sent; otherwise
		// the current position from Loc is sent.
		if (App.user.getSetCity()) {
			params.add(new BasicNameValuePair("lat", String.valueOf(App.user
					.getManualLat())));
			params.add(new BasicNameValuePair("lng", String.valueOf(App.user
					.getManualLng())));
		}
		else {
			params.add(new BasicNameValuePair("lat", String.valueOf(Loc
					.getLat())));
			params.add(new BasicNameValuePair("lng", String.valueOf(Loc
					.getLng())));
		}
		params.add(new BasicNameValuePair("activityid", String
				.valueOf(activityid)));
		params.add(new BasicNameValuePair("more", String.valueOf(more)));
		response = new APIRequest()
				.send(API.APICall.ACTIVITY_NEARBY, params, App.user.getToken())
				.getList(new TypeToken<List<NearbyActivity>>() {
				}.getType());
		// The cache is created only when a successful reply has at least one entry. After an empty
		// first load it stays null, so the next neaby call asks the server again.
		if (response.Success) {
			if (response.List.size() > 0) {
				if (App.cachedNearbyActivity == null)
					App.cachedNearbyActivity = new ArrayList<NearbyActivity>();
				// Only a request with more set adds to the cache, inserting the new entries at
				// index 0. With more false, the list is returned but the cache keeps its old
				// contents.
				if (more)
					App.cachedNearbyActivity
							.addAll(0, response.List);

			}
		}
		return response;
	}

	/**
	 * 好友动态
	 * 
	 * @param more
	 *            更多
	 * @param activityid
	 *            动态ID
	 */
	public ListResponse<? extends GameActivity> refreshFriend(boolean more,
			int activityid) {
		ListResponse<FriendActivity> response = new ListResponse<FriendActivity>();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("more", String.valueOf(more)));
		params.add(new BasicNameValuePair("activityid", String
				.valueOf(activityid)));
		response = new APIRequest()
				.send(API.APICall.ACTIVITY_FRIEND, params, App.user.getToken())
				.getList(new TypeToken<List<FriendActivity>>() {
				}.getType());
		// Unlike refreshNearby, any successful reply creates the friend cache, even an empty one,
		// so a later friend call returns that empty copy instead of asking the server again.
		if (response.Success) {
			if (App.cachedFriendActivity == null)
				App.cachedFriendActivity = new ArrayList<FriendActivity>();
			// As with the nearby feed, only a request with more set adds entries, at the front.
			if (more)
				App.cachedFriendActivity
						.addAll(0, response.List);
		}
		return response;
	}

	/**
	 * With no cache, this fetches from activity 0 with more set, which also fills the cache.
	 * Otherwise it wraps a new copy of the cache list in a SUCCESS response, so callers can add or
	 * remove entries without changing the cache list itself.
	 */
	public ListResponse<? extends GameActivity> neaby() {
		ListResponse<? extends GameActivity> response;
		if (App.cachedNearbyActivity == null) {
			response = refreshNearby(true, 0);
		}
		else {
			ListResponse<NearbyActivity> cachedResponse = new ListResponse<NearbyActivity>();
			cachedResponse.setResult(API.APIResult.SUCCESS);
			cachedResponse.List = new ArrayList<NearbyActivity>();
			cachedResponse.List.addAll(App.cachedNearbyActivity);
			response = cachedResponse;
		}
		return response;
	}

	/**
	 * Same logic as neaby, applied to the friend cache through refreshFriend.
	 */
	public ListResponse<? extends GameActivity> friend() {
		ListResponse<? extends GameActivity> response;
		if (App.cachedFriendActivity == null) {
			response = refreshFriend(true, 0);
		}
		else {
			ListResponse<FriendActivity> cachedResponse = new ListResponse<FriendActivity>();
			cachedResponse.setResult(API.APIResult.SUCCESS);
			cachedResponse.List = new ArrayList<FriendActivity>();
			cachedResponse.List.addAll(App.cachedFriendActivity);
			response = cachedResponse;
		}
		return response;
	}

	/**
	 * 动态详情
	 * 
	 * @param activityid
	 *            动态ID
	 * @param CommentId
	 *            评论ID
	 */
	public ActivityDetailResponse detail(int activityid, int CommentId) {
		ActivityDetailResponse response = new ActivityDetailResponse();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("activityid", String
				.valueOf(activityid)));
		params.add(new BasicNameValuePair("CommentId", String
				.valueOf(CommentId)));
		// Returns the server reply parsed as one ActivityDetailResponse; nothing is cached.
		response = new APIRequest().send(API.APICall.ACTIVITY_DETAIL, params,
				App.user.getToken()).getJsonObject(ActivityDetailResponse.class);
		return response;
	}

	/**
	 * 喊一嗓子
	 * 
	 * @param msg
	 *            内容
	 */
	public BaseResponse shout(String msg) {
		BaseResponse response = new BaseResponse();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Uses the same manual-or-current coordinate choice as refreshNearby, so the shout is
		// posted from the place the nearby feed reads from.
		if (App.user.getSetCity()) {
			params.add(new BasicNameValuePair("lat", String.valueOf(App.user
					.getManualLat())));
			params.add(new BasicNameValuePair("lng", String.valueOf(App.user
					.getManualLng())));
		}
		else {
			params.add(new BasicNameValuePair("lat", String.valueOf(Loc
					.getLat())));
			params.add(new BasicNameValuePair("lng", String.valueOf(Loc
					.getLng())));
		}
		params.add(new BasicNameValuePair("msg", msg));
		response = new APIRequest().send(API.APICall.ACTIVITY_SHOUT, params,
				App.user.getToken()).getJsonObject(BaseResponse.class);
		return response;
	}

	/**
	 * 给了个赞
	 * 
	 * @param activityid
	 *            动态ID
	 */
	public BaseResponse geili(int activityid) {
		BaseResponse response = new BaseResponse();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("activityid", String
				.valueOf(activityid)));
		response = new APIRequest().send(API.APICall.ACTIVITY_GEILI, params,
				App.user.getToken()).getJsonObject(BaseResponse.class);
		// Only a successful reply changes the caches; the same activity can appear in both lists,
		// so each list is checked.
		if (response.Success) {
			if (App.cachedFriendActivity != null) {
				// This probe, with only ActivityId set, finds the cached entry because
				// GameActivity.equals compares nothing else.
				FriendActivity fData = new FriendActivity();
				fData.ActivityId = activityid;
				int index = App.cachedFriendActivity.indexOf(fData);
				if (index >= 0) {
					fData = App.cachedFriendActivity.get(index);
					// The flag toggles. An entry with iGeili null or false and Geili 7 becomes
					// true and 8, and a true entry goes back to false with one less; a null flag
					// counts as not yet given.
					if (fData.iGeili != null && fData.iGeili) {
						fData.iGeili = false;
						fData.Geili--;
					}
					else {
						fData.iGeili = true;
						fData.Geili++;
					}
					App.cachedFriendActivity.set(index, fData);
				}
			}
			if (App.cachedNearbyActivity != null) {
				NearbyActivity nData = new NearbyActivity();
				nData.ActivityId = activityid;
				int index = App.cachedNearbyActivity.indexOf(nData);
				if (index >= 0) {
					nData = App.cachedNearbyActivity.get(index);
					// The same toggle is applied to the nearby copy, based on that entry's own
					// flag.
					if (nData.iGeili != null && nData.iGeili) {
						nData.iGeili = false;
						nData.Geili--;
					}
					else {
						nData.iGeili = true;
						nData.Geili++;
					}
					App.cachedNearbyActivity.set(index, nData);
				}
			}
		}
		return response;
	}

	/**
	 * 评论
	 * 
	 * @param activityid
	 *            动态ID
	 * @param Comment
	 *            评论内容
	 */
	public BaseResponse comment(int activityid, String Comment) {
		BaseResponse response = new BaseResponse();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("activityid", String
				.valueOf(activityid)));
		params.add(new BasicNameValuePair("comment", Comment));
		response = new APIRequest().send(API.APICall.ACTIVITY_COMMENT, params,
				App.user.getToken()).getJsonObject(BaseResponse.class);
		// On success, the cached comment count rises by one in each list that holds this activity,
		// using the same ActivityId probe as geili.
		if (response.Success) {
			if (App.cachedFriendActivity != null) {
				FriendActivity fData = new FriendActivity();
				fData.ActivityId = activityid;
				int index = App.cachedFriendActivity.indexOf(fData);
				if (index >= 0) {
					fData = App.cachedFriendActivity.get(index);
					fData.Comment++;
					App.cachedFriendActivity.set(index, fData);
				}
			}
			if (App.cachedNearbyActivity != null) {
				NearbyActivity nData = new NearbyActivity();
				nData.ActivityId = activityid;
				int index = App.cachedNearbyActivity.indexOf(nData);
				if (index >= 0) {
					nData = App.cachedNearbyActivity.get(index);
					nData.Comment++;
					App.cachedNearbyActivity.set(index, nData);
				}
			}
		}
		return response;
	}

	/**
	 * 回复
	 * 
	 * @param activityid
	 *            动态ID
	 * @param userid
	 *            回复的人
	 * @param reply
	 *            回复内容
	 * @param notifyto
	 *            通知对方
	 */
	public BaseResponse reply(int activityid, int userid, String reply,
			boolean notifyto) {
		BaseResponse response = new BaseResponse();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("activityid", String
				.valueOf(activityid)));
		params.add(new BasicNameValuePair("userid", String.valueOf(userid)));
		params.add(new BasicNameValuePair("reply", reply));
		// The flag is sent under the name notifto as the text true or false; the reply is returned
		// without updating any cached count.
		params.add(new BasicNameValuePair("notifto", String.valueOf(notifyto)));
		response = new APIRequest().send(API.APICall.ACTIVITY_REPLY, params,
				App.user.getToken()).getJsonObject(BaseResponse.class);
		return response;
	}

}
