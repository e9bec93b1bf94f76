/*
 * Full content of one news entry, with the users listed under User and its comments.
 */
package velvitix.onesixfun.api.response;

import java.util.List;

public class NewsReadResponse extends BaseResponse{
	public int NewsId;
    public String Title;
	public String News;
	public String CreateTime;
	public String ToUid;
	public String ToUsername;
	public int UserId;
	public int Geili;
	/**
	 * GeiliUid and GeiliPhoto are strings, while UserId and Photo are ints.
	 */
	public String GeiliUid;
	public String GeiliPhoto;
    public int Comment;
    public String UserName;
    public int Photo;

	public boolean iGeili;

	public boolean Sticky;

    public static class User{
        public int UserId;
        public int Photo;
        public String UserName;
    }

    /**
     * Comments names both this nested type and the list field below; each element is one comment.
     */
    public static class Comments{
        public int CommentId;
        public String Comment;
        public String CreateTime;
        public int UserId;
        public int Photo;
        public String UserName;
    }

    public List<User> User;
    public List<Comments> Comments;
}
