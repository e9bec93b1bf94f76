/*
 * Keeps a local Item table in step with the game server and serves filtered views of it to
 * callers. Every database method gets an AndroidPersistanceManager for "16FUN" version 5, opens
 * it, runs its query or update and closes it. List reads return a ListResponse with SUCCESS, or
 * DATABASE_ERROR after Utility.HandleExp. The sell, cashout and recharge calls post to the server
 * with the user's token, and only on Success do they remove one unit locally and copy returned
 * totals into App.user. Each row carries Qty, the owned count, and ShowQty, the count listed in
 * the inventory, which leaves out equipped copies.
 */
package velvitix.onesixfun.service;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.API.APIItemAction;
import velvitix.onesixfun.api.API.APIItemEquipTo;
import velvitix.onesixfun.api.API.APIResult;
import velvitix.onesixfun.api.APIRequest;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.ItemCashoutResponse;
import velvitix.onesixfun.api.response.ItemRechargeResponse;
import velvitix.onesixfun.api.response.ItemSoldResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.exception.AndroidPersistableException;
import velvitix.onesixfun.orm.AndroidPersistanceManager;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.utils.Utility;

public class ItemService {
	
	/**
	 * Shared app state; methods read and write its user object for the token, level, equipped
	 * list, badge and totals.
	 */
	private APP App;
	
	public ItemService(APP app){
		App = app;
	}
	
	/**
	 * Replaces local items with a server list: rows are deleted with a null filter, the given
	 * items are batch-inserted, and the item badge is reset to 0.
	 */
	public void syncItems(List<Item> Items){
		BaseResponse response = new BaseResponse();
		try{
			for(Item data: Items){
				// Synced items are marked not new, and ShowQty starts equal to Qty, so nothing is
				// hidden as equipped at this point.
				data.newItem = 0;
				data.ShowQty = data.Qty;
			}
			AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
					"16FUN", 5);
			apm.open();
			apm.delete(Item.class, null);
			apm.createBatch(Items);
			apm.close();
			
			App.user.setItemBadge(0);
			
			response.setResult(APIResult.SUCCESS);
			
		} catch (Exception e){
			Utility.HandleExp(e);
			response.setResult(APIResult.DATABASE_ERROR);
		}
	}
	
	/**
	 * Loads one row by Iid. If an exception occurs, the empty Item built above comes back with
	 * DATABASE_ERROR set.
	 */
	public Item getItem(int Iid){
		Item item = new Item();
		
		try{
			AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
					"16FUN", 5);
			apm.open();
			item = apm.Load(Item.class, Iid);
			apm.close();
		} catch (Exception e){
			Utility.HandleExp(e);
			item.setResult(APIResult.DATABASE_ERROR);
		}
		
		return item;
	}
	
	/**
	 * Lists only rows with a visible quantity, ordered by Iid.
	 */
	public ListResponse<Item> getAll(){
		ListResponse<Item> response = new ListResponse<Item>();
		
		try{
			AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
					"16FUN", 5);
			apm.open();
			response.List = apm
					.getAll(Item.class, "ShowQty > 0", "Iid", null);
			apm.close();
			response.setResult(APIResult.SUCCESS);
		} catch (Exception e){
			Utility.HandleExp(e);
			response.setResult(APIResult.DATABASE_ERROR);
		}
		return response;
	}
	
	/**
	 * Each entry's text before the first "|" is an ItmNum. For example, {"40001|2","40002|1"}
	 * becomes "40001,40002" for an IN clause. A null or empty array returns Success false without
	 * a query.
	 */
	public ListResponse<Item> getItemCounts(String[] ItemForUpgrade){
		ListResponse<Item> response = new ListResponse<Item>();
		if (ItemForUpgrade == null || ItemForUpgrade.length == 0) {
			response.Success = false;
			return response;
		}
		
		String ItemNumList = "";
		for(int i = 0; i < ItemForUpgrade.length;i++){
			ItemNumList += ItemForUpgrade[i].split("\\|")[0];
			if(i != ItemForUpgrade.length - 1){
				ItemNumList += ",";
			}
		}
		
		// Catches a lone entry with an empty prefix, such as {"|3"}, which yields "".
		if(ItemNumList.length() == 0){
			response.Success = false;
			return response;
		}
		
		try{
			AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
					"16FUN", 5);
			apm.open();
			response.List = apm
					.getAll(Item.class, "ItmNum IN (" + ItemNumList+ ")", null, null);
			apm.close();
			response.setResult(APIResult.SUCCESS);
		} catch (Exception e){
			Utility.HandleExp(e);
			response.setResult(APIResult.DATABASE_ERROR);
		}
		
		return response;
	}
	
	/**
	 * Builds a filter from the action code, the user's current level as a ceiling on RqrLvl, an
	 * optional EqTo when equip is non-null, and ShowQty > 0.
	 */
	public ListResponse<Item> getFilteredItems(APIItemAction act, APIItemEquipTo equip){
		ListResponse<Item> response = new ListResponse<Item>();
		
		try{
			AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
					"16FUN", 5);
			apm.open();
			String where = "Act = " + act.act +
					" and RqrLvl<=" + App.user.getLvl();
			if(equip != null)
				where += " and EqTo = " +equip.eqTo;
			where += " and ShowQty > 0";
			response.List = apm.getAll(Item.class, where, null , null);
			apm.close();
			response.setResult(APIResult.SUCCESS);
		} catch (Exception e){
			Utility.HandleExp(e);
			response.setResult(APIResult.DATABASE_ERROR);
		}
		
		return response;
	}
	
	/**
	 * The badge is cleared first. The same where string is then used twice, once to read and once
	 * to set newItem to 0. Because the read runs before the update, the returned items still carry
	 * their newItem flags.
	 */
	public ListResponse<Item> getPowerup(){
		App.user.setItemBadge(0);
		
		ListResponse<Item> response = new ListResponse<Item>();
		
		try{
			AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
					"16FUN", 5);
			apm.open();
			
			String where = "(Act = " + APIItemAction.EQUIP.act;
			where += " or Act = " + APIItemAction.CASHOUT.act;
			where += " or Act = " + APIItemAction.RECHARGE.act + ")";
			where += " and ShowQty > 0";
			response.List = apm.getAll(Item.class, where, null , null);
			
			ContentValues cv = new ContentValues();
			cv.put("newItem", 0);
			apm.update(Item.class, cv, where);
			
			apm.close();
			response.setResult(APIResult.SUCCESS);
		} catch (Exception e){
			Utility.HandleExp(e);
			response.setResult(APIResult.DATABASE_ERROR);
		}
		
		return response;
	}
	
	/**
	 * Works like getPowerup for BUILD and ACTION items, but has no ShowQty filter, so rows with
	 * nothing visible are returned too.
	 */
	public ListResponse<Item> getMaterial(){
		App.user.setItemBadge(0);
		
		ListResponse<Item> response = new ListResponse<Item>();
		
		try{
			AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
					"16FUN", 5);
			apm.open();
			
			String where = "(Act = " + APIItemAction.BUILD.act;
			where += " or Act = " + APIItemAction.ACTION.act + ")";
			
			response.List = apm.getAll(Item.class, where, null , null);
			
			ContentValues cv = new ContentValues();
			cv.put("newItem", 0);
			apm.update(Item.class, cv, where);
			
			apm.close();
			response.setResult(APIResult.SUCCESS);
		} catch (Exception e){
			Utility.HandleExp(e);
			response.setResult(APIResult.DATABASE_ERROR);
		}
		
		return response;
	}
	
	/**
	 * Returns rows for three fixed item numbers.
	 */
	public ListResponse<Item> getAddAdrMaterial(){
		ListResponse<Item> response = new ListResponse<Item>();
		
		try{
			AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
					"16FUN", 5);
			apm.open();
			String where =  "ItmNum IN (40001,40002,40003)";
			response.List = apm
					.getAll(Item.class, where
							, null, null);
			apm.close();
			response.setResult(APIResult.SUCCESS);
		} catch (Exception e){
			Utility.HandleExp(e);
			response.setResult(APIResult.DATABASE_ERROR);
		}
		return response;
	}
	
	/**
	 * On Success, one unit of Iid is removed locally and the server's TCash becomes the user's
	 * cash. A failed response leaves local state unchanged.
	 */
	public ItemSoldResponse sell(int Iid){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Iid", String.valueOf(Iid)));
		ItemSoldResponse response = 
				new APIRequest().send(API.APICall.ITEM_SELL, params, App.user.getToken()).
				getJsonObject(ItemSoldResponse.class);
		
		if(response.Success){
			consumeItem(Iid);
			App.user.setCash(response.TCash);
		}
		
		return response;
	}
	
	/**
	 * Sends the item with a cash and point amount. On Success it removes one unit and applies the
	 * server's totals to the user.
	 */
	public ItemCashoutResponse cashout(int Iid, int Cash, int Point){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Iid", String.valueOf(Iid)));
		params.add(new BasicNameValuePair("Cash", String.valueOf(Cash)));
		params.add(new BasicNameValuePair("Point", String.valueOf(Point)));
		ItemCashoutResponse response = 
				new APIRequest().send(API.APICall.ITEM_CASHOUT, params, App.user.getToken()).
				getJsonObject(ItemCashoutResponse.class);
		if(response.Success){
			consumeItem(Iid);
		}
		
		if(response.Success){
			App.user.setCPoint(response.TPoints);
			// On a level-up, the level is raised by one and DingAnimate is chosen. For example, if
			// the user's MP is 2 and MProperty is 3, the result is 1. Otherwise, a higher MPLevel
			// than the current MPL gives 2. Any other case gives 3.
			if(response.Ding){
				App.user.setLvl(App.user.getLvl() + 1);
				App.user.setPTL(response.PTL);
				// These must be read before the setMPL and setMP calls below overwrite them with
				// the response values. Otherwise both comparisons would see equal numbers.
				int CMPL = App.user.getMPL();
				int CMP = App.user.getMP();
				if(response.MProperty > CMP){
					response.DingAnimate = 1;
					response.DingText = "增加一处房产";
				}else if(response.MPLevel > CMPL){
					response.DingAnimate = 2;
					response.DingText = "提升房产等级";
				} else { response.DingAnimate = 3; response.DingText = "奖励物品";}
			}
			App.user.setCash(response.TCash);
			App.user.setMPL(response.MPLevel);
			App.user.setMP(response.MProperty);
		}
		return response;
	}
	
	/**
	 * On Success, one unit is removed locally and the user's Stamina and Recharge are set from the
	 * response.
	 */
	public ItemRechargeResponse recharge(int Iid){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Iid", String.valueOf(Iid)));
		ItemRechargeResponse response = 
				new APIRequest().send(API.APICall.ITEM_RECHARGE, params, App.user.getToken()).
				getJsonObject(ItemRechargeResponse.class);
		
		if(response.Success){
			consumeItem(Iid);
		}
		
		if(response.Success){
			App.user.setStamina(response.Stamina);
			App.user.setRecharge(response.Recharge);
		}
		
		return response;
	}
	
	/**
	 * Adds a signed delta to Qty and sets ShowQty to the new Qty. A missing row is ignored. The
	 * exception is caught inside, so close still runs.
	 */
	public void updateQty(int Iid, int Qty){
		AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
				"16FUN", 5);
		apm.open();
		try {
			Item item = apm.Load(Item.class, Iid);
			
			if(item != null){
				item.Qty += Qty;
				item.ShowQty = item.Qty;
				apm.update(item);
			}
		} catch (AndroidPersistableException e) {
			e.printStackTrace();
		}
		
		apm.close();
	}
	
	/**
	 * Matches each incoming item on ItmNum plus RqrLvl. A matched row takes the server Qty, and
	 * its ShowQty is reduced by the equipped entries with the same Iid. For example, Qty 3 with
	 * one equipped gives ShowQty 2. An unmatched item is inserted with ShowQty equal to Qty.
	 */
	public void transfer(List<Item> items){
		AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
				"16FUN", 5);
		apm.open();
		try {
			for (Item nItem: items){
				List<Item> l = apm.getAll(Item.class, "ItmNum = " + nItem.ItmNum
						+ " and RqrLvl = " + nItem.RqrLvl  , null, null);
				if (l.size() > 0){
					Item cItem = l.get(0);
					ContentValues cv = new ContentValues();
					cv.put("Qty", nItem.Qty);
					// equipped copies are not shown in the inventory
					int EquipedCount = 0;
					for(Item data:App.user.getEquip()){
						if(data.Iid == cItem.Iid){
							EquipedCount++;
						} 
					}
					cv.put("ShowQty", nItem.Qty - EquipedCount);
					apm.update(Item.class, cv, "Iid=" + cItem.Iid);
				} else {
					nItem.ShowQty = nItem.Qty;
					apm.create(nItem);
				}
			}
		} catch (AndroidPersistableException e) {
			e.printStackTrace();
		}
		
		apm.close();
	}
	
	/**
	 * Removes one unit: Qty 3 with ShowQty 2 becomes 2 and 1, and Qty 1 deletes the row.
	 */
	public void consumeItem(int Iid){
		try{
			AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
					"16FUN", 5);
			apm.open();
			Item item = apm.Load(Item.class, Iid);
			if(item.Qty > 1) {
				item.Qty--;
				item.ShowQty--;
				apm.update(item);
			} else {
				apm.delete(item);
			}
			apm.close();
		} catch (Exception e) {
			Utility.HandleExp(e);
		}
	}
	
	/**
	 * Walks the equipped list from the end, so removing entry i-1 does not shift the entries still
	 * to visit. Each item equipped to eqTo loses one unit, or its row is deleted at Qty 1, and
	 * ShowQty is set to the new Qty.
	 */
	public void consumeItems(APIItemEquipTo eqTo){
		try{
			AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
					"16FUN", 5);
			apm.open();
			int count = App.user.getEquip().size();
			for(int i = count; i > 0; i--) {
				if(App.user.getEquip().get(i-1).EqTo ==  eqTo.eqTo){
					Item item = apm.Load(Item.class,App.user.getEquip().get(i-1).Iid);
					if(item.Qty == 1) {
						apm.delete(item);
					} else {
						item.Qty--;
						item.ShowQty = item.Qty;
						apm.update(item);
					}
					App.user.removeItem(App.user.getEquip().get(i-1));
				}
			}
			apm.close();
		} catch (Exception e) {
			Utility.HandleExp(e);
		}
	}
	
	/**
	 * Each entry is "Iid|count". The row is deleted when Qty is 1 or not above count. Otherwise
	 * both quantities drop by count, so "12|2" on Qty 5 leaves 3. The finally block closes the
	 * manager even after a parse or load failure.
	 */
	public void consumeMats(List<String> itemList){
		AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
				"16FUN", 5);
		try{
			apm.open();
			for(int i = 0; i < itemList.size(); i ++) {
				Item item = apm.Load(Item.class, Integer.parseInt(itemList.get(i).split("\\|")[0]));
				if(item.Qty == 1 || item.Qty <= Integer.parseInt(itemList.get(i).split("\\|")[1])) {
					apm.delete(item);
				} else {
					item.Qty -= Integer.parseInt(itemList.get(i).split("\\|")[1]);
					item.ShowQty -= Integer.parseInt(itemList.get(i).split("\\|")[1]);
					apm.update(item);
				}
			}
		} catch (Exception e) {
			Utility.HandleExp(e);
		} finally {
			apm.close();
		}
	}
	
	/**
	 * Merges on ItmNum plus RqrLvl. The badge grows by the quantity gained, and ShowQty keeps the
	 * existing hidden count. For example, an existing row with Qty 4 and ShowQty 3, updated to Qty
	 * 6, raises the badge by 2 and sets ShowQty to 5.
	 */
	public void addItem(Item nItem){
		try{
			AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
					"16FUN", 5);
			apm.open();
			
			List<Item> l = apm.getAll(Item.class,
					"ItmNum = " + nItem.ItmNum
					+ " and RqrLvl = " + nItem.RqrLvl
					, null, null);
			
			if(l.size() > 0) {
				Item cItem = l.get(0);
				App.user.setItemBadge(App.user.getItemBadge() + nItem.Qty - cItem.Qty);
				
				nItem.ShowQty = nItem.Qty - (cItem.Qty - cItem.ShowQty);
				apm.update(nItem);				
			} else {
				nItem.ShowQty = nItem.Qty;
				apm.create(nItem);
			}
			apm.close();
		} catch (Exception e) {
			Utility.HandleExp(e);
		}
	}
	
	public void addItems(List<Item> cItems){
		try{
			AndroidPersistanceManager apm = AndroidPersistanceManager.getInstance(App,
					"16FUN", 5);
			apm.open();
			// Builds "(a,b,c)" from the ItmNum values. The length check below skips the query for
			// an empty list, where the text is just "(".
			String itemList = "(";
			for (Item nItem: cItems) {
				itemList += nItem.ItmNum + ",";
			}
			
			List<Item> l = new ArrayList<Item>();
			if (itemList.length() > 1)
			{
				itemList = itemList.substring(0, itemList.length() -1 ) + ")";
				l = apm.getAll(Item.class,
						"ItmNum in " + itemList
						, null, null);
			}
			
			List<Item> updateList = new ArrayList<Item>();
			List<Item> insertList = new ArrayList<Item>();
			int qty = 0;
			for(Item nItem: cItems){
				// Matching depends on Item's equals against the rows loaded by ItmNum. Matched
				// items gain one unit on their stored row, loaded by Iid. Unmatched items are
				// inserted as new with a quantity of 1.
				boolean containQty = l.contains(nItem);
				if(containQty){
					updateList.add(nItem);
				} else {
					nItem.newItem = 1;
					nItem.Qty = 1;
					nItem.ShowQty = 1;
					insertList.add(nItem);
				}
				qty ++;
			}
			
			if(itemList.length() > 0){
				for(Item nItem: updateList){
					Item fItem = apm.Load(Item.class, nItem.Iid);
					fItem.Qty += 1;
					fItem.ShowQty += 1;
					apm.update(fItem);
				}
			}
				
			if(insertList.size() > 0){
				apm.createBatch(insertList);
			}
			
			apm.close();
		} catch (Exception e) {
			Utility.HandleExp(e);
		}
	}
	
}
