/*
 * Holds the signed-in player's state. Profile values are persisted through a Preference store
 * under the Keys strings. Session values (last checked-in location, badges, manual city
 * coordinates, token) live only in fields. Up to three equipped items are kept in Slots and
 * mirrored in the Item table's ShowQty. Stamina is a time-based counter that refills lazily. md5
 * digests the profile fields and three database tables, and every database step opens and then
 * closes the shared persistence manager.
 */
package velvitix.onesixfun.app;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import velvitix.onesixfun.api.response.LocationCheckinResponse;
import velvitix.onesixfun.orm.AndroidPersistanceManager;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.utils.Utility;

public class User {
	/**
	 * The preferences file name and version are passed to Preference when it is built.
	 */
	private final String PREF_NAME = "16FUN_USER";
	private final int MAX_STAMINA = 40;
	/**
	 * One stamina point refills every 15 * 60 = 900 seconds, up to MAX_STAMINA.
	 */
	private final int STAMINA_RECHARGE = 15 * 60;
	private final int PREF_VER = 3;
	/**
	 * equip does not check this limit; canEquip is the guard to call before it.
	 */
	private final int MAX_SLOT = 3;
	
	public interface UpdateStamina { void update(); }
	private Preference PREF;
	private APP App;
	private List<Item> Slots;
	
	private int Stamina;
	/**
	 * Recharge holds the seconds already counted toward the next point; Recharge_Time is the epoch
	 * second of the last stamina update.
	 */
	private int Recharge;
	private int Recharge_Time;
	
	private int LastLocationTotalCheckin;
	private String LastLocationName;
	private int LastLocationId;
	private long LastLocationValue;
	private int Trend;
	private int TotalOwner;
	private boolean LastLocationOwner;
	private int Status;
	private boolean SetCity;
	private double Manual_Lat;
	private double Manual_Lng;
	private boolean ShopSynced;
	private int ItemBadge;
	private int NewsBadge;
	private int HallBadge_Mail;
	private int HallBadge_Request;
	private int UpdateNotification;
	private String Token;
	
	private LocationCheckinResponse checkinResult;
	
	/**
	 * Each constant gives the short preference key under which one profile field is stored.
	 */
	public enum Keys {
		AUTHENTICATED("auth"), 
		USERID("uid"), 
		NAME("name"), 
		PHONE("phone"),
		EMAIL("email"),
		PASSWORD("pw"),
		CASH("cash"),
		ASSET("asset"),
		CURRENT_POINT("cp"),
		CHECKIN_POINT("ckp"),
		CHECKIN_CASH("ckc"),
		LEVEL("lvl"),
		MAX_PROPERTY("mp"),
		MAX_PROPERTY_LEVEL("mpl"),
		CURRENT_PROPERTY("cprop"),
		POINT_TO_LEVEL("ptl"),
		PHOTO("photo"),
		MANUAL_SET_CITY("mcity"),
		MANUAL_SET_CITYNAME("mcityname"),
		FEATURED("featured"),
		SYNCPROPERTY_TIME("syncptime"),
		USERGUID("userguid"),
		;
		
		public String key;
		
	    Keys(String key) {
	    	this.key = key;
	    }
	}
	
	public User(APP app)
	{
		PREF = new Preference(app, PREF_NAME, PREF_VER, Context.MODE_PRIVATE);
		App = app;
		Slots = new ArrayList<Item>();
	}
	
	/**
	 * Decrements the item's ShowQty and writes it back, then adds a copy with Qty and ShowQty
	 * zeroed to Slots. Returns that copy, or null on any exception. If the exception comes after
	 * the decrement, the caller's item stays decremented.
	 */
	public Item equip(Item item)
	{
		Item equipped = null;
		try
		{
			AndroidPersistanceManager manager = AndroidPersistanceManager.getInstance(
					App, "16FUN", 5);
				manager.open();
				
				item.ShowQty--;
				manager.update(item);
				manager.close();
				
				equipped = item.clone();
				equipped.ShowQty = 0;
				equipped.Qty = 0;
				
				Slots.add(equipped);
		}
		catch(Exception e)
		{
			Utility.HandleExp(e);
			equipped = null;
		}
		
		return equipped;
	}
	
	/**
	 * Reloads the row by Iid and increments its ShowQty; the finally block closes the manager even
	 * if the load or update throws. Only after that is the item removed from Slots and reset to
	 * Qty 0, ShowQty 1. If the database step throws, the outer catch skips the removal, so the
	 * item stays equipped.
	 */
	public void unequip(Item item) {
		try
		{
			AndroidPersistanceManager manager = AndroidPersistanceManager.getInstance(
					App, "16FUN", 5);
				manager.open();
				
				try
				{
					Item update = manager.Load(Item.class, item.Iid);
					update.ShowQty++;
					manager.update(update);
				}
				finally
				{
					manager.close();
				}
				
				removeItem(item);
				item.Qty = 0;
				item.ShowQty = 1;
		}
		catch(Exception e)
		{
			Utility.HandleExp(e);
		}
	}
	
	public void removeItem(Item item)
	{
		// List.remove drops the first element equal to item according to Item.equals.
		Slots.remove(item);
	}
	
	public void removeAllItem()
	{
		if(Slots != null)
			Slots.clear();
	}
	
	public boolean canEquip()
	{
		return Slots.size() < MAX_SLOT;
	}
	
	public List<Item> getEquip()
	{
		return Slots;
	}
	
	/**
	 * Returns four digests. Index 0 covers the profile fields. Indexes 1, 2 and 3 cover the Item
	 * rows, the Property rows and the achievement completion flags, each built as one concatenated
	 * string per row.
	 */
	public String[] md5()
	{
		String[] md5s = new String[4];
		
		String key = "";
		key += getCash();
		key += getAsset();
		key += getCPoint();
		key += getLvl();
		key += getPTL();
		key += getMP();
		key += getCProp();
		key += getMPL();
		key += getPhoto();
		key += getCKP();
		// getCKC is negated, so abs restores the stored magnitude: a stored 5 comes back as -5,
		// and abs makes it 5 again.
		key += Math.abs(getCKC());
		md5s[0] = Utility.MakeMD5(key);
		
		String sql1 = "select Iid || Qty as md5 from Item order by Iid";
		// An ActionId of 0 turns into an empty string, so it adds nothing to the row text.
		String sql2 = "select Pid || RentTick || MRent || CLevel || CTU || CValue || Growth || CASE WHEN ActionId = 0 THEN '' ELSE ActionId END as md5 from Property order by Pid";
		String sql3 = "select achid || CASE WHEN CompletedTime IS NOT NULL THEN 1 ELSE 0 END as md5 from achievement";
		
		HashMap<String, Class<?>> sqlkey = new HashMap<String, Class<?>>();
		sqlkey.put("md5", String.class);
		
		StringBuilder sb1 = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		StringBuilder sb3 = new StringBuilder();
		try
		{
			AndroidPersistanceManager manager = AndroidPersistanceManager.getInstance(
					App, "16FUN", 5);
			manager.open();
			
			List<Object[]> result = manager.execSql(sql1, sqlkey);
			List<Object[]> result2 = manager.execSql(sql2, sqlkey);
			List<Object[]> result3 = manager.execSql(sql3, sqlkey);
			
			manager.close();
			
			for(Object[] obj : result)
			{
				sb1.append(obj[0]);
			}
			
			for(Object[] obj : result2)
			{
				sb2.append(obj[0]);
			}
			
			for(Object[] obj : result3)
			{
				sb3.append(obj[0]);
			}
		}
		catch(Exception e)
		{
			// After an exception, the builders hold whatever was appended so far, possibly
			// nothing. The three digests are still computed from that text.
			Utility.HandleExp(e);
		}
		
		md5s[1] = Utility.MakeMD5(sb1.toString());
		md5s[2] = Utility.MakeMD5(sb2.toString());
		md5s[3] = Utility.MakeMD5(sb3.toString());
		
		return md5s;
	}
	
	public String getToken()
	{
		return Token;
	}
	
	public void setToken(String token)
	{
		Token = token;
	}
	
	public void setStamina(int stamina)
	{
		Stamina = stamina;
	}
	
	/**
	 * getStamina runs first, so any pending recharge is applied before the argument is added. A
	 * negative argument spends stamina, and no bound is enforced here.
	 */
	public void UseStamina(int stamina)
	{
		Stamina = getStamina();
		Stamina += stamina;
	}
	
	public void setRecharge(int rech)
	{
		Recharge = rech;
	}
	
	public int getRecharge()
	{
		return Recharge;
	}
	
	/**
	 * Example: Stamina 38, Recharge 100, and 2000 s elapsed gives diff 2100, which adds 2 points
	 * (40) and leaves Recharge at 2100 % 900 = 300. At or above the maximum, nothing is updated,
	 * so time spent full still counts once stamina drops. An unset Recharge_Time of 0 makes diff
	 * the whole epoch time, which fills stamina to the cap.
	 */
	public int getStamina()
	{
		if(Stamina < MAX_STAMINA)
		{
			int curTime = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
			int diff = curTime - Recharge_Time + Recharge;
			
			Stamina += diff / STAMINA_RECHARGE;
			Recharge_Time = curTime;
			Recharge = diff % STAMINA_RECHARGE;
			
			if(Stamina > MAX_STAMINA)
				Stamina = MAX_STAMINA;
		}
		return Stamina;
	}
	
	public boolean getSetCity()
	{
		return SetCity;
	}
	
	public int getManualCity()
	{
		return PREF.getInt(Keys.MANUAL_SET_CITY.key);
	}
	
	public String getManualCityName()
	{
		return PREF.getString(Keys.MANUAL_SET_CITYNAME.key);
	}
	
	public void setFeatured(String featured)
	{
		PREF.setString(Keys.FEATURED.key, featured);
	}
	
	public String getFeatured()
	{
		return PREF.getString(Keys.FEATURED.key);
	}
	
	public double getManualLat()
	{
		return Manual_Lat;
	}
	
	public double getManualLng()
	{
		return Manual_Lng;
	}
	
	public boolean getShopSynced()
	{
		return ShopSynced;
	}
	
	public void setShopSynced()
	{
		ShopSynced = true;
	}
	
	/**
	 * owner is unboxed into a boolean field, so passing null throws.
	 */
	public void setLastLocation(String name, int id, long value, int trend, int totalowner, int status, Boolean owner, int totalcheckin)
	{
		LastLocationOwner = owner;
		LastLocationName = name;
		LastLocationId = id;
		LastLocationValue = value;
		Trend = trend;
		TotalOwner = totalowner;
		Status = status;
		LastLocationTotalCheckin = totalcheckin;
	}
	
	public int getLastLocationTotalCheckin()
	{
		return LastLocationTotalCheckin;
	}
	
	public int getTrend()
	{
		return Trend;
	}
	
	public int getTotalOwner()
	{
		return TotalOwner;
	}
	
	public int getStatus()
	{
		return Status;
	}
	
	public String getLastLocationName()
	{
		return LastLocationName;
	}
	
	public int getLastLocationId()
	{
		return LastLocationId;
	}
	
	public long getLastLocationValue()
	{
		return LastLocationValue;
	}
	
	public boolean getLastLocationOwner()
	{
		return LastLocationOwner;
	}
	
	public void setLastLocationOwner(Boolean owner)
	{
		LastLocationOwner = owner;
	}
	
	/**
	 * The id and name are persisted, but the coordinates and SetCity live only in fields. A new
	 * User therefore reports getSetCity false while getManualCity still returns the stored id.
	 */
	public void setManualCity(int id, String name, double lat, double lng)
	{
		PREF.setInt(Keys.MANUAL_SET_CITY.key, id);
		PREF.setString(Keys.MANUAL_SET_CITYNAME.key, name);
		
		Manual_Lat = lat;
		Manual_Lng = lng;
		SetCity = true;
	}
	
	public void removeManualCity()
	{
		PREF.remove(Keys.MANUAL_SET_CITY.key);
		PREF.remove(Keys.MANUAL_SET_CITYNAME.key);
		Manual_Lat = 0;
		Manual_Lng = 0;
		SetCity = false;
	}
	
	public int getItemBadge() { return ItemBadge; }
	public void setItemBadge(int badge) { ItemBadge = badge; }
	
	public int getMailBadge() { return HallBadge_Mail; }
	public void setMailBadge(int badge) { HallBadge_Mail = badge; }
	
	public int getNotification() { return UpdateNotification; }
	public void setNotification(int notification) { UpdateNotification = notification; }
	
	public int getRequestBadge() { return HallBadge_Request; }
	public void setRequestBadge(int badge) { HallBadge_Request = badge; }
	
	public boolean getAuth() { return PREF.getBoolean(Keys.AUTHENTICATED.key); }
	public void setAuth(boolean Auth) { PREF.setBoolean(Keys.AUTHENTICATED.key, Auth);; }
	
	public int getUid() { return PREF.getInt(Keys.USERID.key); }	
	public void setUid(int uid) { PREF.setInt(Keys.USERID.key, uid); }
	
	public String getName() { return PREF.getString(Keys.NAME.key); }	
	public void setName(String name) { PREF.setString(Keys.NAME.key, name); }
	
	public String getEmail() { return PREF.getString(Keys.EMAIL.key); }	
	public void setEmail(String email) { PREF.setString(Keys.EMAIL.key, email); }
	
	public String getPhone() { return PREF.getString(Keys.PHONE.key); }	
	public void setPhone(String phone) { PREF.setString(Keys.PHONE.key, phone); }
	
	public String getPW() { return PREF.getString(Keys.PASSWORD.key); }	
	public void setPW(String pw) { PREF.setString(Keys.PASSWORD.key, pw); }
	
	public long getCash() { return PREF.getLong(Keys.CASH.key); }	
	public void setCash(long cash) { PREF.setLong(Keys.CASH.key, cash); }
	
	public long getAsset() { return PREF.getLong(Keys.ASSET.key); }
	public void setAsset(long asset) { PREF.setLong(Keys.ASSET.key, asset); }
	
	public int getCPoint() { return PREF.getInt(Keys.CURRENT_POINT.key); }	
	public void setCPoint(int cp) { PREF.setInt(Keys.CURRENT_POINT.key, cp); }
	
	public int getCKP() { return PREF.getInt(Keys.CHECKIN_POINT.key); }	
	public void setCKP(int ckp) { PREF.setInt(Keys.CHECKIN_POINT.key, ckp); }
	
	/**
	 * The stored value comes back negated: setCKC(5) makes this return -5.
	 */
	public int getCKC() { return PREF.getInt(Keys.CHECKIN_CASH.key) * -1; }	
	public void setCKC(int ckc) { PREF.setInt(Keys.CHECKIN_CASH.key, ckc); }
	
	public int getLvl() { return PREF.getInt(Keys.LEVEL.key); }	
	public void setLvl(int lvl) { PREF.setInt(Keys.LEVEL.key, lvl); }
	
	public int getMP() { return PREF.getInt(Keys.MAX_PROPERTY.key); }	
	public void setMP(int mp) { PREF.setInt(Keys.MAX_PROPERTY.key, mp); }
	
	public int getMPL() { return PREF.getInt(Keys.MAX_PROPERTY_LEVEL.key); }	
	public void setMPL(int mpl) { PREF.setInt(Keys.MAX_PROPERTY_LEVEL.key, mpl); }
	
	public int getCProp() { return PREF.getInt(Keys.CURRENT_PROPERTY.key); }	
	public void setCProp(int cprop) { PREF.setInt(Keys.CURRENT_PROPERTY.key, cprop); }
	
	public int getPTL() { return PREF.getInt(Keys.POINT_TO_LEVEL.key); }	
	public void setPTL(int ptl) { PREF.setInt(Keys.POINT_TO_LEVEL.key, ptl); }
	
	public int getPhoto() { return PREF.getInt(Keys.PHOTO.key); }	
	public void setPhoto(int photo) { PREF.setInt(Keys.PHOTO.key, photo); }
	
	public int getSyncproperty_Time() { return PREF.getInt(Keys.SYNCPROPERTY_TIME.key); }
	public void setSyncproperty_Time(int syncptime) { PREF.setInt(Keys.SYNCPROPERTY_TIME.key, syncptime); }
	
	/**
	 * Only persisted values are cleared; the fields, Slots and stamina state are untouched.
	 */
	public void clearPref() { PREF.clear(); }
	
	public LocationCheckinResponse getLocationCheckinResponse() { return checkinResult; }	
	public void setLocationCheckinResponse(LocationCheckinResponse checkinResponse) { checkinResult = checkinResponse; }
	public void clearLocationCheckinResponse() { checkinResult = null; }
	
	public void setRecharge_Time(int rechagetime) {Recharge_Time = rechagetime;}
	public int getRecharge_Time() { return Recharge_Time; }
	
	public void setNewsBadge(int newsBadge) { NewsBadge = newsBadge; }
	public int getNewsBadge() { return NewsBadge; }
}
