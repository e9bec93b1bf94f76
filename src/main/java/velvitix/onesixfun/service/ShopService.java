package velvitix.onesixfun.service;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.APIRequest;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.ShopItem;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.orm.entity.Item;

/**
 * The Class ShopService.
 */
public class ShopService {
	
	/** The App. */
	private APP App;

	/**
	 * Instantiates a new shop service.
	 *
	 * @param app the app
	 */
	public ShopService(APP app) {
		this.App = app;
	}

	/**
	 * Gets the all.
	 *
	 * @return the all
	 */
	public ListResponse<ShopItem> getAll() {
		ListResponse<ShopItem> response = new ListResponse<ShopItem>();
		if (App.cachedShopItem == null) {
			response = new APIRequest().send(API.APICall.SHOP_ITEMS, App.user.getToken()).getList(new TypeToken<List<ShopItem>>() {}.getType());
			if (response.Success) {
				App.cachedShopItem = response.List;
			}
		} else {
			response.List = App.cachedShopItem;
			response.setResult(API.APIResult.SUCCESS);
		}
		return response;
	}
	
	/**
	 * Buy.
	 *
	 * @param itemNum the item num
	 * @param num the num
	 * @param price the price
	 * @return the item
	 */
	public Item buy(String itemNum, int num, long price) {
		Item response = new Item();
		if (num * price >= App.user.getCash()) {
			response.setResult(API.APIResult.INSUFFICIENT_CASH);
		} else {
			Item soldItem = sold(itemNum, num, price);
			if (soldItem.Success) new ItemService(App).addItem(soldItem);
			return soldItem;
		}
		return response;
	}
	
	/**
	 * Buy use.
	 *
	 * @param itmNum the itm num
	 * @param price the price
	 * @return the base response
	 */
	public BaseResponse buyUse(String itmNum, long price) {
		
		Purchasable purchasable = Featured.get(itmNum).purchaser;
		BaseResponse response = purchasable.purchase(App);
		if (response.Success) App.user.setCash(App.user.getCash() - price);
		return response;
	}
	
	/**
	 * Sold.
	 *
	 * @param itmNum the itm num
	 * @return the base response
	 */
	public BaseResponse sold(String itmNum) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("itemnum", itmNum));
		BaseResponse response = new APIRequest().send(API.APICall.SHOP_BUYUSE, params, App.user.getToken()).getJsonObject(BaseResponse.class);
		if (response.Success && App.cachedShopItem != null) {
			ShopItem item = new ShopItem();
			item.ItmNum = itmNum;
			int idx = App.cachedShopItem.indexOf(item);
			App.cachedShopItem.get(idx).Qty--;
			App.user.setFeatured(App.user.getFeatured() + ";" + itmNum);
		}
		return response;
	}
	
	/**
	 * Sold.
	 *
	 * @param itmNum the itm num
	 * @param num the num
	 * @param price the price
	 * @return the item
	 */
	public Item sold(String itmNum, int num, long price) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("itemnum", itmNum));
		params.add(new BasicNameValuePair("num", String.valueOf(num)));
		Item response = new APIRequest().send(API.APICall.SHOP_BUY, params, App.user.getToken()).getJsonObject(Item.class);
		if (response.Success && App.cachedShopItem != null) {
			ShopItem item = new ShopItem();
			item.ItmNum = itmNum;
			int idx = App.cachedShopItem.indexOf(item);
			App.cachedShopItem.get(idx).Qty = App.cachedShopItem.get(idx).Qty - num;
			App.user.setCash(App.user.getCash() - num * price);
		}
		return response;
	}
	
	/**
	 * The Interface Purchasable.
	 */
	private interface Purchasable {
		
		/**
		 * Purchase.
		 *
		 * @param app the app
		 * @return the base response
		 */
		public BaseResponse purchase(APP app);
	}
	
	/**
	 * The Enum Featured.
	 */
	public enum Featured {
		
		/** The property slot one. */
		PROPERTY_SLOT_ONE("60007", new Purchasable() {
			@Override
			public BaseResponse purchase(APP app) {
				BaseResponse response = new ShopService(app).sold("60007");
				if (response.Success) app.user.setMP(app.user.getMP() + 1);
				return response;
			}
			
		}), 
		
		/** The property slot two. */
		PROPERTY_SLOT_TWO("60008", new Purchasable() {
			@Override
			public BaseResponse purchase(APP app) {
				BaseResponse response = new ShopService(app).sold("60008");
				if (response.Success) app.user.setMP(app.user.getMP() + 1);
				return response;
			}
		}),
		
		/** The property slot three. */
		PROPERTY_SLOT_THREE("60009", new Purchasable() {
			@Override
			public BaseResponse purchase(APP app) {
				BaseResponse response = new ShopService(app).sold("60009");
				if (response.Success) app.user.setMP(app.user.getMP() + 1);
				return response;
			}
		}),
		
		/** The property bg catsle. */
		PROPERTY_BG_CATSLE("60010", new Purchasable() {
			@Override
			public BaseResponse purchase(APP app) {
				BaseResponse response = new ShopService(app).sold("60010");
				if (response.Success) app.setting.setPropertyBG("60010");
				return response;
			}
		}),
		
		/** The main bg iceage. */
		MAIN_GB_ICEAGE("60011", new Purchasable() {
			@Override
			public BaseResponse purchase(APP app) {
				BaseResponse response = new ShopService(app).sold("60011");
				if (response.Success) app.setting.setMainBG("60011");
				return response;
			}
		});
		
		/**
		 * Instantiates a new featured.
		 *
		 * @param itmNum the itm num
		 * @param purchaser the purchaser
		 */
		Featured(String itmNum, Purchasable purchaser) {
	        this.itmNum = itmNum;
	        this.purchaser = purchaser;
	    }
		
	    /** The itm num. */
	    public String itmNum;
	    
	    /** The purchaser. */
	    public Purchasable purchaser;
		
		/**
		 * Gets the featured entry for an item number.
		 *
		 * @param itmNum the itm num
		 * @return the featured
		 */
		public static Featured get(String itmNum) {
            return lookup.get(itmNum);
        }
		
	    /** The lookup. */
	    private static final Map<String, Featured> lookup = new HashMap<String, Featured>();
	    static {
	        for (Featured f : EnumSet.allOf(Featured.class)) {
	            lookup.put(f.itmNum, f);	
	        } 
	              
	    }
	}
}
