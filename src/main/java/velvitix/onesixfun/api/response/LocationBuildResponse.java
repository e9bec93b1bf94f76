/*
 * Its own Code field hides the inherited BaseResponse.Code that setResult writes.
 */
package velvitix.onesixfun.api.response;

public class LocationBuildResponse extends BaseResponse {
    public int RequireCheckin;
    public int Lid;
    public int Code;
}
