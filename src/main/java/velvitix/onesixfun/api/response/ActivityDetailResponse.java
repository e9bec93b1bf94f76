/*
 * Carries the server's detail for one activity, including its comments, on top of the BaseResponse
 * status fields.
 */
package velvitix.onesixfun.api.response;

import java.util.List;

import velvitix.onesixfun.annotation.Ignore;

public class ActivityDetailResponse extends BaseResponse {
    public int 		ActType;
    public String 	LocationName;
    public String 	ToUserName;
    public String 	CreateTime;
    public int 		Photo;
    public int 		UserId;
    public int 		Geili;
    public int 		ToUid;
    public int		Comment;
    public String 	Detail;
    /**
     * IsFriend and iGeili are boxed, so they stay null when the JSON omits them instead of
     * defaulting to false.
     */
    public Boolean 	IsFriend;
    public Boolean 	iGeili;
    public int 		LocationId;
    public String 	GeiliUid;
    public String 	GeiliPhoto;
    public String 	UserName;
    public double 	Lat;
    public double 	Lng;

    /**
     * This nested type is used only by the Comments list; the int field Comment above is a
     * separate member.
     */
    public static class Comment{
        public String Comment;
        public int CommentId;
        public String CreateTime;
        public int Photo;
        public int UserId;
        public String UserName;
    }

    public List<Comment> Comments;

    @Ignore
    public int		Minutes;

}
