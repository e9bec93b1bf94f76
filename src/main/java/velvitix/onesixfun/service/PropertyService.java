/*
 * Keeps the user's owned properties in the local "16FUN" database, version 5, in step with the
 * game server. The server calls send form pairs plus the user token. On a successful reply, most
 * of them open the database manager, load, write or delete the affected Property row, and close it
 * again. Several also copy cash, asset or property count from the reply onto App.user.
 * syncProperties replaces the stored rows with a downloaded list, and updateProperties rewrites
 * collect times in bulk from semicolon-separated server strings. Database failures go to
 * Utility.HandleExp and, where a result object exists, mark it DATABASE_ERROR.
 */
package velvitix.onesixfun.service;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import android.database.DatabaseUtils;

import org.apache.http.message.BasicNameValuePair;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.APIRequest;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.PropertyAction;
import velvitix.onesixfun.api.response.PropertyCollectResponse;
import velvitix.onesixfun.api.response.PropertyFixResponse;
import velvitix.onesixfun.api.response.PropertySellResponse;
import velvitix.onesixfun.api.response.PropertyUpgradeResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.exception.AndroidPersistableException;
import velvitix.onesixfun.orm.AndroidPersistanceManager;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.utils.Utility;

public class PropertyService {
	
	private APP App;
	
	public PropertyService(APP app) {
		App=app;
	}
	
	public void syncProperties(List<Property> plist){
		
		AndroidPersistanceManager dbManager;
		
		try {
			dbManager = AndroidPersistanceManager.getInstance(App,"16FUN",5);
			dbManager.open();
			// Copies each downloaded Actions value into the entity's action fields through
			// setAction before storage; entries with null Actions are left as they are.
			for (Property p:plist){
				if (p.Actions!=null)
					p.setAction(p.Actions);
			}
			// The delete with a null argument runs before createBatch, so any rows it removes are
			// gone before plist is written.
			dbManager.delete(Property.class, null);
			dbManager.createBatch(plist);
			dbManager.close();
			// The sync time is stored in whole seconds; 5,432 ms becomes 5. An exception earlier
			// in the try skips this stamp.
			App.user.setSyncproperty_Time((int) (Calendar.getInstance().getTimeInMillis()/1000));
		} catch (Exception e) {
			Utility.HandleExp(e);
		}
	}
	
	public void updateProperties(String aRent, String aConsequence) {
		// The i-th rent value pairs with the i-th row of the pid-ordered query, so rent must
		// follow pid order and have no more entries than there are rows. Consequence entries are
		// used one at a time, only for FLOWER rows.
		String[] rent = aRent.split(";");
		String[] consequence = aConsequence.split(";");
		int consequecneIndex = 0;

		// Ordering by pid is what lines row i up with rent[i].
		String getAllPid = "select pid, renttick, action" + " from property"
				+ " order by pid";

		// $lct$, $consequence$ and $pid$ are placeholders filled in by plain string replacement
		// below.
		String updateRent = "update property"
				+ " set LastCollectTime = $lct$" + " where pid = $pid$";

		String updateRentAndAction = "update property"
				+ " set LastCollectTime = $lct$,"
				+ " Consequence = $consequence$" + " where pid = $pid$";

		// creating container for casting
		HashMap<String, Class<?>> objectCastList = new HashMap<String, Class<?>>();
		// Each returned row is an Object array in select order: index 0 pid, 1 renttick, 2 action.
		objectCastList.put("Pid", Integer.class);
		objectCastList.put("RentTick", Integer.class);
		objectCastList.put("Action", Integer.class);

		AndroidPersistanceManager dbManager;
		try {
			dbManager = AndroidPersistanceManager.getInstance(App, "16FUN", 5);
			dbManager.open();
			List<Object[]> properties = dbManager.execSql(getAllPid,
					objectCastList);

			// prepare final String
			String finalUpdateString = "";

			for (int i = 0; i < rent.length; i++) {
				// Integer division of rent by renttick sets the collect time back from now. With
				// now 10,000, rent 600 and renttick 60, this stores 10,000 - 10 = 9,990. A
				// renttick of 0 throws, and the catch abandons the whole update.
				long nextCollectTime = (Calendar.getInstance()
						.getTimeInMillis() / 1000)
						- (Integer.parseInt(rent[i]) / Integer
								.parseInt(properties.get(i)[1].toString()));
				String currentUpdateString = null;
				// Only FLOWER rows also set Consequence. The value is quoted by sqlEscapeString,
				// and the consequence index advances only in this branch.
				if ((Integer) properties.get(i)[2] == API.APIPropertyAction.FLOWER.action) {
					currentUpdateString = new String(updateRentAndAction);
					currentUpdateString = currentUpdateString.replace(
							"$consequence$", DatabaseUtils.sqlEscapeString(
									consequence[consequecneIndex++].toString()));
				} else {
					currentUpdateString = new String(updateRent);
				}

				currentUpdateString = currentUpdateString.replace("$lct$",
						String.valueOf(nextCollectTime));
				currentUpdateString = currentUpdateString.replace("$pid$",
						properties.get(i)[0].toString());

				// concatenating final String
				if ((i + 1) < rent.length)
					finalUpdateString += currentUpdateString + ";";
				else
					finalUpdateString += currentUpdateString;
			}

			// All statements go to execSql in one call, with no cast map.
			dbManager.execSql(finalUpdateString, null);
			dbManager.close();
		} catch (Exception e) {
			Utility.HandleExp(e);
		}
	}
	
	public Property getProperty(int pid){
		Property property=new Property();
		AndroidPersistanceManager dbManager;
		
		try {
			dbManager = AndroidPersistanceManager.getInstance(App,"16FUN",5);
			dbManager.open();
			property=dbManager.Load(Property.class, pid);
			// upgrade is computed here rather than read from the row: CLevel 3 with MPL 5 gives
			// true, CLevel 5 gives false.
			property.upgrade=property.CLevel<App.user.getMPL();
			dbManager.close();
		} catch (Exception e) {
			Utility.HandleExp(e);
			// If Load throws, the empty Property made above is returned with this error result.
			property.setResult(API.APIResult.DATABASE_ERROR);
		}
		return property;
	}
	
	public ListResponse<Property> getAll() {
		ListResponse<Property> ret = new ListResponse<Property>();
		AndroidPersistanceManager dbManager;
		
		try {
			dbManager = AndroidPersistanceManager.getInstance(App,"16FUN",5);
			dbManager.open();
			// Rows are ordered by Pid, then each gets the same upgrade flag as in getProperty.
			ret.List = dbManager.getAll(Property.class, null, "Pid", null);
			for(int i = 0; i< ret.List.size(); i++){
				ret.List.get(i).upgrade = (ret.List.get(i).CLevel < App.user.getMPL());
			}
			dbManager.close();
			// SUCCESS is set only after the loop and close finish.
			ret.setResult(API.APIResult.SUCCESS);
		} catch (Exception e) {
			Utility.HandleExp(e);
			ret.setResult(API.APIResult.DATABASE_ERROR);
		}
		
		return ret;
	}
	
	/**
	 * purchasable
	 */
	
	public ListResponse<Property> purchasable(){
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		APIRequest request=new APIRequest();
		// Sends an empty parameter list, so only the token goes with the request.
		return request.send(API.APICall.PROPERTY_PURCHASABLE,params, App.user.getToken()).getList(new TypeToken<List<Property>>() {}.getType());
	}
	
	/**
	 * upgrade
	 */
	
	public PropertyUpgradeResponse upgrade(int pid,List<String> itemstr,List<Item> itemlist,boolean requireSync){
		String items="";
		// Collects the Iids of equipped items aimed at property upgrade, each followed by a
		// semicolon; Iids 4 and 9 give "4;9;". With no match, the items pair is not sent.
		for (Item item:App.user.getEquip()){
			if (item.Act==API.APIItemAction.EQUIP.act && item.EqTo==API.APIItemEquipTo.PROPERTY_UPGRADE.eqTo)
				items+=item.Iid+";";
		}
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("pid",String.valueOf(pid)));
		if (items.length()>0)
			params.add(new BasicNameValuePair("items",items));
		// The Sync pair is sent only when requested and the stored sync string is non-empty.
		if (requireSync && App.setting.getSyncString().length()>0)
			params.add(new BasicNameValuePair("Sync",App.setting.getSyncString()));
		
		APIRequest request=new APIRequest();
		PropertyUpgradeResponse pur=request.send(API.APICall.PROPERTY_UPGRADE,params, App.user.getToken()).getJsonObject(PropertyUpgradeResponse.class);
		if (pur.Success){
			// A NORMAL or FLOWER status means the upgrade applied: the row takes the new rent,
			// level and growth values, cash and asset come from the reply, and equipped upgrade
			// items and materials are consumed. Any other status only stores the returned actions.
			if (Property.PropertyStatus.get(pur.GStatus)==Property.PropertyStatus.NORMAL || Property.PropertyStatus.get(pur.GStatus)==Property.PropertyStatus.FLOWER){
				AndroidPersistanceManager dbManager;
				try {
					dbManager = AndroidPersistanceManager.getInstance(App,"16FUN",5);
					dbManager.open();
					
					Property p=dbManager.Load(Property.class, pid);
					// Upgrading restarts the rent clock at the current time in seconds.
					p.LastCollectTime=Calendar.getInstance().getTimeInMillis()/1000;
					p.MRent=pur.MRent;
					p.RentTick=pur.RentTick;
					p.CLevel=pur.CLevel;
					p.CTU=pur.CTU;
					p.Growth=pur.Growth;
					// CValue accumulates Growth while Growth is overwritten; value 100 with growth
					// 8 becomes 108.
					p.CValue+=pur.Growth;
					p.ItemForUpgrade=pur.ItemForUpgrade;
					
					if (Property.PropertyStatus.get(pur.GStatus)!=Property.PropertyStatus.NORMAL && Property.PropertyStatus.get(pur.GStatus)!=Property.PropertyStatus.FLOWER && pur.Actions!=null)
						p.setAction(pur.Actions);
					
					dbManager.update(p);
					dbManager.close();
					
					App.user.setCash(pur.TCash);
					App.user.setAsset(pur.Asset);
					
					ItemService iservice=new ItemService(App);
					iservice.consumeItems(API.APIItemEquipTo.PROPERTY_UPGRADE);
					// Rewrites the caller's itemstr in place. Each entry's ItmNum is replaced with
					// its Iid, e.g. "3|2" becomes "17|2" for ItmNum 3 and Iid 17.
					for (int i=0;i<itemstr.size();i++){
						for (Item item:itemlist){
							if (itemstr.get(i).startsWith(item.ItmNum + "|")){
								itemstr.set(i,item.Iid + itemstr.get(i).substring(itemstr.get(i).indexOf("|")));
								break;
							}
						}
					}
					// consumeMats gets the Iid-keyed strings, so it must follow the rewrite loop.
					iservice.consumeMats(itemstr);
					return pur;
				} catch (Exception e) {
					Utility.HandleExp(e);
					// The server has already reported success here; only the result code records
					// the local failure.
					pur.setResult(API.APIResult.DATABASE_ERROR);
				}
			}else{
				AndroidPersistanceManager dbManager;
				try {
					dbManager = AndroidPersistanceManager.getInstance(App,"16FUN",5);
					dbManager.open();
					Property p=dbManager.Load(Property.class, pid);
					p.setAction(pur.Actions);
					dbManager.update(p);
					dbManager.close();
				} catch (Exception e) {
					Utility.HandleExp(e);
					pur.setResult(API.APIResult.DATABASE_ERROR);
				}
			}
		}
		return pur;
	}
	
	/**
	 * collect
	 */
	
	public Property collect(int pid){
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("pid",String.valueOf(pid)));
		APIRequest request=new APIRequest();
		PropertyCollectResponse pcr=request.send(API.APICall.PROPERTY_COLLECTRENT,params, App.user.getToken()).getJsonObject(PropertyCollectResponse.class);
		// Starts empty so a failed request still returns an object carrying the result.
		Property p = new Property();
		if (pcr.Success){
			if (Property.PropertyStatus.get(pcr.GStatus)==Property.PropertyStatus.NORMAL || Property.PropertyStatus.get(pcr.GStatus)==Property.PropertyStatus.FLOWER){
				AndroidPersistanceManager dbManager;
				try {
					dbManager = AndroidPersistanceManager.getInstance(App,"16FUN",5);
					dbManager.open();
					p=dbManager.Load(Property.class, pid);
					// Collecting restarts the rent clock at now, and cash is replaced by the
					// reply's TCash.
					p.LastCollectTime=Calendar.getInstance().getTimeInMillis()/1000;
					dbManager.update(p);
					dbManager.close();
					
					App.user.setCash(pcr.TCash);
				} catch (Exception e) {
					Utility.HandleExp(e);
					pcr.setResult(API.APIResult.DATABASE_ERROR);
				}
			}else{
				AndroidPersistanceManager dbManager;
				try {
					dbManager = AndroidPersistanceManager.getInstance(App,"16FUN",5);
					dbManager.open();
					p=dbManager.Load(Property.class, pid);		
					p.setAction(pcr.Actions);
					dbManager.update(p);
					dbManager.close();
				} catch (Exception e) {
					Utility.HandleExp(e);
					pcr.setResult(API.APIResult.DATABASE_ERROR);
				}
			}
		}
		// The returned Property carries the result mapped from pcr.Code, not pcr's own result
		// object.
		p.setResult(API.APIResult.get(pcr.Code));
		return p;
	}
	
	/**
	 * sell
	 */
	
	public PropertySellResponse sell(int pid,boolean requireSync){
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("pid",String.valueOf(pid)));
		if (requireSync && App.setting.getSyncString().length()>0)
			params.add(new BasicNameValuePair("Sync",App.setting.getSyncString()));
		APIRequest request=new APIRequest();
		PropertySellResponse psr=request.send(API.APICall.PROPERTY_SELL,params, App.user.getToken()).getJsonObject(PropertySellResponse.class);
		if (psr.Success){
			if (Property.PropertyStatus.get(psr.GStatus)==Property.PropertyStatus.NORMAL || Property.PropertyStatus.get(psr.GStatus)==Property.PropertyStatus.FLOWER){			
				AndroidPersistanceManager dbManager;
				try {
					dbManager = AndroidPersistanceManager.getInstance(App,"16FUN",5);
					dbManager.open();
					Property p=new Property();
					p.Pid=pid;
					// A fresh Property holding only Pid is what gets passed to delete; no row is
					// loaded first.
					dbManager.delete(p);
					dbManager.close();
					
					App.user.setCash(psr.TCash);
					App.user.setAsset(psr.Asset);
					// The owned-property count drops by one only on a NORMAL or FLOWER reply,
					// matching the increment in buy.
					App.user.setCProp(App.user.getCProp() - 1);
				} catch (Exception e) {
					Utility.HandleExp(e);
					psr.setResult(API.APIResult.DATABASE_ERROR);
				}
			}else{
				AndroidPersistanceManager dbManager;
				try {
					dbManager = AndroidPersistanceManager.getInstance(App,"16FUN",5);
					dbManager.open();
					Property p=dbManager.Load(Property.class, pid);
					p.setAction(psr.Actions);		
					dbManager.update(p);
					dbManager.close();
				} catch (Exception e) {
					Utility.HandleExp(e);
					psr.setResult(API.APIResult.DATABASE_ERROR);
				}
			}
		}
		return psr;
	}
	
	/**
	 * buy
	 */
	
	public Property buy(int lid,boolean requireSync){
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("lid",String.valueOf(lid)));
		if (requireSync && App.setting.getSyncString().length()>0)
			params.add(new BasicNameValuePair("Sync",App.setting.getSyncString()));
		APIRequest request=new APIRequest();
		// The reply itself is parsed as the new Property, including the purchase totals TCash and
		// Asset copied to the user below.
		Property p=request.send(API.APICall.PROPERTY_BUY,params, App.user.getToken()).getJsonObject(Property.class);
		if (p.Success){
			AndroidPersistanceManager dbManager;
			try {
				dbManager = AndroidPersistanceManager.getInstance(App,"16FUN",5);
				dbManager.open();
				// The rent clock and upgrade flag are set locally before the row is created, as
				// getProperty does.
				p.LastCollectTime=Calendar.getInstance().getTimeInMillis()/1000;
				p.upgrade=(p.CLevel<App.user.getMPL());
				dbManager.create(p);
				dbManager.close();
				App.user.setCash(p.TCash);
				App.user.setAsset(p.Asset);
				App.user.setCProp(App.user.getCProp() + 1);
				
				// When the bought location is the user's last location, that cached location is
				// refreshed from the new property.
				if (App.user.getLastLocationId()==lid)
					App.user.setLastLocation(p.Name, 
							p.Lid, p.CValue, 
							p.Trend, p.TotalOwner, 
							App.user.getStatus(), true, 
							p.TotalCheckin);
			} catch (Exception e) {
				Utility.HandleExp(e);
				p.setResult(API.APIResult.DATABASE_ERROR);
			}
		}
		return p;
	}
	
	/**
	 * action
	 */
	
	public PropertyAction act(int tuid,int pid,String message,int iid,int cost){
		// cost is not sent to the server; it is used only to adjust stamina locally.
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("TUid",String.valueOf(tuid)));
		params.add(new BasicNameValuePair("Pid",String.valueOf(pid)));
		params.add(new BasicNameValuePair("message",message));
		params.add(new BasicNameValuePair("Iid",String.valueOf(iid)));
		APIRequest request=new APIRequest();
		PropertyAction pa=request.send(API.APICall.PROPERTY_ACTION, params, App.user.getToken()).getJsonObject(PropertyAction.class);
		if (pa.Success){
			try{
				ItemService is=new ItemService(App);
				is.consumeItem(iid);
				// UseStamina gets the negated cost, so cost 3 passes -3.
				App.user.UseStamina(-cost);
			} catch (Exception e) {
				Utility.HandleExp(e);
				pa.setResult(API.APIResult.DATABASE_ERROR);
			}
			
			// Only when the target user is the current user is the local row updated with the
			// action details from the reply.
			if (App.user.getUid()==tuid){
				// Here the manager is obtained and opened outside the try, and the finally closes
				// it whether or not Load or update throws.
				AndroidPersistanceManager dbManager = AndroidPersistanceManager.getInstance(App,"16FUN",5);
				dbManager.open();
				
				try {
					Property p=dbManager.Load(Property.class, pid);
					p.ActionId=pa.ActionId;
					p.FUid=pa.FUid;
					p.Action=pa.Action;
					p.ActDetail=pa.ActDetail;
					p.CreateTime=pa.CreateTime;
					p.ActName=pa.Name;
					p.Photo=pa.Photo;
					p.Consequence=pa.Consequence;
					p.Message=pa.Message;
					dbManager.update(p);
				} catch (AndroidPersistableException e) {
					e.printStackTrace();
					pa.setResult(API.APIResult.DATABASE_ERROR);
				} finally {
					dbManager.close();
				}
			}
		
		}
		return pa;
	}
	
	/**
	 * fix
	 */
	
	public BaseResponse fix(int pid){
		PropertyFixResponse pf=new PropertyFixResponse();
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("pid",String.valueOf(pid)));
		APIRequest request=new APIRequest();
		BaseResponse pfr=request.send(API.APICall.PROPERTY_FIX,params, App.user.getToken()).getJsonObject(BaseResponse.class);
		if (pfr.Success){
			AndroidPersistanceManager dbManager;
			try {
				dbManager = AndroidPersistanceManager.getInstance(App,"16FUN",5);
				dbManager.open();
				Property p=dbManager.Load(Property.class, pid);
				// A successful fix clears the stored action on the row through clearAction.
				p.clearAction();
				dbManager.update(p);
				dbManager.close();
			} catch (Exception e) {
				Utility.HandleExp(e);
				pfr.setResult(API.APIResult.DATABASE_ERROR);
			}
		}
		return pfr;
	}
	public boolean hasSameProperty(){
		boolean temp= false;
		// Returns true when some Cid has 15 or more properties at level 5 or above, such as 15
		// rows with Cid 7 and CLevel 5. A null or empty result, or an exception, gives false.
		String checkProperty="SELECT Cid FROM Property WHERE Clevel>=5 GROUP BY Cid HAVING COUNT(Cid)>= 15";
		
		AndroidPersistanceManager databaseManager;
		HashMap<String, Class<?>> objectCastList = new HashMap<String, Class<?>>();
		objectCastList.put("Cid", Integer.class);
		try{
		 databaseManager = AndroidPersistanceManager.getInstance(App, "16FUN", 5);

		 databaseManager.open();
		 
		 List<Object[]> same = databaseManager.execSql(checkProperty, objectCastList);
		 if ( same != null  ){
		 if ( same.size() > 0 ) 
		 temp = true;
		 else
		 temp = false;
		 }
		 databaseManager.close();
		}catch(Exception ex){
		Utility.HandleExp(ex);
		}
		 return temp;
	}
}
