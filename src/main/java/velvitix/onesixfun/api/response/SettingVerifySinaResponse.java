/*
 * Carries a single name string on top of the status fields.
 */
package velvitix.onesixfun.api.response;

public class SettingVerifySinaResponse  extends BaseResponse {
    public String SinaName;
}
