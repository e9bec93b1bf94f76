/*
 * Common status carried by every API response. setResult copies Code and ErrMsg from an APIResult
 * and sets Success only for SUCCESS.
 */
package velvitix.onesixfun.api.response;

import velvitix.onesixfun.annotation.Ignore;
import velvitix.onesixfun.api.API;

public class BaseResponse {
	@Ignore
	public int		 Code;
	@Ignore
	public boolean	 Success;
	@Ignore
	public String	 ErrMsg;

	public void setResult(API.APIResult result)
	{
		this.Code = result.code;
		this.Success = result == API.APIResult.SUCCESS;
		this.ErrMsg = result.errMsg;
	}
}
