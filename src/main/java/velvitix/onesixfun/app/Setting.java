/*
 * Persists user settings in a private Preference store named 16FUN_SETTING (version 1), each key
 * spelled by a Keys entry. Sound and activity type are written locally. Background choices and the
 * four SNS account links are first sent to the server with the user's token and saved only when
 * the reply reports Success, so a failed call leaves the stored value unchanged. Stored SNS
 * usernames double as the linked flag: snsSync and getSyncString read them, and unlinking removes
 * them.
 */
package velvitix.onesixfun.app;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.content.Context;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.APIRequest;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.SettingVerifySinaResponse;

public class Setting {
	private final String PREF_NAME="16FUN_SETTING";
	private final int PREF_VER=1;
	private APP App;
	private Preference PREF;
	/**
	 * The string in each entry is the actual preference key; changing one orphans values saved
	 * under the old key.
	 */
	public enum Keys{
		PROPERTY_BG("propBg"),
		MAIN_BG("mainBg"),
		SOUND("sound"),
		SINA_NICKNAME("snickname"),
		SINA_USERNAME("sname"),
		SINA_PASSWORD("spass"),
		RENREN_USERNAME("rname"),
		RENREN_PASSWORD("rpass"),
		KAIXIN001_USERNAME("kname"),
		KAIXIN001_PASSWORD("kpass"),
		JIEPANG_USERNAME("jppname"),
		JIEPANG_PASSWORD("jppass"),
		ACTIVITY_TYPE("act_type");


		public String key;
		private Keys(String k){
			key=k;
		}
	};
	public Setting(APP a){
		App = a;
		PREF = new Preference(App,PREF_NAME,PREF_VER,Context.MODE_PRIVATE);
		// if not has key, set default
		if(!PREF.contains(Keys.SOUND.key)){
			setSound(true);
		}
	}
	public void clearPref(){
		PREF.clear();
	}
	public String getPropertyBG(){
		// A background that was never set reads as an empty string rather than null.
		return PREF.getString(Keys.PROPERTY_BG.key)==null?"":PREF.getString(Keys.PROPERTY_BG.key);
	}
	public String getActivityType(){
		// Unlike the background getters there is no fallback, so an unset type comes back as
		// whatever PREF.getString gives for a missing key.
		return PREF.getString(Keys.ACTIVITY_TYPE.key);
	}
	public void setActivityType(String t){
		PREF.setString(Keys.ACTIVITY_TYPE.key, t);
	}	
	/**
	 * itemNum must not be null; an empty string sends no ItemNum parameter and, on success, stores
	 * the empty string, so getPropertyBG also returns it.
	 */
	public BaseResponse setPropertyBG(String itemNum){
		
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if(itemNum.length()>0){
			list.add(new BasicNameValuePair("ItemNum",itemNum));
		}
		// The reply is parsed as SettingVerifySinaResponse here too; only Success is read before
		// storing.
		SettingVerifySinaResponse result = (new APIRequest().send(API.APICall.SETTING_PROPBG,list, App.user.getToken()).getJsonObject(SettingVerifySinaResponse.class));
		if(result.Success){
			PREF.setString(Keys.PROPERTY_BG.key,itemNum);
		}
		return result;
	}
	public String getMainBG(){
		return PREF.getString(Keys.MAIN_BG.key)==null?"":PREF.getString(Keys.MAIN_BG.key);
	}
	/**
	 * Same flow as setPropertyBG, using the SETTING_MAINBG call and the MAIN_BG key.
	 */
	public BaseResponse setMainBG(String itemNum){
		
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if(itemNum.length()>0){
			list.add(new BasicNameValuePair("ItemNum",itemNum));
		}
		SettingVerifySinaResponse result = (new APIRequest().send(API.APICall.SETTING_MAINBG,list, App.user.getToken()).getJsonObject(SettingVerifySinaResponse.class));
		if(result.Success){
			PREF.setString(Keys.MAIN_BG.key,itemNum);
		}
		return result;
	}	
	public boolean getSound(){
		return PREF.getBooleanDeftTrue(Keys.SOUND.key);
	}
	public void setSound(boolean x){
		PREF.setBoolean(Keys.SOUND.key, x);
	}
	// return would you like to Sync with SNS?
	public boolean snsSync(){
		// Only usernames are checked; a stored password or Sina nickname alone does not count as
		// linked.
		return	PREF.getString(Keys.SINA_USERNAME.key)!=null||
				PREF.getString(Keys.RENREN_USERNAME.key)!=null||
				PREF.getString(Keys.KAIXIN001_USERNAME.key)!=null||
				PREF.getString(Keys.JIEPANG_USERNAME.key)!=null;
	}
	// 1 - sina
	// 2 - kaixin
	// 3 - renren
	// 4 - jiepang
	public String getSyncString(){
		// Each linked account appends an object with T as its number and N and P as name and
		// password, escaped and quoted by JSONObject.quote, followed by a comma.
		String result = "[";	
		if(PREF.getString(Keys.SINA_USERNAME.key)!=null)
			result+="{\"T\":1,\"N\":"+JSONObject.quote(PREF.getString(Keys.SINA_USERNAME.key))+",\"P\":"+JSONObject.quote(PREF.getString(Keys.SINA_PASSWORD.key))+"},";
		if(PREF.getString(Keys.KAIXIN001_USERNAME.key)!=null)
			result+="{\"T\":2,\"N\":"+JSONObject.quote(PREF.getString(Keys.KAIXIN001_USERNAME.key))+",\"P\":"+JSONObject.quote(PREF.getString(Keys.KAIXIN001_PASSWORD.key))+"},";
		if(PREF.getString(Keys.RENREN_USERNAME.key)!=null)
			result+="{\"T\":3,\"N\":"+JSONObject.quote(PREF.getString(Keys.RENREN_USERNAME.key))+",\"P\":"+JSONObject.quote(PREF.getString(Keys.RENREN_PASSWORD.key))+"},";			
		if(PREF.getString(Keys.JIEPANG_USERNAME.key)!=null)
			result+="{\"T\":4,\"N\":"+JSONObject.quote(PREF.getString(Keys.JIEPANG_USERNAME.key))+",\"P\":"+JSONObject.quote(PREF.getString(Keys.JIEPANG_PASSWORD.key))+"},";
		// A length above 1 means at least one entry was added, so the last character is its
		// trailing comma and is cut.
		if(result.length()>1)
			result = result.substring(0,result.length()-1);
		result+="]";
		// With nothing linked the result is [] (length 2) and becomes empty; with only Sina linked
		// as a and b it is [{"T":1,"N":"a","P":"b"}].
		if(result.length()<=2)result="";
		return result;
	}
	
	// ------------- SINA Weibo API -------------
	public BaseResponse setSina(String sina_un, String sina_pw){
		// unlink
		 BaseResponse response = new BaseResponse();
		 // Both fields empty means unlink: the call carries only the token, and the stored name
		 // and password are removed only on success while the nickname stays. Both arguments must
		 // be non-null, and if just one is empty the link branch runs with that empty value.
		 if(sina_un.equals("")&&sina_pw.equals("")){
			 response = (new APIRequest().send(API.APICall.SETTING_VERIFYSINA,App.user.getToken()).getJsonObject(SettingVerifySinaResponse.class));
			 if(response.Success){
				 PREF.remove(Keys.SINA_USERNAME.key);
				 PREF.remove(Keys.SINA_PASSWORD.key);
			 }
		 }else{
			 List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			 list.add(new BasicNameValuePair("sname",sina_un));
			 list.add(new BasicNameValuePair("spswd",sina_pw));
			 // Credentials are saved only after the server accepts them, together with the
			 // nickname it returns.
			 SettingVerifySinaResponse result = (new APIRequest().send(API.APICall.SETTING_VERIFYSINA,list, App.user.getToken()).getJsonObject(SettingVerifySinaResponse.class));
			 if(result.Success){
				 PREF.setString(Keys.SINA_USERNAME.key,sina_un);
				 PREF.setString(Keys.SINA_PASSWORD.key,sina_pw);
				 PREF.setString(Keys.SINA_NICKNAME.key,result.SinaName);

			 }
			 // The link branch returns a fresh BaseResponse holding only the result mapped from
			 // result.Code, so SinaName is not passed back; the unlink branch returns the parsed
			 // reply itself.
			 response.setResult(API.APIResult.get(result.Code));
		 }		 
		 return response;
	}
	public String getSinaNickname(){
		return PREF.getString(Keys.SINA_NICKNAME.key);
	}
	public String getSinaUN(){
		return PREF.getString(Keys.SINA_USERNAME.key);
	}
	public String getSinaPW(){
		return PREF.getString(Keys.SINA_PASSWORD.key);
	}	
	// ------------- RENREN API -------------
	public BaseResponse setRenRen(String ren_un, String ren_pw){
		BaseResponse response = new BaseResponse();
		// Same unlink and link flow as setSina, but no nickname is stored.
		if(ren_un.equals("")&&ren_pw.equals("")){
			response = (new APIRequest().send(API.APICall.SETTING_VERIFYRENREN,App.user.getToken()).getJsonObject(BaseResponse.class));
			if(response.Success){
				PREF.remove(Keys.RENREN_USERNAME.key);
				PREF.remove(Keys.RENREN_PASSWORD.key);
			}
		}else{
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			list.add(new BasicNameValuePair("rname",ren_un));
			list.add(new BasicNameValuePair("rpswd",ren_pw));
			BaseResponse result = (new APIRequest().send(API.APICall.SETTING_VERIFYRENREN,list, App.user.getToken()).getJsonObject(BaseResponse.class));
			if(result.Success){
				PREF.setString(Keys.RENREN_USERNAME.key,ren_un);
				PREF.setString(Keys.RENREN_PASSWORD.key,ren_pw);
			}
			response.setResult(API.APIResult.get(result.Code));
		}
		return response;
	}
	public String getRenrenUN(){
		return PREF.getString(Keys.RENREN_USERNAME.key);
	}
	public String getRenrenPW(){
		return PREF.getString(Keys.RENREN_PASSWORD.key);
	}
	// ------------- KAIXIN001 API -------------
	public BaseResponse setKaixin001(String kai_un, String kai_pw){
		BaseResponse response = new BaseResponse();
		// Unlinks when both are empty; otherwise kname and kpswd are verified and stored only on
		// Success.
		if(kai_un.equals("")&&kai_pw.equals("")){
			response = (new APIRequest().send(API.APICall.SETTING_VERIFYKAIXIN,App.user.getToken()).getJsonObject(BaseResponse.class));
			if(response.Success){
				PREF.remove(Keys.KAIXIN001_USERNAME.key);
				PREF.remove(Keys.KAIXIN001_PASSWORD.key);
			}
		}else{
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			list.add(new BasicNameValuePair("kname",kai_un));
			list.add(new BasicNameValuePair("kpswd",kai_pw));
			BaseResponse result = (new APIRequest().send(API.APICall.SETTING_VERIFYKAIXIN,list, App.user.getToken()).getJsonObject(BaseResponse.class));
			if(result.Success){
				PREF.setString(Keys.KAIXIN001_USERNAME.key,kai_un);
				PREF.setString(Keys.KAIXIN001_PASSWORD.key,kai_pw);
			}
			response.setResult(API.APIResult.get(result.Code));
		}
		return response;
	}
	public String getKaixin001UN(){
		return PREF.getString(Keys.KAIXIN001_USERNAME.key);
	}
	public String getKaixin001PW(){
		return PREF.getString(Keys.KAIXIN001_PASSWORD.key);
	}	
	// ------------- JIEPANG API -------------
	public BaseResponse setJiepang(String jie_un, String jie_pw){
		BaseResponse response = new BaseResponse();
		if(jie_un.equals("")&&jie_pw.equals("")){
			response = (new APIRequest().send(API.APICall.SETTING_VERIFYJIEPANG,App.user.getToken()).getJsonObject(BaseResponse.class));
			if(response.Success){
				PREF.remove(Keys.JIEPANG_USERNAME.key);
				PREF.remove(Keys.JIEPANG_PASSWORD.key);
			}
		}else{
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			// The parameter names sent to the server here are independent of the stored keys
			// jppname and jppass.
			list.add(new BasicNameValuePair("jiname",jie_un));
			list.add(new BasicNameValuePair("jipswd",jie_pw));
			BaseResponse result = (new APIRequest().send(API.APICall.SETTING_VERIFYJIEPANG,list, App.user.getToken()).getJsonObject(BaseResponse.class));
			if(result.Success){
				PREF.setString(Keys.JIEPANG_USERNAME.key,jie_un);
				PREF.setString(Keys.JIEPANG_PASSWORD.key,jie_pw);
			}
			response.setResult(API.APIResult.get(result.Code));
		}
		return response;
	}
	/**
	 * Reads as absent once the account is unlinked, since the unlink branch removes the key;
	 * snsSync and getSyncString depend on that.
	 */
	public String getJiepangUN(){
		return PREF.getString(Keys.JIEPANG_USERNAME.key);
	}
	public String getJiepangPW(){
		return PREF.getString(Keys.JIEPANG_PASSWORD.key);
	}	
}
