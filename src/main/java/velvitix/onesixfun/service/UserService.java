/*
 * Keeps the signed-in user's session, profile and local achievement records in step with the
 * server and the device. login posts credentials with digests of locally held data, and on success
 * copies the reply into App.user, syncs items, properties and achievements, clears caches and
 * resets the user guide; register and the no-argument login both route through it. Achievement
 * methods open the AndroidPersistanceManager with the same getInstance arguments, and open and
 * close it within each call. logoff reads the token before any preference clearing, and
 * getContacts reads only device contacts with no server call.
 */
package velvitix.onesixfun.service;

import android.database.Cursor;
import android.provider.Contacts;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.APIRequest;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.UserBaseResponse;
import velvitix.onesixfun.api.response.UserSetCityResponse;
import velvitix.onesixfun.api.response.userphotoResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sys;
import velvitix.onesixfun.app.UserGuid;
import velvitix.onesixfun.orm.AndroidPersistanceManager;
import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.orm.entity.FriendActivity;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.orm.entity.Mail;
import velvitix.onesixfun.orm.entity.NearbyActivity;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.utils.Utility;

/**
 * The UserService that will talk to API interface and a ORM interface.
 */
public class UserService {
	
	/** The App. */
	private APP App;

	/**
	 * Instantiates a new user service.
	 *
	 * @param app the app
	 */
	public UserService(APP app) {
		this.App = app;
	}

	/**
	 * Login.
	 *
	 * @return the user response
	 */
	public UserBaseResponse login() {
		UserBaseResponse response;
		// Both the authenticated branch and the final fallback replay the stored email and
		// password, so a request is made whenever either one is stored; only when both are null
		// does it return a failure without touching the network.
		if (App.user.getAuth()) {
			response = login(App.user.getEmail(), App.user.getPW());
		} else if (App.user.getEmail() == null && App.user.getPW() == null){
			// No APIResult is set here, so callers see only the false Success flag.
			response = new UserBaseResponse();
			response.Success = false;
		} else {
			response = login(App.user.getEmail(), App.user.getPW());
		}
		return response;
	}

	/**
	 * Login.
	 *
	 * @param email the email
	 * @param password the password
	 * @return the user response
	 */
	public UserBaseResponse login(String email, String password) {
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("clientVersion", String.valueOf(API.CLIENT_VERSION)));
		params.add(new BasicNameValuePair("deviceName", Sys.GetDeviceName()));
		params.add(new BasicNameValuePair("deviceId", Sys.GetDeviceId()));
		
		// Expects at least four digests from md5(), sent in order as user, item, property and
		// achievement digests; the featured digest is computed from the featured string with ";"
		// appended.
		String[] md5 = App.user.md5();
		params.add(new BasicNameValuePair("Md5User", md5[0]));
		params.add(new BasicNameValuePair("Md5Item", md5[1]));
		params.add(new BasicNameValuePair("Md5Prop", md5[2]));
		params.add(new BasicNameValuePair("Md5Achie", md5[3]));
		params.add(new BasicNameValuePair("Md5Featured", Utility.MakeMD5(App.user.getFeatured() + ";")));
		
		
		// Login and register pass an empty token because no session token exists yet.
		UserBaseResponse response = new APIRequest().send(API.APICall.USER_LOGIN, params, "").getJsonObject(UserBaseResponse.class);
		if (response.Success) {
			//set all values to sharedepreferences
			App.user.setAuth(true);
			App.user.setToken(response.Token);
			App.user.setUid(response.Uid);
			App.user.setEmail(email);
			App.user.setPW(password);
			App.user.setMailBadge(response.NewMail);
			App.user.setNotification(response.NewNotification);
			App.user.setNewsBadge(response.NewNews);
			App.user.setRequestBadge(response.FriendRequest);
			App.user.setStamina(response.Stamina);
			// Recharge time is kept in whole seconds; integer division drops the milliseconds,
			// e.g. 12,345 ms becomes 12.
			App.user.setRecharge_Time((int)(Calendar.getInstance().getTimeInMillis()/1000));
			App.user.setRecharge(response.Recharge);
			// An absent or empty Featured value keeps the locally stored string rather than wiping
			// it.
			if (response.Featured != null && !response.Featured.equals(""))
			{
				App.user.setFeatured(response.Featured);
			}
			App.photoUrl = response.PhotoUrl;
			// Without UserDetail the profile fields keep their previous values.
			if (response.UserDetail != null) {
				App.user.setName(response.UserDetail.Name);
				App.user.setCash(response.UserDetail.Cash);
				App.user.setAsset(response.UserDetail.Asset);
				App.user.setCPoint(response.UserDetail.TPoints);
				App.user.setLvl(response.UserDetail.CLevel);
				App.user.setPTL(response.UserDetail.PTL);
				App.user.setMPL(response.UserDetail.MPLevel);
				App.user.setMP(response.UserDetail.MProperty);
				App.user.setPhoto(response.UserDetail.Photo);
				App.user.setCKC(response.UserDetail.CheckInCash);
				App.user.setCKP(response.UserDetail.CheckInPoint);
				App.user.setCProp(response.UserDetail.CProperty);
			}
			
			
			if (response.Items != null) new ItemService(App).syncItems(response.Items);
			// A full Property list replaces local properties; otherwise a non-empty CRent string
			// drives a partial update, with a null Remaining passed as an empty string.
			if (response.Property != null) {
				new PropertyService(App).syncProperties(response.Property);
			} else {
				if(response.CRent.length()>0)
					new PropertyService(App).updateProperties(response.CRent, response.Remaining == null ? "" : response.Remaining);
				
			}
			
			// NewAchievements stays unset when the server omits the list, and becomes null when
			// syncAchievement finds nothing new.
			if (response.AchievementAll != null) response.NewAchievements = syncAchievement(response.AchievementAll);
			//Clean the cache
			App.cleanUpCached();
			
			//Set the user guid
			App.userguid.setUserGuid(UserGuid.UserGuidStep.INIT_USERGUID, -1);
			
		}
		
		return response;
	}

	/**
	 * Register.
	 *
	 * @param name the name
	 * @param email the email
	 * @param password the password
	 * @return the user base response
	 */
	public UserBaseResponse register(String name, String email, String password) {
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("clientVersion", String.valueOf(API.CLIENT_VERSION)));
		params.add(new BasicNameValuePair("deviceName", Sys.GetDeviceName()));
		params.add(new BasicNameValuePair("deviceId", Sys.GetDeviceId()));

		// On success the result of the follow-up login is discarded; callers get the registration
		// reply, while App.user is filled by login's side effects.
		UserBaseResponse response = new APIRequest().send(API.APICall.USER_REGISTER,  params, "").getJsonObject(UserBaseResponse.class);
		
		if (response.Success) {
			login(email, password);
		}
		
		return response;
	}
	
	/**
	 * Sync achievement.
	 *
	 * @param all the all
	 * @return the list
	 */
	public List<Achievement> syncAchievement(List<Achievement> all) {
		// Merges the server list into the stored achievements and returns those newly completed or
		// whose completion time changed. initAchievement is true only when records were already
		// stored, so on a first sync into an empty table completed achievements are saved but not
		// reported as new. Matching relies on Achievement equality through contains and indexOf;
		// stored entries missing from the server list are kept.
		List<Achievement> newAches = new ArrayList<Achievement>();
		try {
			AndroidPersistanceManager manager = AndroidPersistanceManager.getInstance(App, "16FUN", 5);
			manager.open();
			List<Achievement> existing = manager.getAll(Achievement.class, null, null, null);
			boolean initAchievement=false;
			if (existing!=null && existing.size()>0)
				initAchievement=true;
			for (Achievement a: all) {
				if (existing.contains(a)) {
					String storedTime = existing.get(existing.indexOf(a)).CompletedTime;
					// A null-safe comparison: stored null with an incoming time counts as changed,
					// equal times are skipped.
					if (storedTime == null ? a.CompletedTime != null : !storedTime.equals(a.CompletedTime)) {
						existing.get(existing.indexOf(a)).CompletedTime = a.CompletedTime;
						newAches.add(a);
					}
				} else {
					existing.add(a);
					if (a.CompletedTime != null && initAchievement) newAches.add(a);
				}
			}
			//replace the stored achievements with a batch insert
			manager.delete(Achievement.class, null);
			// The merged list is written back after deleting every stored row, so the table holds
			// exactly the merged set.
			manager.createBatch(existing);
			manager.close();
		} catch (Exception e) {
			Utility.HandleExp(e);
		}
		
		// Returns null rather than an empty list when nothing is new, including when an exception
		// stopped the loop early.
		return newAches.size() > 0 ? newAches : null;
	}
	
	/**
	 * Gets the all achievement.
	 *
	 * @return the all achievement
	 */
	public ListResponse<Achievement> getAllAchievement() {
		ListResponse<Achievement> all = new ListResponse<Achievement>();
		try {
			AndroidPersistanceManager manager = AndroidPersistanceManager.getInstance(App, "16FUN", 5);
			manager.open();
			// List is left at its default when the read fails, so callers should check the result
			// before using it.
			List<Achievement> achievements = manager.getAll(Achievement.class, null, null, null);
			manager.close();	
			all.setResult(API.APIResult.SUCCESS);
			all.List = achievements;
		} catch (Exception e) {
			Utility.HandleExp(e);
			all.setResult(API.APIResult.DATABASE_ERROR);
		} 
		return all;
	}
	
	
	public userphotoResponse postPhoto(File file){
		// Uploads the file with the session token and stores the photo value from the reply only
		// on success.
		userphotoResponse photo = new APIRequest().send(API.APICall.USER_POST_PHOTO, file, App.user.getToken()).getJsonObject(userphotoResponse.class);
		if (photo.Success) App.user.setPhoto(photo.Photo);	
		return photo;
		
	}
	
	
	/**
	 * Update.
	 *
	 * @param name the name
	 * @param email the email
	 * @param password the password
	 * @param phone the phone
	 * @return the base response
	 */
	public BaseResponse update(String name, String email, String password, String phone) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		// Phone is sent only when non-null, yet on success the local phone is set to the argument
		// even if it is null.
		if (phone != null) params.add(new BasicNameValuePair("phone", phone));
		
		BaseResponse response = new APIRequest().send(API.APICall.USER_UPDATE, params, App.user.getToken()).getJsonObject(BaseResponse.class);
		if (response.Success) {
			App.user.setName(name);
			App.user.setEmail(email);
			App.user.setPW(password);
			App.user.setPhone(phone);
		}
		
		return response;
		
	}
	
	/**
	 * Sets the city.
	 *
	 * @param cityId the city id
	 * @param cityName the city name
	 * @param cost the cost
	 * @return the user set city response
	 */
	public UserSetCityResponse setCity(int cityId, String cityName, int cost) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("cityId", String.valueOf(cityId)));
		// Parameters are built before the cash check and are unused when it fails.
		params.add(new BasicNameValuePair("price", String.valueOf(cost)));

		UserSetCityResponse response = new UserSetCityResponse();
		// Equal cash is enough: with cash 100 and cost 100 the request goes ahead, with 99 it
		// fails locally without a request. Cash is not deducted here.
		if (App.user.getCash() < cost) {
			response.setResult(API.APIResult.INSUFFICIENT_CASH);
		} else {
			response = new APIRequest().send(API.APICall.USER_SETCITY, params, App.user.getToken()).getJsonObject(UserSetCityResponse.class);
			if (response.Success) {
				App.user.setManualCity(cityId, cityName, response.Lat, response.Lng);
				//Clean the cache
				App.cachedNearby = null;
				App.cachedLocationSearch = null;
			}
		}
		return response;
	}
	
	/**
	 * Checks if is achieved.
	 *
	 * @param achid the achid
	 * @return true, if is achieved
	 */
	public boolean isAchieved(int achid) {
		Achievement ach = getSingleAchievement(achid);
		// An unknown id gives false, as does a stored achievement without a completion time.
		return ach != null ? ach.CompletedTime != null : false;
	}
	
	/**
	 * Achieve.
	 *
	 * @param achid the achid
	 * @return the base response
	 */
	public BaseResponse achieve(int achid) {
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("achid", String.valueOf(achid)));
		
		// The server is updated first; the local record is stamped with today's date as yyyy-MM-dd
		// only after success.
		BaseResponse response = new APIRequest().send(API.APICall.USER_ACIEVEMENT, params, App.user.getToken()).getJsonObject(BaseResponse.class);
		if (response.Success) {
			try {
				AndroidPersistanceManager manager = AndroidPersistanceManager.getInstance(App, "16FUN", 5);
				manager.open();
				try {
					Achievement ach = manager.Load(Achievement.class, achid);
					SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd");
					ach.CompletedTime = format.format(Calendar.getInstance().getTime());
					manager.update(ach);
				} finally {
					// The inner finally closes the manager even when Load or update throws.
					manager.close();
				}
			} catch (Exception e) {
				Utility.HandleExp(e);
				// A local database failure turns an already successful server reply into
				// DATABASE_ERROR.
				response.setResult(API.APIResult.DATABASE_ERROR);
			} 
		}
		
		return response;
	}
	
	
	/**
	 * Gets the single achievement.
	 *
	 * @param aid the aid
	 * @return the single achievement
	 */
	public Achievement getSingleAchievement(int aid) {
		// Starts with a fresh object so the catch block has something to carry DATABASE_ERROR.
		Achievement achievement = new Achievement();
		try {
			AndroidPersistanceManager manager = AndroidPersistanceManager.getInstance(App, "16FUN", 5);
			manager.open();
			achievement = manager.Load(Achievement.class, aid);
			manager.close();
			// isAchieved takes a null for an id that isn't stored
			if (achievement != null)
				achievement.setResult(API.APIResult.SUCCESS);
		} catch (Exception e) {
			Utility.HandleExp(e);
			achievement.setResult(API.APIResult.DATABASE_ERROR);
		} 
		return achievement;
	}
	
	/**
	 * Logoff.
	 *
	 * @param clearPreferences the clear preferences
	 */
	public void logoff(boolean clearPreferences) {
		
		// The token is read here, before clearPref runs, and the reply is ignored; local data is
		// cleared whatever the server answers.
		new APIRequest().send(API.APICall.USER_LOGOFF, new ArrayList<BasicNameValuePair>(), App.user.getToken());
		
		if (clearPreferences) {
			App.user.clearPref();
			App.setting.clearPref();
			// Resets the stored last location to empty values.
			App.user.setLastLocation(null, 0, 0, 0, 0, 0, false, 0);
			
			//Clear data
			try {
			AndroidPersistanceManager manager = AndroidPersistanceManager.getInstance(App, "16FUN", 5);
			manager.open();
			// Deletes run in order, so an exception stops the remaining tables from being cleared.
			manager.delete(NearbyActivity.class, null);
			manager.delete(Mail.class, null);
			manager.delete(FriendActivity.class, null);
			manager.delete(Property.class, null);
			manager.delete(Item.class, null);
			manager.delete(Achievement.class, null);
			manager.close();
			
			} catch (Exception e) {
				Utility.HandleExp(e);
			}
		}
	}
	
	/**
	 * Gets the contacts.
	 *
	 * @return the contacts
	 */
	public ListResponse<ListResponse.UserContact> getContacts() {
		ListResponse<ListResponse.UserContact> response = new ListResponse<ListResponse.UserContact>();
		try {
			List<ListResponse.UserContact> contacts = new ArrayList<ListResponse.UserContact>();
			
				// Walks each person in the device contacts and runs a separate email query for
				// each, filtered by that person's id.
				Cursor cur = App.getContentResolver().query(Contacts.People.CONTENT_URI, null, null, null, null);
				if (cur.moveToFirst()) {
					
					int idColumn = cur.getColumnIndex(Contacts.People._ID);
	                int displayNameColumn = cur.getColumnIndex(Contacts.PeopleColumns.NAME);
					do {
						String contactId = cur.getString(idColumn);
						String disPlayName = cur.getString(displayNameColumn);
						
						Cursor emailsCur = App.getContentResolver().query(
	                            Contacts.ContactMethods.CONTENT_EMAIL_URI,
	                            new String[] { Contacts.ContactMethods._ID, Contacts.ContactMethods.DATA },
	                            "person=" + contactId, null, null);

	                    if (emailsCur.moveToFirst()) {
	                        do {
	                        	String emailValue = emailsCur.getString(emailsCur.getColumnIndex(Contacts.ContactMethodsColumns.DATA));
	                            if (emailValue !=null && !emailValue.equals("")) {
	                            	// One contact per non-empty email, so a person with two
	                            	// addresses yields two entries; NickName stays unset when the
	                            	// display name is empty.
	                            	ListResponse.UserContact contact = new ListResponse.UserContact();
	                            	contact.Email = emailValue;
	                            	if (disPlayName != null && !disPlayName.equals(""))
	                            		contact.NickName = disPlayName;
	                            	contacts.add(contact);
	                            }
	                        } while (emailsCur.moveToNext());
	                    }
	                    // Each email cursor is closed before moving to the next person.
	                    emailsCur.close();
						
					} while (cur.moveToNext());
				}
				cur.close();
			response.List = contacts;
			response.setResult(API.APIResult.SUCCESS);
		} catch (Exception e) {
			Utility.HandleExp(e);
			// Any failure while reading contacts is reported as DATABASE_ERROR, and List keeps its
			// default.
			response.setResult(API.APIResult.DATABASE_ERROR);
		}
		
		return response;
			
	}
}
