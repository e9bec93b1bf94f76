/*
 * Fetches three ranking lists from the server, one API call each, using the current user's token.
 * Each method returns the parsed LadderResponse as received and changes no local state, so they
 * can be called in any order.
 */
package velvitix.onesixfun.service;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.APIRequest;
import velvitix.onesixfun.api.response.LadderResponse;
import velvitix.onesixfun.app.APP;

public class LadderService {
	
	private APP App;
	
	public LadderService(APP app){
		App = app;
	}
	
	public LadderResponse investor(){
		LadderResponse response = new APIRequest()
		.send(API.APICall.LADDER_INVESTOR, App.user.getToken())
		.getJsonObject(LadderResponse.class);
		return response;
	}
	
	public LadderResponse traveller(){
		LadderResponse response = new APIRequest()
		.send(API.APICall.LADDER_TRAVELLER, App.user.getToken())
		.getJsonObject(LadderResponse.class);
		return response;
	}
	
	public LadderResponse landlord(){
		LadderResponse response = new APIRequest()
		.send(API.APICall.LADDER_LANDLORD, App.user.getToken())
		.getJsonObject(LadderResponse.class);
		return response;
	}
	
}
