/*
 * Reply for a signed-in user: session token, pending-request, mail, news and notification
 * counters, achievement lists, properties and items, plus a nested UserDetail of account figures.
 */
package velvitix.onesixfun.api.response;

import java.util.List;

import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.orm.entity.Property;

public class UserBaseResponse extends BaseResponse {
	public String Token;
	public UserDetail UserDetail;
	public String CRent;
	public int Stamina;
	public int Recharge;
	public int FriendRequest;
	public int NewMail;
	public int NewNews;
	
	public String Featured;
	public String Remaining;
	public String PhotoUrl;
	
	public int NewNotification;
	public List<Achievement> NewAchievements;
	public List<Achievement> AchievementAll;
	public List<Property> Property;
	public List<Item> Items;
	public int Uid;
	/**
	 * Static nested class, so a UserDetail can be created without an outer response instance.
	 */
	public static class UserDetail{	
		public long Cash;
		public long Asset;
		public String Name;
		public String Email;
		public int PTL;
		public int Photo;
		
		public int CProperty;

		public int CLevel;

        public int MPLevel;
        public int MProperty;
        public int TPoints;
        public int CheckInPoint;
        public int CheckInCash;

    }
}
