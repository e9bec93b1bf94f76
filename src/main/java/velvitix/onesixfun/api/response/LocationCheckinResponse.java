/*
 * Fields returned by a location check-in. They cover totals, items and new achievements, bonus
 * flags, Ding fields, and the location's ownership and check-in counts.
 */
package velvitix.onesixfun.api.response;

import java.util.List;

import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.orm.entity.Item;

public class LocationCheckinResponse extends BaseResponse {

    public int 					TPoints;
    public long 				TCash;
    public int 					MPLevel;
    public int 					MProperty;
    public int 					PTL;
    public List<Item> 			Items;
    public List<Achievement> 	NewAchievements;
    /**
     * These explicit false and 0 defaults match Java's own. Gson keeps them when the JSON omits a
     * field, because the class has a no-argument constructor.
     */
    public boolean 				IBonus = false;
    public boolean 				DBonus = false;
    public int 					Point;
    public int 					Cash;
    public long 				Lvalue;
    public int 					Trend;
    public boolean 				SBonus = false;
    public int 					CheckInPoint = 0;
    public int 					CheckInCash =  0;

    public boolean 				Ding;
    public int 					DingAnimate;
    public String 				DingText;
    public String 				Achievement;

    public boolean 				Owner;
    public int 					Lid;
    public String 				Lname;
    public int 					Status;
    public int 					RequiredCheckin;
    public int 					TotalCheckin;
    public int 					TotalOwner;

}
