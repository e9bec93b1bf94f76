/*
 * Reply carrying an int Photo; its setResult override only delegates to the parent.
 */
package velvitix.onesixfun.api.response;

import velvitix.onesixfun.api.API;

public class userphotoResponse extends BaseResponse {
	public int Photo;
	@Override
	public void setResult(API.APIResult r) {
		super.setResult(r);
		
	}
}
