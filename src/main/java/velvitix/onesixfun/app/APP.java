/*
 * Application subclass that builds the app-wide objects once per process and holds state that
 * screens share: the current user, settings, a UserGuid, cached query results and numeric codes
 * passed between activities. onCreate creates User, Setting and UserGuid, loads sounds and opens
 * the database before starting API, Sys and Loc, which depend on the user existing. Screens fill
 * the cached fields, and cleanUpCached drops each list together with the query key it was fetched
 * for.
 */
package velvitix.onesixfun.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.Location;
import velvitix.onesixfun.api.response.ShopItem;
import velvitix.onesixfun.orm.AndroidPersistanceManager;
import velvitix.onesixfun.orm.entity.FriendActivity;
import velvitix.onesixfun.orm.entity.NearbyActivity;
import velvitix.onesixfun.utils.Utility;

public class APP extends Application{

    /**
     * These four codes are static, so they can be read as APP.X without an instance; every other
     * code here needs the APP object.
     */
    public static final int BUY_PROPERTY_REQUESTCODE=23;
    public static final int UPGRADE_PROPERTY_REQUESTCODE=24;
    public static final int SELL_PROPERTY_REQUESTCODE=25;
    public static final int GOTO_PROPERTY_REQUESTCODE=26;

    public User user;
    public Setting setting;
    public UserGuid userguid;
    public List<Location> cachedNearby;
    public String cachedPos;
    public List<Location> cachedLocationSearch;
    public String cachedSearchString;
    public List<NearbyActivity> cachedNearbyActivity;
    public List<FriendActivity> cachedFriendActivity;
    public List<Friend> cachedFriend;
    public List<ShopItem> cachedShopItem;
    public String photoUrl;

    /**
     * Database name and version handed to AndroidPersistanceManager in initDB.
     */
    public final String DBNAME="16FUN";
    public final int DBVER=5;


    public final int OPEN_TIEM=1;
    public final int UNEQUIP_TIEM=2;
    public final int EMPTY_SLOT=3;
    public final int BUY_ITEM=4;
    public final int LOCATIONCHECKIN_DIALOG_RESULT=5;
    public final int REQUEST_FRIENDS=6;
    public final int SETTING_ACTIVITY=7;

    public final int SETTING_PROPERTYBG=9;
    public final int ITEM_ACTIVITY=10;
    public final int CHANGE_CITY=11;
    public final int ADD_LOCATION=12;
    public final int ADD_LOCATION_INFO=13;
    public final int SELECT_CATEGORY=14;
    public final int SELECT_ITEM=15;
    public final int SETUP_SNS=16;
    public final int SETTING_MAINBGCHANGE=18;
    public final int SETTING_PROPERTYBGCHANGE=19;
    public final int SETTING_BUYMAINBG=19;
    public final int SETTING_BUYPROPERTYBG=20;
    public final int HALL_ACTIVITY=21;
    public final int TRADE_BUY=22;

    public final int PROPERTYACT=17;

    public final int ACTIVITY_DETAIL_REQUESTCODE=27;
    public final int AUCTION_ITEM_SELECT=28;
    public final int GOTO_ADDTRADEACTIVITY=29;

    /**
     * Codes from 1000 up never overlap a request code declared here (1 to 29 and 100 to 106), so
     * the value alone shows which group it belongs to.
     */
    public final int ITEM_SOLD=1000;
    public final int ITEM_EQUIPED=1001;
    public final int ITEM_RECHARGE=1002;
    public final int ITEM_CASHOUT=1004;
    public final int UPLOAD_PHOTO_RESULT=1005;
    public final int USER_LOGOFF=1006;
    public final int TRAVEL_HOME=1007;
    public final int TRAVEL_CITY=1008;
    public final int HALL_SETCITY=1009;

    public final int GOTO_CHECKIN_RESULTCODE=1010;
    public final int GOTO_ADDFRIEND_RESULTCODE=1011;
    public final int ACTIVITY_DETAIL_RESULTCODE=1011;
    public final int BACETO_TRADEHOUSE=1012;
    public boolean updateProperty; 
    /**
     * SNS identifiers 100 to 104; the T numbers in Setting.getSyncString use a separate 1 to 4
     * scheme.
     */
    public final int SINA=100;
    public final int RENREN=101;
    public final int KAIXIN=102;
    public final int GTALK=103;
    public final int JIEPANG=104;

    public final int BUY_PROPERTY_FROM_MAIN=105;
    public final int BUY_PROPERTY_FROM_PLIST=106;
    

    @Override
    public void onCreate() {
        super.onCreate();       
        // User is built first because Setting's server calls and the util classes below read
        // App.user.
        user = new User(this);
        setting = new Setting(this);
        userguid = new UserGuid(this);
        Sound.initSound(this);
        initDB();


        // initialize util classes,
        // it requires user.
        API.init(this);
        Sys.init(this);
        // Loc.init registers for location updates here, so tracking starts when the process
        // starts.
        Loc.init(this);

    }


    /**
     * Opens and immediately closes the manager with DBNAME and DBVER, so nothing is left open
     * after startup.
     */
    private void initDB(){
        AndroidPersistanceManager manager=  AndroidPersistanceManager.getInstance(this,DBNAME,DBVER);
        manager.open();
        manager.close();
    }

    /**
     * Reads a meta-data value from this app's manifest; returns null when the key is absent, and
     * also when any exception occurs, such as a null bundle when the manifest has no meta-data,
     * after passing it to Utility.HandleExp.
     */
    public String getMetaData(String item) {
        String data = null;
        try {
            ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            data = bundle.getString(item);
        } catch (Exception e) {
            Utility.HandleExp(e);
        }
        return data;
    }

    /**
     * The last chosen location and item id are kept apart from the cached lists; cleanUpCached
     * does not reset them.
     */
    public Location cachedLocation;


    public Location getCachedLocation() {
        return cachedLocation;
    }

    public void setCachedLocation(Location cachedLocation) {
        this.cachedLocation = cachedLocation;
    }
    
    public int cachedItemid;
    public int getCachedItemid() {
		return cachedItemid;
	}
	public void setCachedItemid(int cachedItemid) {
		this.cachedItemid = cachedItemid;
	}


	@Override
    public void onLowMemory() {
        System.gc();
    }

    /**
     * Clears cachedNearby with cachedPos and cachedLocationSearch with cachedSearchString, so no
     * key outlives its list, then resets the user's last-location-owner flag and removes the
     * user's items; photoUrl, cachedLocation and cachedItemid are left as they are.
     */
    public void cleanUpCached() {
        cachedNearby = null;
        cachedPos = null;

        cachedLocationSearch = null;
        cachedSearchString = null;

        cachedFriend = null;

        cachedNearbyActivity = null;
        cachedFriendActivity = null;

        cachedShopItem = null;

        this.user.setLastLocationOwner(false);
        this.user.removeAllItem();
    }

}
