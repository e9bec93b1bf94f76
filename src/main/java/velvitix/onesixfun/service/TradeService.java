package velvitix.onesixfun.service;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.APIRequest;
import velvitix.onesixfun.api.response.AuctionResponse;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.TradeBuyResponse;
import velvitix.onesixfun.api.response.TradeDetailResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.orm.entity.Item;

/**
 * The Class TradeService.
 */
public class TradeService {
	
	/** The App. */
	private APP App;

	/**
	 * Instantiates a new trade service.
	 *
	 * @param app the app
	 */
	public TradeService(APP app) {
		this.App = app;
	}
	
	/**
	 * Gets all trades.
	 *
	 * @param tid the tid
	 * @return the trades
	 */
	public ListResponse<AuctionResponse> getALl(int tid) {
		ListResponse<AuctionResponse> response = new ListResponse<AuctionResponse>();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("tid", String.valueOf(tid)));
		response = new APIRequest().send(API.APICall.ALL_TRADES, params, App.user.getToken()).getList(new TypeToken<List<AuctionResponse>>(){}.getType());
		return response;
	}

	/**
	 * Sell.
	 *
	 * @param iid the iid
	 * @param qty the qty
	 * @param money the money
	 * @param duration the duration
	 * @param shouxufei the shouxufei
	 * @return the auction response
	 */
	public AuctionResponse sell(int iid, int qty, long money, int duration, int shouxufei) {
		AuctionResponse response = new AuctionResponse();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("iid", String.valueOf(iid)));
		params.add(new BasicNameValuePair("qty", String.valueOf(qty)));
		params.add(new BasicNameValuePair("price", String.valueOf(money)));
		params.add(new BasicNameValuePair("duration", String.valueOf(duration)));
		response = new APIRequest().send(API.APICall.TRADE_SELL, params, App.user.getToken()).getJsonObject(AuctionResponse.class);
		if (response.Success){
			long cash = App.user.getCash() - shouxufei;
			App.user.setCash(cash);
			new ItemService(App).updateQty(iid, -qty);
		}
		return response;
	}
	
	/**
	 * Search.
	 *
	 * @param tid the tid
	 * @param searchuser the searchuser
	 * @param searchitem the searchitem
	 * @return the list response
	 */
	public ListResponse<AuctionResponse> search(int tid, String searchuser, String searchitem) {
		ListResponse<AuctionResponse> response = new ListResponse<AuctionResponse>();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("tid", String.valueOf(tid)));
		params.add(new BasicNameValuePair("searchuser", searchuser));
		params.add(new BasicNameValuePair("searchitem", searchitem));
		response = new APIRequest().send(API.APICall.TRADE_SEARCH, params, App.user.getToken()).getList(new TypeToken<List<AuctionResponse>>(){}.getType());
		return response;
	}
	
	/**
	 * Detail.
	 *
	 * @param tid the tid
	 * @param complete the complete
	 * @return the trade detail response
	 */
	public TradeDetailResponse detail(int tid, boolean complete) {
		TradeDetailResponse response = new TradeDetailResponse();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Tid", String.valueOf(tid)));
		params.add(new BasicNameValuePair("Complete", String.valueOf(complete)));
		response = new APIRequest().send(API.APICall.TRADE_DETAIL, params, App.user.getToken()).getJsonObject(TradeDetailResponse.class);
		return response;
	}
	
	/**
	 * Comment.
	 *
	 * @param tid the tid
	 * @param Comment the comment
	 * @return the base response
	 */
	public BaseResponse comment (int tid, String Comment) {
		BaseResponse response = new BaseResponse();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Tid", String.valueOf(tid)));
		params.add(new BasicNameValuePair("Comment", Comment));
		response = new APIRequest().send(API.APICall.TRADE_COMMENT, params, App.user.getToken()).getJsonObject(BaseResponse.class);
		return response;
	}
	
	/**
	 * Buy.
	 *
	 * @param tid the tid
	 * @return the trade buy response
	 */
	public TradeBuyResponse buy(int tid) {
		TradeBuyResponse response = new TradeBuyResponse();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Tid", String.valueOf(tid)));
		response = new APIRequest().send(API.APICall.TRADE_BUY, params, App.user.getToken()).getJsonObject(TradeBuyResponse.class);
		if(response.Success){
			App.user.setCash(response.TCash);
			List<Item> items = new ArrayList<Item>();
			items.add(response.Item);
			ItemService service = new ItemService(App);
			service.transfer(items);
			
		}
		return response;
	}
	
	/**
	 * Cancel.
	 *
	 * @param tid the tid
	 * @return the base response
	 */
	public BaseResponse cancel(int tid) {
		BaseResponse response = new BaseResponse();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Tid", String.valueOf(tid)));
		response = new APIRequest().send(API.APICall.TRADE_CANCEL, params, App.user.getToken()).getJsonObject(BaseResponse.class);
		return response;
	}
	
	/**
	 * Reply.
	 *
	 * @param tid the tid
	 * @param uid the uid
	 * @param re the re
	 * @return the base response
	 */
	public BaseResponse reply(int tid,int uid,String re) {
		BaseResponse response = new BaseResponse();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("tid", String.valueOf(tid)));
		params.add(new BasicNameValuePair("userid", String.valueOf(uid)));
		params.add(new BasicNameValuePair("reply", re));
		response = new APIRequest().send(API.APICall.TRADE_REPLY, params, App.user.getToken()).getJsonObject(BaseResponse.class);
		return response;
		
	}
	
}
