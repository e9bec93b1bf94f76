/*
 * One news entry. The inherited BaseResponse status fields are not serialized, because
 * BaseResponse itself is not Serializable.
 */
package velvitix.onesixfun.api.response;

import java.io.Serializable;

public class News extends BaseResponse implements Serializable{
	public int NewsId;
	public String Title;
	public String News;
	public String ToUid;
	public String ToUsername;
	public int UserId;
	public int Geili;
	public int Comment;
	public int Photo;
	public String UserName;
	public String CreateTime;

	public boolean iGeili;

	public boolean Sticky;
}
