/*
 * Wraps the news endpoints of the remote API. Each method builds a list of form name/value pairs,
 * sends it through a new APIRequest with the token of App.user, and converts the reply into either
 * a typed list or a response object. No state is kept besides the APP reference, so the calls need
 * no particular order, but every one reads App.user, so a user must be set first.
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
import velvitix.onesixfun.api.response.News;
import velvitix.onesixfun.api.response.NewsReadResponse;
import velvitix.onesixfun.app.APP;

public class NewsService {
	/**
	 * Shared application object; only its user field is read here, to get the session token.
	 */
	private APP App;
	
	public NewsService(APP app) {
		App=app;
	}
	
	/**
	 * news
	 */
	
	public ListResponse<News> getNews(int newsid){
		// This empty response is overwritten by the send result below, so it is returned only if
		// that assignment is removed.
		ListResponse<News> News=new ListResponse<News>();
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("newsid",String.valueOf(newsid)));
		APIRequest request=new APIRequest();
		// The anonymous TypeToken subclass keeps the element type List<News> at runtime, so
		// getList can build News objects instead of untyped maps.
		News=request.send(API.APICall.NEWS_GETNEWS, params, App.user.getToken()).getList(new TypeToken<List<News>>() {}.getType());
		return News;
	}
	
	public NewsReadResponse readNews(int newsid,int commentid){
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("newsid",String.valueOf(newsid)));
		// Ids go out as decimal strings; newsid 12 and commentid 4 are sent as "12" and "4".
		params.add(new BasicNameValuePair("commentid",String.valueOf(commentid)));
		APIRequest request=new APIRequest();
		return request.send(API.APICall.NEWS_READNEWS, params, App.user.getToken()).getJsonObject(NewsReadResponse.class);
	}
	
	public BaseResponse geili(int newsid){
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("newsid",String.valueOf(newsid)));
		APIRequest request=new APIRequest();
		return request.send(API.APICall.NEWS_GETLI, params, App.user.getToken()).getJsonObject(BaseResponse.class);
	}
	
	public BaseResponse commentNews(int newsid, String comment){
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("newsid",String.valueOf(newsid)));
		// The comment text is passed through as given, with no trimming or length check here.
		params.add(new BasicNameValuePair("comment",comment));
		APIRequest request=new APIRequest();
		return request.send(API.APICall.NEWS_COMMENT, params, App.user.getToken()).getJsonObject(BaseResponse.class);
	}
	
	public BaseResponse replyNew(int newsid, int userid, String reply){
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("newsid",String.valueOf(newsid)));
		params.add(new BasicNameValuePair("userid",String.valueOf(userid)));
		params.add(new BasicNameValuePair("reply",reply));
		APIRequest request=new APIRequest();
		return request.send(API.APICall.RELPY_NEWS, params, App.user.getToken()).getJsonObject(BaseResponse.class);
	}
}
