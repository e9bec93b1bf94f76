// Stand-in for the game server, which can't be had here: the in-memory data behind GameServer.
// Written from what the app's client code sends and reads; tests may set it up and check it directly.
package gameserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Store {

	public static class User {
		public int uid, points, level = 1, ptl = 100, mpLevel = 3, mProperty = 3, photo;
		public String name, email, password, phone = "";
		public long cash = 5000, rentCollected;
		public int checkInCash = 20, checkInPoint = 10;
		public int stamina = 40;
		public long staminaClock = System.currentTimeMillis(); // recharge runs from here, 1 point per 900 s
		public byte[] photoPng;
		public String featured = "", mainBg = "", propBg = "";
		public Map<String, String> sns = new HashMap<String, String>(); // "sina", "rr", "kx", "jie" -> account name
		public int cityId; // manual city, 0 = none
		public Map<Integer, Long> achieved = new HashMap<Integer, Long>(); // AchId -> completion time
		public Set<Integer> friends = new TreeSet<Integer>();
		public Set<Integer> requestsFrom = new TreeSet<Integer>(); // pending friend requests sent to this user
		public Set<Integer> readNews = new LinkedHashSet<Integer>();
	}

	/** An item definition; the field names are those the client reads (Item). */
	public static class ItemDef {
		public int ItmNum, RqrLvl, Value, Act, EqTo, EquipPoint, EquipCash, PropAct, StaminaCost, Slot, Cash, Point, Stamina;
		public String Name, Desc;
		public double UpDis, Consequence;
	}

	public static class Stack { public int iid, uid, itmNum, qty; }
	public static class City { public int id, price; public String name, pinyin; public double lat, lng; }
	public static class Category { public int cid; public String name; }
	public static class Place {
		public int lid, cid, cityId, status = 1, requiredCheckin, creator, trend;
		public String name, address = "", desc = "", phone = "", postcode = "";
		public double lat, lng;
		public long value;
		public Map<Integer, Integer> votes = new HashMap<Integer, Integer>();
	}
	public static class Checkin { public int uid, lid, points; public long time; }
	/** An effect another player left on a property: action 1 rob, 2 flower, 3 graffiti. */
	public static class Effect { public int actionId, action, actor, itemNum, cash; public String message; public long time, until; }
	public static class Prop {
		public int pid, uid, lid, level = 1;
		public long buyPrice, value, growth, buyTime, lastCollect; // lastCollect in epoch seconds
		public Effect effect;
	}
	public static class Comment { public int id, uid; public String text; public long time; }
	public static class Activity {
		public int id, type, uid, lid, toUid;
		public String detail;
		public double lat, lng;
		public long time;
		public Set<Integer> likes = new LinkedHashSet<Integer>();
		public List<Comment> comments = new ArrayList<Comment>();
	}
	public static class News {
		public int id, uid;
		public String title, text;
		public long time;
		public Set<Integer> likes = new LinkedHashSet<Integer>();
		public List<Comment> comments = new ArrayList<Comment>();
	}
	public static class Attach { public int aid, itmNum, qty; public boolean taken; } // itmNum 0 = cash
	public static class Mail {
		public int mid, from, to, status;
		public String message;
		public long time;
		public boolean deleted;
		public List<Attach> attaches = new ArrayList<Attach>();
	}
	public static class Trade {
		public int tid, seller, buyer, itmNum, qty, price, status; // 0 open, 1 sold, 2 cancelled
		public long time, end;
		public List<Comment> comments = new ArrayList<Comment>();
	}
	public static class Note { public int nid, uid, type, toId; public String detail; public long time; public boolean read; }
	public static class ShopEntry { public int itmNum, price, stock; public String eff; }
	public static class AchDef { public int id; public String name, desc; }
	public static class Contact { public String email, nick; }

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<String, Integer> sessions = new HashMap<String, Integer>(); // token -> uid
	public final Map<Integer, ItemDef> items = new LinkedHashMap<Integer, ItemDef>();
	public final List<Stack> stacks = new ArrayList<Stack>();
	public final Map<Integer, City> cities = new LinkedHashMap<Integer, City>();
	public final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
	public final Map<Integer, Place> places = new LinkedHashMap<Integer, Place>();
	public final List<Checkin> checkins = new ArrayList<Checkin>();
	public final Map<Integer, Prop> props = new LinkedHashMap<Integer, Prop>();
	public final Map<Integer, Activity> activities = new LinkedHashMap<Integer, Activity>();
	public final Map<Integer, News> news = new LinkedHashMap<Integer, News>();
	public final Map<Integer, Mail> mails = new LinkedHashMap<Integer, Mail>();
	public final Map<Integer, Trade> trades = new LinkedHashMap<Integer, Trade>();
	public final Map<Integer, Note> notes = new LinkedHashMap<Integer, Note>();
	public final Map<Integer, ShopEntry> shop = new LinkedHashMap<Integer, ShopEntry>();
	public final Map<Integer, AchDef> achievements = new LinkedHashMap<Integer, AchDef>();
	public final List<Contact> imContacts = new ArrayList<Contact>(); // what any GTalk account "holds"

	private final Map<String, Integer> seq = new HashMap<String, Integer>();

	public int next(String kind) {
		Integer n = seq.get(kind);
		n = n == null ? 1 : n + 1;
		seq.put(kind, n);
		return n;
	}

	public static long now() { return System.currentTimeMillis(); }

	public User user(int uid) { return users.get(uid); }

	public User byEmail(String email) {
		for (User u : users.values())
			if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
		return null;
	}

	public User byName(String name) {
		for (User u : users.values())
			if (u.name.equals(name)) return u;
		return null;
	}

	public User addUser(String name, String email, String password) {
		User u = new User();
		u.uid = next("user");
		u.name = name;
		u.email = email;
		u.password = password;
		users.put(u.uid, u);
		return u;
	}

	/** The user's stack of an item; its Iid stays the same while the user has it, even at Qty 0. */
	public Stack stack(int uid, int itmNum) {
		for (Stack s : stacks)
			if (s.uid == uid && s.itmNum == itmNum) return s;
		return null;
	}

	public Stack stackByIid(int uid, int iid) {
		for (Stack s : stacks)
			if (s.uid == uid && s.iid == iid) return s;
		return null;
	}

	public int qty(int uid, int itmNum) {
		Stack s = stack(uid, itmNum);
		return s == null ? 0 : s.qty;
	}

	public Stack give(int uid, int itmNum, int qty) {
		Stack s = stack(uid, itmNum);
		if (s == null) {
			s = new Stack();
			s.iid = next("stack");
			s.uid = uid;
			s.itmNum = itmNum;
			stacks.add(s);
		}
		s.qty += qty;
		return s;
	}

	public List<Prop> props(int uid) {
		List<Prop> l = new ArrayList<Prop>();
		for (Prop p : props.values())
			if (p.uid == uid) l.add(p);
		return l;
	}

	public long asset(int uid) {
		long a = 0;
		for (Prop p : props(uid)) a += p.value;
		return a;
	}

	public Prop addProp(int uid, int lid, int level) {
		Place pl = places.get(lid);
		Prop p = new Prop();
		p.pid = next("prop");
		p.uid = uid;
		p.lid = lid;
		p.level = level;
		p.buyPrice = pl.value;
		p.value = pl.value + (level - 1) * pl.value / 2;
		p.buyTime = now();
		p.lastCollect = now() / 1000;
		props.put(p.pid, p);
		return p;
	}

	public Activity addActivity(int type, int uid, int lid, int toUid, String detail) {
		Activity a = new Activity();
		a.id = next("activity");
		a.type = type;
		a.uid = uid;
		a.lid = lid;
		a.toUid = toUid;
		a.detail = detail;
		a.time = now();
		Place pl = places.get(lid);
		if (pl != null) {
			a.lat = pl.lat;
			a.lng = pl.lng;
		}
		activities.put(a.id, a);
		return a;
	}

	public Comment comment(List<Comment> to, int uid, String text) {
		Comment c = new Comment();
		c.id = next("comment");
		c.uid = uid;
		c.text = text;
		c.time = now();
		to.add(c);
		return c;
	}

	public Note addNote(int uid, int type, int toId, String detail) {
		Note n = new Note();
		n.nid = next("note");
		n.uid = uid;
		n.type = type;
		n.toId = toId;
		n.detail = detail;
		n.time = now();
		notes.put(n.nid, n);
		return n;
	}

	/** attaches: pairs of item number (0 = cash) and quantity. */
	public Mail addMail(int from, int to, String message, int... attaches) {
		Mail m = new Mail();
		m.mid = next("mail");
		m.from = from;
		m.to = to;
		m.message = message;
		m.time = now();
		for (int i = 0; i + 1 < attaches.length; i += 2) {
			Attach a = new Attach();
			a.aid = next("attach");
			a.itmNum = attaches[i];
			a.qty = attaches[i + 1];
			m.attaches.add(a);
		}
		mails.put(m.mid, m);
		return m;
	}

	public Trade addTrade(int seller, int itmNum, int qty, int price, int hours) {
		Trade t = new Trade();
		t.tid = next("trade");
		t.seller = seller;
		t.itmNum = itmNum;
		t.qty = qty;
		t.price = price;
		t.time = now();
		t.end = t.time + hours * 3600000L;
		trades.put(t.tid, t);
		return t;
	}

	public Checkin addCheckin(int uid, int lid, int points) {
		Checkin c = new Checkin();
		c.uid = uid;
		c.lid = lid;
		c.points = points;
		c.time = now();
		checkins.add(c);
		return c;
	}

	public void befriend(int a, int b) {
		users.get(a).friends.add(b);
		users.get(b).friends.add(a);
	}

	public Store() {
		city(1, "北京", "beijing", 500, 39.9042, 116.4074);
		city(2, "上海", "shanghai", 800, 31.2304, 121.4737);
		city(3, "广州", "guangzhou", 800, 23.1291, 113.2644);
		city(4, "成都", "chengdu", 1000, 30.5728, 104.0668);
		String[] cats = { "餐厅", "咖啡馆", "商场", "酒店", "公园", "写字楼", "学校", "医院" };
		for (int i = 0; i < cats.length; i++) {
			Category c = new Category();
			c.cid = i + 1;
			c.name = cats[i];
			categories.put(c.cid, c);
		}
		place(2, 1, "星光咖啡", "东长安街1号", 39.9010, 116.4010, 3000, 1);
		place(1, 1, "老北京饭庄", "南池子大街8号", 39.9050, 116.3980, 5000, 0);
		place(3, 1, "王府井商场", "王府井大街255号", 39.9140, 116.4110, 8000, 2);
		place(5, 1, "景山公园", "景山西街44号", 39.9250, 116.3960, 4000, 1);
		place(6, 1, "国贸大厦", "建国门外大街1号", 39.9090, 116.4600, 12000, 1);
		Place audit = place(1, 1, "胡同小馆", "东四胡同3号", 39.8990, 116.4030, 2000, 0);
		place(2, 2, "外滩咖啡", "中山东一路18号", 31.2400, 121.4900, 6000, 0);
		place(4, 3, "珠江酒店", "临江大道1号", 23.1200, 113.3200, 7000, 0);

		item(10001, "幸运草", "签到时装备，多得点数和现金", 100, 1, 3).EqTo = 1;
		items.get(10001).EquipPoint = 5;
		items.get(10001).EquipCash = 10;
		ItemDef card = item(20001, "刮刮卡", "刮开赢现金和点数", 200, 1, 4);
		card.Slot = 6;
		card.Cash = 1000;
		card.Point = 20;
		ItemDef bigCard = item(20002, "大刮刮卡", "九格刮刮卡", 500, 3, 4);
		bigCard.Slot = 9;
		bigCard.Cash = 3000;
		bigCard.Point = 60;
		item(30001, "折扣券", "升级房产时装备，升级费用打九折", 150, 1, 3).EqTo = 3;
		items.get(30001).UpDis = 0.1;
		item(40001, "砖头", "建筑材料", 50, 1, 2);
		item(40002, "钢筋", "建筑材料", 80, 1, 2);
		item(40003, "水泥", "建筑材料", 60, 1, 2);
		action(item(50001, "锤子", "打劫别人的房产", 300, 1, 6), 1, 2, 0.25);
		action(item(50005, "鲜花", "装饰房产，保护一段时间", 200, 1, 6), 2, 1, 12);
		action(item(50011, "喷漆", "在别人的房产上涂鸦", 250, 1, 6), 3, 2, 0.1);
		item(60005, "体力药水", "恢复10点体力", 100, 1, 5).Stamina = 10;
		item(60007, "房产格一", "多一处房产空格", 0, 1, 1);
		item(60008, "房产格二", "多一处房产空格", 0, 1, 1);
		item(60009, "房产格三", "多一处房产空格", 0, 1, 1);
		item(60010, "城堡背景", "房产页面的城堡背景", 0, 1, 1);
		item(60011, "北极背景", "主页面的北极背景", 0, 1, 1);
		int[][] shopRows = { { 40001, 100, 99 }, { 40002, 150, 99 }, { 40003, 120, 99 }, { 10001, 300, 50 },
				{ 20001, 500, 50 }, { 30001, 400, 50 }, { 50001, 800, 30 }, { 50005, 500, 30 }, { 50011, 600, 30 },
				{ 60005, 300, 50 }, { 60007, 2000, 10 }, { 60008, 5000, 10 }, { 60009, 10000, 10 },
				{ 60010, 3000, 10 }, { 60011, 3000, 10 } };
		for (int[] r : shopRows) {
			ShopEntry e = new ShopEntry();
			e.itmNum = r[0];
			e.price = r[1];
			e.stock = r[2];
			ItemDef d = items.get(r[0]);
			e.eff = d.Act == 3 ? "+" + d.EquipPoint + "点 +" + d.EquipCash + "现金" : d.Desc;
			shop.put(e.itmNum, e);
		}

		ach(1, "初来乍到", "第一次签到");
		ach(2, "刮刮乐", "刮出一张刮刮卡的全部奖金");
		ach(101, "旅行家", "本周去过最多地点");
		ach(301, "清一色", "15处同类房产达到5级");
		ach(401, "投资家", "本周房产升值最多");
		ach(402, "地主", "本周收租最多");
		ach(403, "签到王", "本周签到点数最多");

		long h = 3600000L;
		User sys = addUser("16Fun", "news@game.example", "news16");
		User tom = addUser("Tom", "tom@game.example", "tom123");
		User ann = addUser("Ann", "ann@game.example", "ann123");
		User bob = addUser("Bob", "bob@game.example", "bob123");
		tom.cash = 10000;
		tom.level = 2;
		tom.points = 150;
		tom.ptl = 300;
		tom.mpLevel = 4;
		tom.mProperty = 4;
		ann.cash = 30000;
		ann.level = 4;
		ann.points = 800;
		ann.ptl = 1000;
		ann.mpLevel = 6;
		ann.mProperty = 6;
		ann.photo = 1;
		ann.sns.put("sina", "AnnWeibo");
		bob.cash = 8000;
		bob.level = 2;
		bob.points = 120;
		bob.ptl = 300;
		bob.mpLevel = 4;
		bob.mProperty = 4;
		befriend(tom.uid, ann.uid);
		befriend(ann.uid, bob.uid);
		tom.requestsFrom.add(bob.uid);
		audit.status = 10;
		audit.requiredCheckin = 3;
		audit.creator = ann.uid;
		audit.desc = "好吃的炸酱面";
		places.get(1).creator = ann.uid;
		places.get(1).desc = "安静的咖啡馆";

		int[] tomItems = { 40001, 3, 40002, 1, 40003, 1, 10001, 1, 30001, 1, 20001, 1, 60005, 1, 50001, 2, 50005, 1, 50011, 1 };
		for (int i = 0; i < tomItems.length; i += 2) give(tom.uid, tomItems[i], tomItems[i + 1]);
		give(ann.uid, 50001, 3);
		give(ann.uid, 40001, 5);
		give(bob.uid, 40002, 4);
		addProp(tom.uid, 4, 2);
		addProp(ann.uid, 1, 3);
		addProp(ann.uid, 3, 1);
		Prop bobs = addProp(bob.uid, 2, 1);
		Effect rob = new Effect();
		rob.actionId = next("effect");
		rob.action = 1;
		rob.actor = ann.uid;
		rob.itemNum = 50001;
		rob.cash = 60;
		rob.message = "哈哈";
		rob.time = now() - h / 2;
		bobs.effect = rob;
		tom.achieved.put(1, now() - 48 * h);
		ann.achieved.put(1, now() - 96 * h);
		ann.achieved.put(401, now() - 72 * h);
		addCheckin(tom.uid, 1, 10).time = now() - 2 * h;
		addCheckin(tom.uid, 2, 10).time = now() - 26 * h;
		addCheckin(tom.uid, 5, 10).time = now() - 27 * h;
		addCheckin(tom.uid, 4, 10).time = now() - 30 * h;
		addCheckin(ann.uid, 1, 12).time = now() - 50 * h;
		addCheckin(ann.uid, 3, 12).time = now() - h;
		addCheckin(bob.uid, 2, 8).time = now() - h / 2;

		Activity a1 = addActivity(4, tom.uid, 1, 0, "你好");
		a1.time = now() - 2 * h;
		a1.likes.add(ann.uid);
		comment(a1.comments, ann.uid, "欢迎！").time = now() - h - h / 2;
		Activity a2 = addActivity(4, ann.uid, 3, 0, "逛街");
		a2.time = now() - h;
		comment(a2.comments, bob.uid, "买了什么？").time = now() - h / 2;
		addActivity(6, ann.uid, 3, 0, null).time = now() - 50 * 60000L;
		addActivity(4, bob.uid, 2, 0, "吃烤鸭").time = now() - 40 * 60000L;
		addActivity(5, ann.uid, 2, bob.uid, "锤子-1-60").time = now() - h / 2;
		addActivity(7, ann.uid, 0, bob.uid, null).time = now() - 20 * 60000L;

		News n1 = news(sys.uid, "欢迎来到16Fun", "签到、买房、收租，和朋友一起玩。", now() - 48 * h);
		n1.likes.add(ann.uid);
		comment(n1.comments, bob.uid, "不错").time = now() - 40 * h;
		news(sys.uid, "交易所开张", "在交易所买卖你的物品。", now() - 24 * h);
		news(sys.uid, "本周光荣榜", "旅行家、投资家和地主的名单出炉了。", now() - 2 * h);

		addMail(bob.uid, tom.uid, "周末一起签到？").time = now() - 24 * h;
		mails.get(1).status = 1;
		addMail(ann.uid, tom.uid, "送你一块砖", 40001, 1, 0, 1000).time = now() - h;

		Trade t1 = addTrade(ann.uid, 50001, 1, 1500, 24);
		comment(t1.comments, bob.uid, "便宜点？");
		addTrade(bob.uid, 40002, 2, 300, 48);

		addNote(tom.uid, 1, a1.id, "{Ann}给力了你的动态").time = now() - h - h / 2;
		addNote(tom.uid, 5, bob.uid, "{Bob}想和你成为好友").time = now() - h;
		addNote(tom.uid, 9, n1.id, "{16Fun}发布了新闻").time = now() - 2 * h;
		addNote(bob.uid, 7, 2, "{Ann}打劫了你在{老北京饭庄}的房产").time = now() - h / 2;

		contact("ann@game.example", "Ann");
		contact("bob@game.example", "Bob");
		contact("lily@mail.example", "Lily");
		contact("max@mail.example", "Max");
	}

	private void city(int id, String name, String pinyin, int price, double lat, double lng) {
		City c = new City();
		c.id = id;
		c.name = name;
		c.pinyin = pinyin;
		c.price = price;
		c.lat = lat;
		c.lng = lng;
		cities.put(id, c);
	}

	private Place place(int cid, int cityId, String name, String address, double lat, double lng, long value, int trend) {
		Place p = new Place();
		p.lid = next("place");
		p.cid = cid;
		p.cityId = cityId;
		p.name = name;
		p.address = address;
		p.lat = lat;
		p.lng = lng;
		p.value = value;
		p.trend = trend;
		places.put(p.lid, p);
		return p;
	}

	private ItemDef item(int num, String name, String desc, int value, int level, int act) {
		ItemDef d = new ItemDef();
		d.ItmNum = num;
		d.Name = name;
		d.Desc = desc;
		d.Value = value;
		d.RqrLvl = level;
		d.Act = act;
		items.put(num, d);
		return d;
	}

	private void action(ItemDef d, int propAct, int stamina, double consequence) {
		d.PropAct = propAct;
		d.StaminaCost = stamina;
		d.Consequence = consequence;
	}

	private void ach(int id, String name, String desc) {
		AchDef a = new AchDef();
		a.id = id;
		a.name = name;
		a.desc = desc;
		achievements.put(id, a);
	}

	private News news(int uid, String title, String text, long time) {
		News n = new News();
		n.id = next("news");
		n.uid = uid;
		n.title = title;
		n.text = text;
		n.time = time;
		news.put(n.id, n);
		return n;
	}

	private void contact(String email, String nick) {
		Contact c = new Contact();
		c.email = email;
		c.nick = nick;
		imContacts.add(c);
	}
}
