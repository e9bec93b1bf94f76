/*
 * Holds one game item and builds its Chinese effect text from the action code Act and the
 * sub-codes EqTo and PropAct. getEff matches those codes against API constants and fills in only
 * the numbers relevant to the branch it picks. clone copies every field into a new Item. equals
 * treats two items as the same when both ItmNum and RqrLvl match.
 */
package velvitix.onesixfun.orm.entity;

import java.io.Serializable;

import velvitix.onesixfun.annotation.AndroidPersistable;
import velvitix.onesixfun.annotation.AutoIncrement;
import velvitix.onesixfun.annotation.Key;
import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.response.BaseResponse;

/**
 * 物品
 * 
 */
@AndroidPersistable
public class Item extends BaseResponse implements Serializable {
	@Key
	@AutoIncrement
	public int Iid;
	public int ItmNum;
	public int RqrLvl; // 需要等级
	public String Name;
	public String Desc;
	public int Value;
	public int Act;
	public int Qty;
	public int ShowQty;

	public int Spawn; // 快速模式
	public int newItem; // 是否新物品

	public int EqTo; // 装备用途
	public int EquipPoint; // 装备加点数
	public int EquipCash; // 装备加钱

	public double UpDis; // 升级加距离
	public int PropAct; // 房产动作
	public int StaminaCost;
	public double Consequence;

	public int Slot; // 房产赠送插槽数
	public int Cash; // 快速买卖获得现金
	public int Point; // 快速买卖获得点数
	public int Stamina; // 回复体力

	/**
	 * Returns an empty string when Act, or the EqTo or PropAct checked under it, matches none of
	 * the listed cases.
	 */
	public String getEff() {
		String result = "";
		if (Act == API.APIItemAction.EQUIP.act) {
			if (EqTo == API.APIItemEquipTo.CHECKIN.eqTo) {
				// With EquipPoint 5 and EquipCash 0, the sentence ends right after the points; a
				// positive EquipCash adds the cash reward clause instead.
				result = "报到获得" + EquipPoint + "额外点数"
						+ (EquipCash > 0 ? "，并奖励" + EquipCash + "现金。" : "。");
			}
			else if (EqTo == API.APIItemEquipTo.PROPERTY_UPGRADE.eqTo) {
				result = "升级房产的时候。";
			}
		}
		else if (Act == API.APIItemAction.CASHOUT.act) {
			result = "最多获得" + Point + "点数和" + Cash + "现金。";
		}
		else if (Act == API.APIItemAction.RECHARGE.act) {
			result = "恢复" + Stamina + "点体力。";
		}
		else if (Act == API.APIItemAction.ACTION.act) {
			if (PropAct == API.APIPropertyAction.SABOTAGE.action
					|| PropAct == API.APIPropertyAction.GRAFFITTI.action) {
				// Consequence is a fraction shown as a percent without formatting, so 0.25 prints
				// as 25.0%.
				result = "打劫一处房产并留下独特的破坏效果，偷取该房产" + Consequence
						* 100.0 + "%的租金。使用此物品消耗"
						+ StaminaCost + "点体力。";
			}
			else if (PropAct == API.APIPropertyAction.FLOWER.action) {
				// Consequence is multiplied by 60 to give the minutes of protection, so 0.5 prints
				// as 30.0.
				result = "为一处房产做装饰，让它看起来更漂亮，同时保护其在使用后的"
						+ Consequence * 60.0
						+ "分钟内不会遭受到任何破坏。" + "使用此物品消耗"
						+ StaminaCost + "点体力。";
			}
		}
		else if (Act == API.APIItemAction.BUILD.act) {
			result = "盖房的时候必不可少的材料。";
		}
		return result;
	}

	/**
	 * Builds the copy field by field, so a field added to Item must also be added here or the
	 * clone will hold its default value.
	 */
	@Override
	public Item clone() {
		Item item = new Item();
		item.Iid = Iid;
		item.ItmNum = ItmNum;
		item.RqrLvl = RqrLvl;
		item.Name = Name;
		item.Desc = Desc;
		item.Value = Value;
		item.Act = Act;
		item.Qty = Qty;
		item.Spawn = Spawn;
		item.ShowQty = ShowQty;
		item.newItem = newItem;

		item.EqTo = EqTo;
		item.EquipPoint = EquipPoint;
		item.EquipCash = EquipCash;
		item.UpDis = UpDis;
		item.PropAct = PropAct;
		item.StaminaCost = StaminaCost;
		item.Consequence = Consequence;
		item.Slot = Slot;
		item.Cash = Cash;
		item.Point = Point;
		item.Stamina = Stamina;

		return item;
	}

	@Override
	public boolean equals(Object obj) {
		// Identity here is ItmNum together with RqrLvl rather than the Iid key, so the same item
		// number at two levels counts as two different items.
		return ((Item) obj).ItmNum == ItmNum && ((Item) obj).RqrLvl == RqrLvl;
	}
}
