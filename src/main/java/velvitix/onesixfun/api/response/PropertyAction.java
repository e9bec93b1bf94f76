/*
 * One action on a property with its result fields, used alone or nested in the collect, sell and
 * upgrade responses.
 */
package velvitix.onesixfun.api.response;

public class PropertyAction extends BaseResponse {
    public int 	    ActionId;
    public int 	    Action;
    public String 	Name;
    public int 	    ActDetail;
    public int 	    Consequence;
    public int 	    GStatus;
    public String 	Message;
    public int 	    FUid;
    public int 	    Photo;
    public String 	CreateTime;
}
