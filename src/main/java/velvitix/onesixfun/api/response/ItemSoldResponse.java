/*
 * Cash and TCash returned for an item sale, both held as long.
 */
package velvitix.onesixfun.api.response;

public class ItemSoldResponse extends BaseResponse{
    public long Cash;
    public long TCash;
}
