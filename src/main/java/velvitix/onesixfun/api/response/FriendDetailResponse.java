/*
 * Holds a friend's profile as the server returns it: counters, flags, property counts,
 * achievements, a friend list and the latest activity. LastActivity renders itself as one line
 * built from a relative time and a fixed phrase chosen by activity type.
 */
package velvitix.onesixfun.api.response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.utils.Utility;

public class FriendDetailResponse extends BaseResponse {
    public int 					 Photo;
    public String 				 Name;
    public int 					 Level;
    public String 				 City;
    public boolean 				 IsFriend;
    public boolean 				 IsRequested;
    public String 				 SinaName;
    public int 					 CFriendCount;
    public int 					 FriendCount;
    public long 				 Asset;
    public boolean 				 Online;
    public LastActivity 		 LastActivity;

    public static class LastActivity
    {
        public int 	    ActType;
        public String 	CreateTime;
        public String 	ToUserName;
        public String 	LocationName;

        @Override
        public String toString()
        {
            // CreateTime is expected as yyyy-MM-dd HH:mm, read in the device's default time zone.
            SimpleDateFormat mFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            int mins = 0;
            try {
                // Both times are floored to whole minutes before subtracting. For example, now at
                // 10:30:50 with CreateTime 10:05 gives 25. A parse failure leaves mins at 0 and
                // only prints the stack trace.
                mins = (int)((Calendar.getInstance().getTimeInMillis() / 60000) - (mFormate.parse(CreateTime).getTime() / 60000));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String s = "";
            // Each known ActType starts with the same relative time from
            // Utility.getDateFormatString. Types 1, 2, 3, 4, 6 and 10 add LocationName, and types
            // 5 and 7 add ToUserName. Any other type yields an empty string.
            switch(ActType)
            {
                case 8: //broadcast
                    s = Utility.getDateFormatString(mins) + " " + "发了广播";
                    break;
                case 1: //rent collected
                    s = Utility.getDateFormatString(mins) + " " + "收了 " + LocationName + " 的租金";
                    break;
                case 2: //upgrade
                    s = Utility.getDateFormatString(mins) + " " + "升级在 " + LocationName + " 的房产";
                    break;
                case 3: //sold
                    s = Utility.getDateFormatString(mins) + " " + "卖了 " + LocationName ;
                    break;
                case 4: //checkin
                    s = Utility.getDateFormatString(mins) + " " + "在 " + LocationName + " 签到并留了言";
                    break;
                case 5: //use item
                    s = Utility.getDateFormatString(mins) + " " + "对 " + ToUserName + " 的房产使用了物品";
                    break;
                case 6: //buy
                    s = Utility.getDateFormatString(mins) + " " + "买了 " + LocationName ;
                    break;
                case 7: //new friends
                    s = Utility.getDateFormatString(mins)  + " " + "与 " + ToUserName + "成为了好友";
                    break;
                case 9: //new achievement
                    s = Utility.getDateFormatString(mins) + " " + "获得了新成就";
                    break;
                case 10: //New landmark created
                    s = Utility.getDateFormatString(mins) + " " + "创建了 " + LocationName;
                    break;
            }

            return s;
        }
    }

    public static class Property{
        public int	 	Cid;
        public String	Name;
        public int 		Count;
    }

    public List<Property> Properties;
    public List<Achievement> Achievements;

    /**
     * Friend elements compare by Fid alone, so contains finds an entry by friend id.
     */
    public List<Friend> Friendlist;

}
