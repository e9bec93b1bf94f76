/*
 * Holds one property with its price, rent, level and upgrade data, plus a flattened copy of the
 * latest action another player took on it. setAction copies a PropertyAction's fields into those
 * flat fields, and clearAction resets the same fields to zero or null. The nested PropertyStatus
 * enum maps numeric status codes to constants through a static lookup table that is built when the
 * enum loads.
 */
package velvitix.onesixfun.orm.entity;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import velvitix.onesixfun.annotation.AndroidPersistable;
import velvitix.onesixfun.annotation.AutoIncrement;
import velvitix.onesixfun.annotation.Ignore;
import velvitix.onesixfun.annotation.Key;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.PropertyAction;

/**
 * 地产
 * 
 */
@AndroidPersistable
public class Property extends BaseResponse implements Serializable {

	@AutoIncrement
	@Key
	public int Pid; // 地产ID
	public int Cid; // 城市
	public int Lid; // 区位
	public String City; // 城市名
	public String Name; // 地产名
	public int Photo; // 图片编号
	public long BuyPrice; // 购买价格
	public long MRent; // 月租
	@Ignore
	public long CRent; // 当前租金
	public long CValue; // 当前价值
	public long CTU; // 到下次升级需要的现金
	public int CLevel; // 当前等级
	public long Growth; // 房产增值率
	public String BuyDate; // 购买日期
	@Ignore
	public int Trend;
	@Ignore
	public long Asset;

	@Ignore
	public boolean upgrade;

	@Ignore
	public String Address; // 地址

	@Ignore
	public int SynTime;

	@Ignore
	public long TCash;

	@Ignore
	public int TotalOwner;
	@Ignore
	public int TotalCheckin;
	public long LastCollectTime;
	public int RentTick; // 每次收租间隔

	public String ItemForUpgrade; // 升级需要的物品

	public int FUid; // 捣乱房产的好友ID 也算自己
	public int Consequence; // 捣乱效果
	public int ActionId; // 捣乱ID
	public String Message; // 捣乱消息
	public int Action; // 捣乱房产的动作编号
	public String ActName; // 好友名称
	public String CreateTime; // 做动作的创建时间
	public int ActDetail; // 动作详情
	@Ignore
	public PropertyAction Actions;

	/**
	 * Also overwrites Photo, so after this call Photo holds the action's image number instead of
	 * the property's own; clearAction then sets it to 0.
	 */
	public void setAction(PropertyAction act) {
		FUid = act.FUid;
		ActionId = act.ActionId;
		Action = act.Action;
		ActDetail = act.ActDetail;
		CreateTime = act.CreateTime;
		ActName = act.Name;
		Photo = act.Photo;
		Consequence = act.Consequence;
		Message = act.Message;
	}

	/**
	 * Resets exactly the nine fields that setAction writes, numbers to 0 and strings to null, and
	 * leaves price, rent and level unchanged.
	 */
	public void clearAction() {
		FUid = 0;
		ActionId = 0;
		Action = 0;
		ActDetail = 0;
		CreateTime = null;
		ActName = null;
		Photo = 0;
		Consequence = 0;
		Message = null;
	}

	@Override
	public boolean equals(Object o) {
		// Identity is Pid alone.
		return Pid == ((Property) o).Pid;
	}

	public enum PropertyStatus
	{
		NORMAL(200), SABOTAGE(401), FLOWER(301), GRAFFITTI(402);

		public int Code;
		public String ErrMsg;

		/**
		 * The static block fills this table once, keyed by each constant's Code, so get(402)
		 * returns GRAFFITTI and an unlisted code such as 500 returns null.
		 */
		private static final Map<Integer, PropertyStatus> lookup = new HashMap<Integer, PropertyStatus>();
		static {
			for (PropertyStatus s : EnumSet.allOf(PropertyStatus.class))
				lookup.put(s.Code, s);
		}

		private PropertyStatus(final int code) {
			this.Code = code;
		}

		public static PropertyStatus get(int code) {
			return lookup.get(code);
		}
	}
}
