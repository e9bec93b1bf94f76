/*
 * Only TCash is returned for a property fix.
 */
package velvitix.onesixfun.api.response;

public class PropertyFixResponse extends BaseResponse {
    public long TCash;
}
