/*
 * Wraps the location-related server calls and keeps the shared APP state in step with their
 * results. Each method builds a list of name/value parameters, sends it through APIRequest with
 * the user's token and parses the JSON reply into a response object. nearby and search use the
 * user's manual city position when setCity is on and the device position from Loc otherwise, and
 * they keep successful results in caches on APP. checkIn and build do more on success: they
 * consume equipped or spent items through ItemService, and checkIn also updates the user's
 * stamina, cash, level and last location and stamps earned achievements in the local database.
 */
package velvitix.onesixfun.service;

import android.content.ContentValues;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import velvitix.onesixfun.api.API.APICall;
import velvitix.onesixfun.api.API.APIItemEquipTo;
import velvitix.onesixfun.api.API.APILocationStatus;
import velvitix.onesixfun.api.API.APIResult;
import velvitix.onesixfun.api.APIRequest;
import velvitix.onesixfun.api.request.Checkin;
import velvitix.onesixfun.api.request.LocationCheckinRequest;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.Location;
import velvitix.onesixfun.api.response.LocationBuildResponse;
import velvitix.onesixfun.api.response.LocationCheckinResponse;
import velvitix.onesixfun.api.response.LocationDetailsResponse;
import velvitix.onesixfun.api.response.LocationRanksResponse;
import velvitix.onesixfun.api.response.LocationVoteResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Loc;
import velvitix.onesixfun.orm.AndroidPersistanceManager;
import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.utils.Utility;

/**
 * LocationService provides a set of functions handling location
 * @see also {@link APICall}
 */
public class LocationService {
	/**
	 * Shared application state; this class reads the user, settings and cache fields from it and
	 * writes results back, so every service built on the same APP sees the same caches.
	 */
	private APP App;
	/**
	 * Minimum stamina a check-in needs; checkIn sends no request when the user has less than this.
	 */
	private final int CheckinStamina = 1;
	/**
	 * Sent as the "size" parameter of the nearby request.
	 */
	private final int NearbyCount = 60;
	
	public LocationService(APP app) {
		App = app;
	}
	
	/**
	 * nearby returns a list of {@link Location} near player
	 * @return {@link ListResponse<Location>}
	 */
	public ListResponse<Location> nearby() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		ListResponse<Location> response = new ListResponse<Location>();

		// cachedPos is the lat and lng strings joined, e.g. 31.2 and 121.5 give "31.2121.5"; the
		// cached list is reused only while the position in use builds the same key, so moving or
		// switching between manual and device position forces a new request.
		if (App.cachedNearby != null) {
			//check if cached is even ok
			if (App.cachedPos.equals(App.user.getSetCity() ? String.valueOf(App.user.getManualLat()) + String.valueOf(App.user.getManualLng())
				: String.valueOf(Loc.getLat()) + String.valueOf(Loc.getLng()))) {
				response.setResult(APIResult.SUCCESS);
				response.List = App.cachedNearby;
				return response;
			}
		}
		
		//check for manual position used first
		if (App.user.getSetCity()) {
			params.add(new BasicNameValuePair("lat", String.valueOf(App.user.getManualLat())));
			params.add(new BasicNameValuePair("lng", String.valueOf(App.user.getManualLng())));
		}
		else {
			params.add(new BasicNameValuePair("lat", String.valueOf(Loc.getLat())));
			params.add(new BasicNameValuePair("lng", String.valueOf(Loc.getLng())));
		}
		params.add(new BasicNameValuePair("size", String.valueOf(NearbyCount)));
		APIRequest rq = new APIRequest();
		response = rq.send(APICall.LOCATION_NEARBY, params, App.user.getToken()).getList(new TypeToken<List<Location>>(){}.getType());
		// The cache and its position key are replaced only on success, so a failed request leaves
		// the previous cache in place.
		if (response.Success) {
    		App.cachedNearby = response.List;
    		// The key is built exactly as in the check at the top so later calls can compare it.
    		if (App.user.getSetCity()) App.cachedPos = String.valueOf(App.user.getManualLat()) + String.valueOf(App.user.getManualLng());
    		else App.cachedPos = String.valueOf(Loc.getLat()) + String.valueOf(Loc.getLng());
    	}
		return response;
	}
	
	/**
	 * search returns a list of {@link Location} related to search string
	 * @return {@link ListResponse<Location>}
	 */
	public ListResponse<Location> search(String search) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		ListResponse<Location> list = new ListResponse<Location>();
		try {
			params.add(new BasicNameValuePair("search", search));
		} catch (Exception e) {
			Utility.HandleExp(e);
		}
		// Same choice of position as in nearby: the manual city coordinates win over the device
		// position.
		if(App.user.getSetCity()) {
			params.add(new BasicNameValuePair("lat", String.valueOf(App.user.getManualLat())));
			params.add(new BasicNameValuePair("lng", String.valueOf(App.user.getManualLng())));
		} else {
			params.add(new BasicNameValuePair("lat", String.valueOf(Loc.getLat())));
			params.add(new BasicNameValuePair("lng", String.valueOf(Loc.getLng())));
		}
		
		APIRequest rq = new APIRequest();
		list = rq.send(APICall.LOCATION_SEARCH, params, App.user.getToken()).getList(new TypeToken<List<Location>>(){}.getType());
		// On success the results are stored on APP together with the search string that produced
		// them; a failed search leaves the previous ones.
		if (list.Success) {
			App.cachedLocationSearch = list.List;
			App.cachedSearchString = search;
		}
		return list;
	}
	
	/**
	 * getVote returns the {@link LocationVoteResponse} of a location
	 * @return {@link LocationVoteResponse}
	 */
	public LocationVoteResponse getVote(int lid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		
		params.add(new BasicNameValuePair("lid", String.valueOf(lid)));
		
		APIRequest rq = new APIRequest();
		LocationVoteResponse resp = new LocationVoteResponse();
		resp = rq.send(APICall.LOCATION_GETVOTE, params, App.user.getToken()).getJsonObject(LocationVoteResponse.class);
		return resp;
	}
	
	/**
	 * vote votes for or against a location
	 * @return {@link LocationVoteResponse}
	 */
	public LocationVoteResponse vote(int lid, boolean support) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		LocationVoteResponse resp = new LocationVoteResponse();
		params.add(new BasicNameValuePair("lid", String.valueOf(lid)));
		// The vote is sent as "1" for support and "-1" against.
		if (support) {
			params.add(new BasicNameValuePair("value", String.valueOf("1")));
		} else {
			params.add(new BasicNameValuePair("value", String.valueOf("-1")));
		}
		
		APIRequest rq = new APIRequest();		
		resp = rq.send(APICall.LOCATION_VOTE, params, App.user.getToken()).getJsonObject(LocationVoteResponse.class);
		return resp;
	}
	
	/**
	 * checkIn returns a {@link LocationCheckinResponse} handling check in action
	 * @return {@link LocationCheckinResponse}
	 */
	public LocationCheckinResponse checkIn(Checkin checkin) {
		LocationCheckinRequest rqbody = new LocationCheckinRequest();
		// The sync string from settings is added only when the check-in asks for sync; otherwise
		// the field keeps its default.
		if (checkin.sync) {
			rqbody.sync = App.setting.getSyncString();
		}
		
		rqbody.msg = checkin.msg;
		rqbody.lid = checkin.lid;
		// The device position is always sent here, even when the user has set a manual city.
		rqbody.lat = Loc.getLat();
		rqbody.lng = Loc.getLng();
		
		//get ItemIids that should be used for the call
		String itemIids = "";
		// Collects the Iids of equipped items whose EqTo matches the check-in slot into a
		// ";"-terminated list, e.g. items 5 and 9 give "5;9;"; with none it stays empty, which
		// also makes IBonus false below.
		for(Item i : App.user.getEquip()) {
			if (i.EqTo == APIItemEquipTo.CHECKIN.eqTo) {
				itemIids += i.Iid + ";";
			}
		}
		rqbody.items = itemIids;
		
		LocationCheckinResponse resp = new LocationCheckinResponse();
		//check if user have enough stamina
		if (App.user.getStamina() >= CheckinStamina) {
			List<BasicNameValuePair> params = Utility.getParams(rqbody);
			APIRequest rq = new APIRequest();
			resp = rq.send(APICall.LOCATION_CHECKIN, params, App.user.getToken()).getJsonObject(LocationCheckinResponse.class);
			if (resp.Success) {
				// These display fields are filled from the Checkin the caller passed in rather
				// than from the server reply.
				resp.Lid = checkin.lid;
				resp.Cash = checkin.cash;
				resp.Point = checkin.point;
				resp.Lname = checkin.lname;
				resp.DBonus = checkin.dbonus;
				resp.SBonus = checkin.sync;
				resp.IBonus = (itemIids.length() > 0);
				
				//change on user
				//consume items
				ItemService ItemService = new ItemService(App);
				ItemService.consumeItems(APIItemEquipTo.CHECKIN);
				
				if (resp.Items != null) {
					ItemService.addItems(resp.Items);
					App.user.setItemBadge(App.user.getItemBadge() + resp.Items.size());
				}
				
				App.user.UseStamina(-1);
				App.user.setCPoint(resp.TPoints);
				// On level-up the old MP and MPL are read before the setters below overwrite them,
				// so the comparison picks the animation: more properties gives 1, else a higher
				// property level gives 2, else 3, each with its own fixed text. The level then
				// rises by one and the per-level values come from the server.
				if (resp.Ding) {
					int lastMpl = App.user.getMPL();
					int lastMp = App.user.getMP();
					if (resp.MProperty > lastMp) {
						resp.DingAnimate = 1;
						resp.DingText = "增加一处房产";
					} else if (resp.MPLevel > lastMpl) {
						resp.DingAnimate = 2;
						resp.DingText = "提升房产等级";
					} else {
						resp.DingAnimate = 3;
						resp.DingText = "奖励物品";
					}
					App.user.setLvl(App.user.getLvl() + 1);
					App.user.setPTL(resp.PTL);
					App.user.setMPL(resp.MPLevel);
					App.user.setMP(resp.MProperty);
					App.user.setCKC(resp.CheckInCash);
					App.user.setCKP(resp.CheckInPoint);
				}
				App.user.setCash(resp.TCash);
				App.user.setLastLocation(resp.Lname, resp.Lid, resp.Lvalue,
										 resp.Trend, resp.TotalOwner, resp.Status,
										 resp.Owner, resp.TotalCheckin);
				//save any achievements
				if (resp.Achievement != null) {
					// Declared outside the try so the finally block can close the manager even
					// when the query or update throws.
					AndroidPersistanceManager adm = null;
					try {
						adm = AndroidPersistanceManager.getInstance(App, "16FUN", 5);
						adm.open();
						//create a list
						String ids = "(" + resp.Achievement.substring(0, resp.Achievement.length() - 1).replace(";", ",") + ")";
						// The earned achievements are loaded for the caller into NewAchievements,
						// then each is stamped with today's date in yyyy-MM-dd form as
						// CompletedTime.
						resp.NewAchievements = adm.getAll(Achievement.class, "AchId in " + ids, null, null);
						
						ContentValues cv = new ContentValues();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
						cv.put("CompletedTime", formatter.format(Calendar.getInstance().getTime()));
						adm.update(Achievement.class, cv, "AchId in " + ids);
					} catch (Exception e) {
						Utility.HandleExp(e);
					} finally {
						if (adm != null) adm.close();
					}
				}
			}
		} else {
			resp.setResult(APIResult.INSUFFICIENT_STAMINA);
		}

		return resp;
	}
	
	/**
	 * cities returns a list of cities
	 * @return {@link ListResponse<ListResponse.City>}
	 */
	public ListResponse<ListResponse.City> cities() {
		// No parameters are sent; only the token identifies the caller.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		APIRequest rq = new APIRequest();
		ListResponse<ListResponse.City> list = rq.send(APICall.LOCATION_CITIES, params, App.user.getToken()).
									   	    getList(new TypeToken<List<ListResponse.City>>(){}.getType());

		return list;
	}
	
	/**
	 * categories returns a list of {@link ListResponse.Category}
	 * @return {@link ListResponse<ListResponse.Category>}
	 */
	public ListResponse<ListResponse.Category> categories() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		APIRequest rq = new APIRequest();
		
		ListResponse<ListResponse.Category> list = rq.send(APICall.LOCATION_CATEGORIES, params, App.user.getToken()).
										  getList(new TypeToken<List<ListResponse.Category>>(){}.getType());
		return list;
	}
	
	/**
	 * build builds a new Location
	 * @return {@link LocationBuildResponse}
	 */
	public LocationBuildResponse build(String locName, String desc, String Addr, 
				  String phone, String postCode, int loCatId, List<Item> items) {
		// Local copy of what is submitted, used to add the new location to the nearby cache on
		// success.
		Location location = new Location();

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		location.Name = locName;
		params.add(new BasicNameValuePair("LocName", locName));
		// Null optional fields are sent as empty strings, so the request always carries Desc,
		// Addr, Phone and Postcode.
		if (desc != null) {
			params.add(new BasicNameValuePair("Desc", desc));
		} else {
			params.add(new BasicNameValuePair("Desc", ""));
		}
		if (Addr != null) {
			params.add(new BasicNameValuePair("Addr", Addr));
			location.Address = Addr;
		} else {
			params.add(new BasicNameValuePair("Addr", ""));
		}
		if (phone != null) {
			params.add(new BasicNameValuePair("Phone", phone));
		} else {
			params.add(new BasicNameValuePair("Phone", ""));
		}
		if (postCode != null) {
			params.add(new BasicNameValuePair("Postcode", postCode));
		} else {
			params.add(new BasicNameValuePair("Postcode", ""));
		}
		params.add(new BasicNameValuePair("LocCatId", String.valueOf(loCatId)));
		// The location is built at the device position, not at a manual city position.
		params.add(new BasicNameValuePair("Lat", String.valueOf(Loc.getLat())));
		params.add(new BasicNameValuePair("Lng", String.valueOf(Loc.getLng())));
		
		APIRequest rq = new APIRequest();
		LocationBuildResponse resp = rq.send(APICall.LOCATION_BUILD, params, App.user.getToken()).
										getJsonObject(LocationBuildResponse.class);
		if (resp.Success) {
			// On success the new location is marked with AUDIT status and put at the front of
			// cachedNearby, so a later nearby() served from cache shows it first; nothing is added
			// when no cache exists yet.
			location.Status = APILocationStatus.AUDIT.status;
			location.Lat = Loc.getLat();
			location.Lng = Loc.getLng();
			location.Lid = resp.Lid;
			location.Cid = loCatId;

			if (App.cachedNearby != null) App.cachedNearby.add(0, location);
			
			//build success, now consume consumed items
			try {
				List<String> itemStr = new ArrayList<String>();
				for(Item i : items) {
					// Each spent item is passed as "Iid|1", e.g. Iid 12 becomes "12|1".
					String itemId = String.valueOf(i.Iid) + "|" + "1";
					itemStr.add(itemId);
				}
				ItemService itmService = new ItemService(App);
				itmService.consumeMats(itemStr);
			} catch (Exception e) {
				// If consuming the items fails, the response is turned into DATABASE_ERROR with
				// Success false, although the server has already accepted the build.
				Utility.HandleExp(e);
				resp.Success = false;
				resp.setResult(APIResult.DATABASE_ERROR);
			}
		}
		return resp;
	}
	
	/**
	 * searchCities returns a list of {@link ListResponse.City} related to search string
	 * @return {@link ListResponse<ListResponse.City>}
	 */
	public ListResponse<ListResponse.City> searchCities(String city) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("city", city));
		
		APIRequest rq = new APIRequest();
		ListResponse<ListResponse.City> list = rq.send(APICall.LOCATION_SEARCHCITIES, params, App.user.getToken()).getList(new TypeToken<List<ListResponse.City>>(){}.getType());
		return list;
	}
	
	/**
	 * locationDetails returns details of location
	 * @return {@link LocationDetailsResponse}
	 */
	public LocationDetailsResponse locationDetails(int lid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("lid", String.valueOf(lid)));
		
		APIRequest rq = new APIRequest();
		LocationDetailsResponse lResp = rq.send(APICall.LOCATION_DETAILS, params, App.user.getToken())
										.getJsonObject(LocationDetailsResponse.class);
		return lResp;
	}

	/**
	 * Get location rank
	 * @return {@link LocationRanksResponse}
	 */
	public LocationRanksResponse locationRank (int lid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("lid", String.valueOf(lid)));
		// locationRank and locationVisitors share the LOCATION_RANKS call; here "more" is false
		// and no page or size is sent, while locationVisitors sends "more" true with paging.
		params.add(new BasicNameValuePair("more", String.valueOf(false)));
		
		APIRequest rq = new APIRequest();
		LocationRanksResponse lResp = rq.send(APICall.LOCATION_RANKS, params, App.user.getToken())
										.getJsonObject(LocationRanksResponse.class);
		return lResp;
	}
	
	/**
	 * Get location visitors
	 * @return {@link LocationRanksResponse}
	 */
	public LocationRanksResponse locationVisitors (int lid, int page, int size) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("lid", String.valueOf(lid)));
		params.add(new BasicNameValuePair("more", String.valueOf(true)));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		
		APIRequest rq = new APIRequest();
		LocationRanksResponse lResp = rq.send(APICall.LOCATION_RANKS, params, App.user.getToken())
										.getJsonObject(LocationRanksResponse.class);
		return lResp;
	}
}
