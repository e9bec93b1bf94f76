/*
 * Holds one activity-feed entry, shared by the friend and nearby subclasses. equals compares only
 * ActivityId, which lets ActivityService find a cached entry using a probe object that has nothing
 * else set.
 */
package velvitix.onesixfun.orm.entity;

import java.io.Serializable;

import velvitix.onesixfun.annotation.AndroidPersistable;
import velvitix.onesixfun.annotation.AutoIncrement;
import velvitix.onesixfun.annotation.Ignore;
import velvitix.onesixfun.annotation.Key;

/**
 * 动态
 * 
 */
@AndroidPersistable
public class GameActivity implements Serializable {

	@AutoIncrement
	@Key
	public int ActivityId;
	public int Comment;
	public String CreateTime;
	public String Detail;
	public int ActType;
	public int Geili;
	/**
	 * IsFriend and iGeili are Boolean objects, so they can be null; callers test for null before
	 * unboxing.
	 */
	public Boolean IsFriend;
	public double Lat;
	public double Lng;
	public String LocationName;
	@Ignore
	public int Minutes;
	public int Photo;
	public Boolean iGeili;

	public String ToUserName;
	public int UserId;
	public String UserName;

	@Override
	public boolean equals(Object o) {
		return o instanceof GameActivity ? ActivityId == ((GameActivity) o).ActivityId
				: false;
	}
}
