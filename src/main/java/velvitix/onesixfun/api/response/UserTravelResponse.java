/*
 * Reply to a travel request; it adds no fields to BaseResponse.
 */
package velvitix.onesixfun.api.response;

public class UserTravelResponse extends BaseResponse {
}
