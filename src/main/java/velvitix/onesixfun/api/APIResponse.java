/*
 * Wraps one API outcome, either an HTTP reply or a locally chosen result, and turns it into typed
 * response objects. The HTTP constructor maps status 408 to TIMEOUT, other non-200 codes to FAILED
 * and 200 to SUCCESS. Each reader copies that result into its response object and reads the body
 * only on SUCCESS. The JSON readers then let the body's Code set the result, and clear the user's
 * auth flag on UNAUTHORIZED.
 */
package velvitix.onesixfun.api;

import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.BitmapResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.utils.Utility;

public class APIResponse {
	private HttpResponse Response;
	private API.APIResult	 Result;
	
	public APIResponse(API.APIResult r)
	{
		Result = r;
	}

	public APIResponse(HttpResponse r) {
		Response = r;

		if (Response.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT)
			Result = API.APIResult.TIMEOUT;
		else if (Response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			Result = API.APIResult.FAILED;
		else
			Result = API.APIResult.SUCCESS;
	}

	public <T extends BaseResponse> T getJsonObject(Class<T> clas)
	{
		T res = null;

		try {
			// Made first, so a status-bearing object exists even if the body is never read.
			res = clas.newInstance();
			res.setResult(Result);

			if (Result == API.APIResult.SUCCESS) {
				String json = Utility.ConvertFromStreamToString(Response.getEntity().getContent());
				Log.i("json",json);
				T parsed = new Gson().fromJson(json, clas);
				// Gson yields null for an empty body, which is reported as FAILED.
				if (parsed == null) {
					res.setResult(API.APIResult.FAILED);
					return res;
				}
				res = parsed;
				res.setResult(API.APIResult.get(res.Code));
				if(res.Code == API.APIResult.UNAUTHORIZED.code)
					API.App.user.setAuth(false);
			}
		} catch (Exception e) {
			Utility.HandleExp(e);
			res.setResult(API.APIResult.FAILED);
		}

		return res;
	}

	public BitmapResponse getBitmap()
	{
		BitmapResponse res = new BitmapResponse();

		try {
			res.setResult(Result);

			if (Result == API.APIResult.SUCCESS) {
				InputStream is = Response.getEntity().getContent();
				// The stream is passed on unread; the caller must consume and close it.
				res.is = is;

				Log.i("Getting api image", res.Code + "");
			}
		} catch (Exception e)
		{
			Utility.HandleExp(e);
			res.setResult(API.APIResult.FAILED);
		}

		return res;
	}

	public <T> ListResponse<T> getList(Type listType)
	{
		ListResponse<T> res = new ListResponse<T>();

		try {
			res.setResult(Result);

			if (Result == API.APIResult.SUCCESS) {
				String json = Utility.ConvertFromStreamToString(Response.getEntity().getContent());
				Log.i("json",json);
				// An object body containing Code is treated as an error envelope: {"Code":...}
				// sets only the result, while [...] is parsed into List.
				if(json.trim().startsWith("{") && json.contains("Code"))
				{
					BaseResponse err = new Gson().fromJson(json, BaseResponse.class);
					res.setResult(API.APIResult.get(err.Code));
					if(res.Code == API.APIResult.UNAUTHORIZED.code)
						API.App.user.setAuth(false);
				}
				else
				{
					res.List = new Gson().fromJson(json, listType);
				}
			}
		}catch(Exception e){
			Utility.HandleExp(e);
			res.setResult(API.APIResult.FAILED);
		}

		return res;
	}
}
