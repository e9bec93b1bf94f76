/*
 * Wraps the notification endpoints: it fetches the list, marks one notification read by its id,
 * and clears them all. Each call goes through a new APIRequest carrying the current user's token.
 */
package velvitix.onesixfun.service;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.APIRequest;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.NotificationResponse;
import velvitix.onesixfun.app.APP;

public class NotificationService {
	private APP App;
	
	public NotificationService(APP app) {
		App=app;
	}
	
	/**
	 * notification
	 */
	
	public ListResponse<NotificationResponse> getNotification(){

		APIRequest request=new APIRequest();	
		// This send overload takes no parameter list; the TypeToken supplies
		// List<NotificationResponse> as the conversion target.
		return request.send(API.APICall.NOTIFICATION, App.user.getToken()).getList(new TypeToken<List<NotificationResponse>>() {}.getType());
	
	}
	
	public BaseResponse readNotification(int nid){
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("nid",String.valueOf(nid)));
		APIRequest request=new APIRequest();
		return request.send(API.APICall.READ_NOTIFICATION,params, App.user.getToken()).getJsonObject(BaseResponse.class);
	}
	
	public BaseResponse clearNotification(){
		APIRequest request=new APIRequest();
		// Clearing sends only the token, so it applies to whatever the server holds for that user.
		return request.send(API.APICall.CLEAR_NOTIFICATIONS, App.user.getToken()).getJsonObject(BaseResponse.class);
	}
}
