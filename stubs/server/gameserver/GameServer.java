// Stand-in for the game server, which can't be had here: a small HTTP server on 127.0.0.1 that answers
// every call the app's client code makes (see api/API.java) with HTTP 200 and the JSON that the client
// reads, built from the request and from the in-memory Store. Own code, written from the client's side.
package gameserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import gameserver.Store.*;

public class GameServer {
	// codes of API.APIResult
	static final int OK = 200, VERSION_NOT_SUPPORTED = 300, MISSING_PARAM = 400, UNAUTHORIZED = 401, API_NOT_FOUND = 404,
			USER_NOT_FOUND = 410, CITY_NOT_FOUND = 411, LOCATION_NOT_FOUND = 412, FRIEND_NOT_FOUND = 413,
			PROPERTY_NOT_FOUND = 414, FRIENDSHIP_NOT_FOUND = 415, ALREADY_FRIEND = 416, ADD_SELF_AS_FRIEND = 417,
			INSUFFICIENT_CASH = 418, INSUFFICIENT_PROPERTY_SLOT = 419, DUPLICATE_PROPERTY_PURCHASE = 420,
			INSUFFICIENT_STAMINA = 421, INSUFFICIENT_USER_LEVEL = 422, MAX_PROPERTY_LEVEL_REACHED = 423,
			LOGIN_FAILED = 424, EMAIL_TAKEN = 425, UNVERIFIED = 426, INCORRECT_FORMAT = 428,
			ACHIEVEMNT_UNAVAILABLE = 429, MAIL_NOT_FOUND = 430, MAIL_SEND_FAILED = 432, ITEM_NOT_FOUND = 433,
			IMAGE_NOT_EXIST = 434, MAIL_ATTACH_NOT_FOUND = 435, ITEMDEF_NOT_FOUND = 437,
			DUPLICATE_ITEM_PURCHASE = 441, INSUFFICIENT_MATERIAL = 442, VOTE_CLOSE = 444, DUPLICATE_VOTE = 445,
			DUPLICATE_USERNAME = 446, LOC_NAME_TAKEN = 447;
	static final int MAX_STAMINA = 40, MAX_LEVEL = 13, PAGE = 30;
	static final double NEARBY_KM = 50;

	public final Store store = new Store();
	private HttpServer http;
	private ExecutorService pool;
	private byte[] png;

	public static GameServer start() {
		try {
			GameServer s = new GameServer();
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(new Color(0x4A90D9));
			g.fillRect(0, 0, 16, 16);
			g.dispose();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, "png", b);
			s.png = b.toByteArray();
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			s.pool = Executors.newCachedThreadPool();
			s.http.setExecutor(s.pool);
			s.http.createContext("/", s::handle);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The request as the handlers see it: parameters in the order they were sent. */
	static class Req {
		String method, path, host, token;
		Map<String, String> p = new LinkedHashMap<String, String>();
		byte[] body;
		User me;
	}

	static class Fail extends RuntimeException {
		final int code;
		Fail(int code) { super(null, null, false, false); this.code = code; }
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			r.host = ex.getRequestHeaders().getFirst("Host");
			r.token = ex.getRequestHeaders().getFirst("AuthorizationToken");
			parse(r.p, ex.getRequestURI().getRawQuery());
			r.body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
				parse(r.p, new String(r.body, "UTF-8"));
			Object res;
			synchronized (store) {
				try {
					if (!r.path.equals("/user/logon") && !r.path.equals("/user/register") && !r.path.equals("/Image/User"))
						r.me = auth(r.token, ex.getRequestHeaders().getFirst("ValidationString"));
					res = answer(r);
				} catch (Fail f) {
					res = o("Code", f.code);
				}
			}
			if (res instanceof byte[]) {
				out = (byte[]) res;
				type = "image/png";
			} else {
				out = new Gson().toJson((JsonElement) res).getBytes("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = new Gson().toJson(o("Code", 438)).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void parse(Map<String, String> into, String raw) throws IOException {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		return b.toByteArray();
	}

	/** The token must belong to a session; the ValidationString must be there as an MD5 hex text. */
	private User auth(String token, String validation) {
		Integer uid = token == null ? null : store.sessions.get(token);
		if (uid == null || store.user(uid) == null || validation == null || !validation.matches("[0-9a-f]{32}"))
			throw new Fail(UNAUTHORIZED);
		return store.user(uid);
	}

	private Object answer(Req r) {
		User me = r.me;
		switch (r.path) {
		case "/user/logon": return login(r);
		case "/user/register": return register(r);
		case "/user/logoff":
			store.sessions.remove(r.token);
			return ok();
		case "/user/update": return update(r, me);
		case "/user/photo":
			if (!r.method.equalsIgnoreCase("post") || r.body.length < 8 || (r.body[0] & 0xff) != 0x89 || r.body[1] != 'P')
				throw new Fail(INCORRECT_FORMAT);
			me.photoPng = r.body;
			me.photo++;
			return ok("Photo", me.photo);
		case "/Image/User": {
			User u = store.user(i(r, "uid"));
			if (u == null) throw new Fail(IMAGE_NOT_EXIST);
			return u.photoPng != null ? u.photoPng : png;
		}
		case "/user/setcity": return setCity(r, me);
		case "/user/achievement": {
			int id = i(r, "achid");
			if (!store.achievements.containsKey(id)) throw new Fail(ACHIEVEMNT_UNAVAILABLE);
			if (!me.achieved.containsKey(id)) me.achieved.put(id, Store.now());
			return ok();
		}
		case "/setting/mainbg":
			me.mainBg = background(r, me);
			return ok();
		case "/setting/propbg":
			me.propBg = background(r, me);
			return ok();
		case "/setting/verifysina": return ok("SinaName", sns(r, me, "sina", "sname", "spswd"));
		case "/setting/verifyrr": sns(r, me, "rr", "rname", "rpswd"); return ok();
		case "/setting/verifykx": sns(r, me, "kx", "kname", "kpswd"); return ok();
		case "/setting/verifyjie": sns(r, me, "jie", "jiname", "jipswd"); return ok();

		case "/location/nearby": return nearby(r, me);
		case "/location/search": return search(r, me);
		case "/location/checkin": return checkin(r, me);
		case "/location/cities": return cities(me, "");
		case "/location/searchCities": return cities(me, s(r, "city").trim().toLowerCase());
		case "/location/categories": {
			JsonArray a = new JsonArray();
			for (Category c : store.categories.values()) a.add(o("Cid", c.cid, "Name", c.name));
			return a;
		}
		case "/location/build": return build(r, me);
		case "/location/details": return details(r, me);
		case "/location/ranks": return ranks(r, me);
		case "/location/getvote":
		case "/location/vote": return vote(r, me);

		case "/activity/location": {
			Place pl = place(i(r, "lid"));
			List<Activity> l = new ArrayList<Activity>();
			for (Activity a : newest(store.activities.values()))
				if (a.lid == pl.lid && l.size() < 50) l.add(a);
			return acts(l, me);
		}
		case "/activity/detail": return activityDetail(r, me);
		case "/activity/geili": {
			Activity a = activity(i(r, "activityid"));
			if (!a.likes.remove(me.uid)) {
				a.likes.add(me.uid);
				if (a.uid != me.uid) store.addNote(a.uid, 1, a.id, "{" + me.name + "}给力了你的动态");
			}
			return ok();
		}
		case "/activity/comment": {
			Activity a = activity(i(r, "activityid"));
			store.comment(a.comments, me.uid, text(r, "comment"));
			if (a.uid != me.uid) store.addNote(a.uid, 2, a.id, "{" + me.name + "}评论了你的动态");
			return ok();
		}
		case "/activity/reply": {
			Activity a = activity(i(r, "activityid"));
			User to = user(i(r, "userid"));
			store.comment(a.comments, me.uid, text(r, "reply"));
			if (Boolean.parseBoolean(s(r, "notifto", "false")) && to.uid != me.uid)
				store.addNote(to.uid, 10, a.id, "{" + me.name + "}回复了你的评论");
			return ok();
		}
		case "/activity/nearby": {
			double lat = d(r, "lat"), lng = d(r, "lng");
			List<Activity> l = new ArrayList<Activity>();
			for (Activity a : store.activities.values())
				if ((a.lat != 0 || a.lng != 0) && km(lat, lng, a.lat, a.lng) <= NEARBY_KM) l.add(a);
			return acts(page(l, i(r, "activityid"), Boolean.parseBoolean(s(r, "more"))), me);
		}
		case "/activity/friend": {
			List<Activity> l = new ArrayList<Activity>();
			for (Activity a : store.activities.values())
				if (me.friends.contains(a.uid)) l.add(a);
			return acts(page(l, i(r, "activityid"), Boolean.parseBoolean(s(r, "more"))), me);
		}
		case "/activity/shout": {
			Activity a = store.addActivity(8, me.uid, 0, 0, text(r, "msg"));
			a.lat = d(r, "lat");
			a.lng = d(r, "lng");
			return ok();
		}
		case "/activity/notification": {
			List<Note> l = new ArrayList<Note>();
			for (Note n : store.notes.values())
				if (n.uid == me.uid) l.add(n);
			Collections.sort(l, (a, b) -> Long.compare(b.time, a.time));
			JsonArray a = new JsonArray();
			for (Note n : l) {
				JsonObject j = o("Nid", n.nid, "Type", n.type, "ToId", n.toId, "CreateTime", fmt(n.time), "Detail", n.detail);
				if (n.type == 7 && store.places.containsKey(n.toId)) j.add("Location", loc(store.places.get(n.toId), 0, 0));
				a.add(j);
			}
			return a;
		}
		case "/activity/readnotification": {
			Note n = store.notes.get(i(r, "nid"));
			if (n == null || n.uid != me.uid) throw new Fail(MISSING_PARAM);
			n.read = true;
			return ok();
		}
		case "/activity/clearnotification":
			store.notes.values().removeIf(n -> n.uid == me.uid);
			return ok();

		case "/property/purchasable": {
			JsonArray a = new JsonArray();
			Set<Integer> seen = new HashSet<Integer>();
			for (Checkin c : store.checkins) {
				Place pl = store.places.get(c.lid);
				if (c.uid == me.uid && pl != null && pl.status != 10 && owned(me.uid, c.lid) == null && seen.add(c.lid))
					a.add(o("Lid", pl.lid, "Name", pl.name, "Cid", pl.cid, "CValue", pl.value, "City", cityName(pl.cityId),
							"Address", pl.address, "TotalCheckin", checkinCount(pl.lid), "TotalOwner", owners(pl.lid), "Trend", pl.trend));
			}
			return a;
		}
		case "/property/buy": return buy(r, me);
		case "/property/collect": {
			Prop p = myProp(r, me, "pid");
			JsonObject blocked = blocked(p);
			if (blocked != null) return blocked;
			long rent = rent(p);
			me.cash += rent;
			me.rentCollected += rent;
			p.lastCollect = Store.now() / 1000;
			store.addActivity(1, me.uid, p.lid, 0, null);
			return ok("GStatus", gstatus(p), "TCash", me.cash);
		}
		case "/property/upgrade": return upgrade(r, me);
		case "/property/SELL": {
			Prop p = myProp(r, me, "pid");
			JsonObject blocked = blocked(p);
			if (blocked != null) return blocked;
			int status = gstatus(p);
			me.cash += sync(r) ? p.value * 105 / 100 : p.value;
			store.props.remove(p.pid);
			store.addActivity(3, me.uid, p.lid, 0, null);
			return ok("GStatus", status, "TCash", me.cash, "Asset", store.asset(me.uid));
		}
		case "/property/act": return act(r, me);
		case "/property/fix": {
			Prop p = myProp(r, me, "pid");
			p.effect = null;
			return ok("TCash", me.cash);
		}

		case "/item/all": {
			JsonArray a = new JsonArray();
			for (Stack st : store.stacks)
				if (st.uid == me.uid && st.qty > 0) a.add(item(st));
			return a;
		}
		case "/item/sell": {
			Stack st = myStack(r, me, "Iid");
			int value = store.items.get(st.itmNum).Value;
			st.qty--;
			me.cash += value;
			return ok("Cash", value, "TCash", me.cash);
		}
		case "/item/cashout": {
			Stack st = myStack(r, me, "Iid");
			ItemDef d = store.items.get(st.itmNum);
			if (d.Act != 4) throw new Fail(ITEM_NOT_FOUND);
			st.qty--;
			me.cash += Math.max(0, Math.min(d.Cash, i(r, "Cash")));
			me.points += Math.max(0, Math.min(d.Point, i(r, "Point")));
			boolean ding = ding(me);
			return ok("TPoints", me.points, "TCash", me.cash, "Ding", ding, "PTL", me.ptl, "MPLevel", me.mpLevel, "MProperty", me.mProperty);
		}
		case "/item/recharge": {
			Stack st = myStack(r, me, "Iid");
			ItemDef d = store.items.get(st.itmNum);
			if (d.Act != 5) throw new Fail(ITEM_NOT_FOUND);
			st.qty--;
			me.stamina = Math.min(MAX_STAMINA, stamina(me) + d.Stamina);
			return ok("Stamina", stamina(me), "Recharge", recharge(me));
		}

		case "/shop/items": {
			JsonArray a = new JsonArray();
			for (ShopEntry e : store.shop.values()) {
				ItemDef d = store.items.get(e.itmNum);
				a.add(o("ItmNum", String.valueOf(e.itmNum), "Name", d.Name, "Desc", d.Desc, "Eff", e.eff, "Value", e.price,
						"Qty", e.stock, "RqrLvl", d.RqrLvl));
			}
			return a;
		}
		case "/shop/buy": {
			ShopEntry e = shopEntry(r, false);
			int num = i(r, "num");
			if (num < 1) throw new Fail(MISSING_PARAM);
			if (e.stock < num) throw new Fail(DUPLICATE_ITEM_PURCHASE);
			if (me.cash < (long) num * e.price) throw new Fail(INSUFFICIENT_CASH);
			me.cash -= (long) num * e.price;
			e.stock -= num;
			JsonObject j = item(store.give(me.uid, e.itmNum, num));
			j.addProperty("Code", OK);
			return j;
		}
		case "/shop/buyuse": {
			ShopEntry e = shopEntry(r, true);
			if (featured(me).contains(String.valueOf(e.itmNum)) || e.stock < 1) throw new Fail(DUPLICATE_ITEM_PURCHASE);
			if (me.cash < e.price) throw new Fail(INSUFFICIENT_CASH);
			me.cash -= e.price;
			e.stock--;
			me.featured = me.featured.isEmpty() ? String.valueOf(e.itmNum) : me.featured + ";" + e.itmNum;
			if (e.itmNum >= 60007 && e.itmNum <= 60009) me.mProperty++;
			return ok();
		}

		case "/friend/all": {
			User u = r.p.containsKey("uid") ? user(i(r, "uid")) : me;
			JsonArray a = new JsonArray();
			for (int f : u.friends) a.add(friend(store.user(f), me));
			return a;
		}
		case "/friend/requests": {
			JsonArray a = new JsonArray();
			for (int f : me.requestsFrom) a.add(friend(store.user(f), me));
			return a;
		}
		case "/friend/add": {
			User u = user(i(r, "fid"));
			if (u.uid == me.uid) throw new Fail(ADD_SELF_AS_FRIEND);
			if (me.friends.contains(u.uid)) throw new Fail(ALREADY_FRIEND);
			u.requestsFrom.add(me.uid);
			return ok();
		}
		case "/friend/confirm": {
			User u = store.user(i(r, "fid"));
			if (u == null || !me.requestsFrom.remove(u.uid)) throw new Fail(FRIEND_NOT_FOUND);
			u.requestsFrom.remove(me.uid);
			store.befriend(me.uid, u.uid);
			store.addActivity(7, me.uid, 0, u.uid, null);
			JsonObject j = friend(u, me);
			j.addProperty("Code", OK);
			return j;
		}
		case "/friend/reject": {
			if (!me.requestsFrom.remove(i(r, "fid"))) throw new Fail(FRIEND_NOT_FOUND);
			return ok();
		}
		case "/friend/remove": {
			User u = store.user(i(r, "fid"));
			if (u == null || !me.friends.remove(u.uid)) throw new Fail(FRIENDSHIP_NOT_FOUND);
			u.friends.remove(me.uid);
			return ok();
		}
		case "/friend/search": {
			String name = s(r, "name", null), email = s(r, "email", null);
			if (name == null && email == null) throw new Fail(MISSING_PARAM);
			JsonArray a = new JsonArray();
			for (User u : store.users.values())
				if (u.uid != me.uid && (name != null ? u.name.toLowerCase().contains(name.trim().toLowerCase())
						: u.email != null && u.email.equalsIgnoreCase(email.trim())))
					a.add(o("Uid", u.uid, "Name", u.name, "Level", u.level, "Photo", u.photo));
			return a;
		}
		case "/friend/detail": return friendDetail(r, me);
		case "/friend/property": {
			User u = user(i(r, "UserId"));
			JsonArray a = new JsonArray();
			for (Prop p : store.props(u.uid)) a.add(prop(p));
			return ok("Background", u.propBg.isEmpty() ? 0 : Integer.parseInt(u.propBg), "Properties", a);
		}
		case "/friend/achievement": return earned(user(i(r, "userid")));
		case "/friend/activity": {
			User u = user(i(r, "fid"));
			List<Activity> l = new ArrayList<Activity>();
			for (Activity a : store.activities.values())
				if (a.uid == u.uid) l.add(a);
			return acts(page(l, i(r, "activityid"), Boolean.parseBoolean(s(r, "more"))), me);
		}
		case "/friend/tweetat": {
			if (s(r, "sname").isEmpty() || s(r, "spswd").isEmpty()) throw new Fail(UNVERIFIED);
			user(i(r, "touid"));
			text(r, "msg");
			return ok();
		}
		case "/friend/invite":
			return r.method.equalsIgnoreCase("post") ? invite(r, me) : inviteIM(r, me);

		case "/ladder/traveller":
		case "/ladder/investor":
		case "/ladder/landlord": return ladder(r.path.substring(8), me);

		case "/mail/inbox": {
			int after = r.p.containsKey("mid") ? i(r, "mid") : 0;
			List<Mail> l = new ArrayList<Mail>();
			for (Mail m : store.mails.values())
				if (m.to == me.uid && !m.deleted && m.mid > after) l.add(m);
			Collections.sort(l, (a, b) -> b.mid - a.mid);
			JsonArray a = new JsonArray();
			for (Mail m : l) a.add(mail(m));
			return a;
		}
		case "/mail/open": {
			myMail(i(r, "mid"), me).status = 1;
			return ok();
		}
		case "/mail/delete": {
			List<Mail> l = new ArrayList<Mail>();
			for (int mid : ids(s(r, "mid"))) l.add(myMail(mid, me));
			if (l.isEmpty()) throw new Fail(MAIL_NOT_FOUND);
			for (Mail m : l) m.deleted = true;
			return ok();
		}
		case "/mail/send": return sendMail(r, me);
		case "/mail/transfer": {
			Mail m = myMail(i(r, "mid"), me);
			JsonArray a = new JsonArray();
			boolean any = false;
			for (Attach at : m.attaches) {
				if (at.taken) continue;
				at.taken = any = true;
				if (at.itmNum == 0) me.cash += at.qty;
				else a.add(item(store.give(me.uid, at.itmNum, at.qty)));
			}
			if (!any) throw new Fail(MAIL_ATTACH_NOT_FOUND);
			return ok("TCash", me.cash, "Items", a);
		}

		case "/image/item":
		case "/image/achievement":
		case "/image/locationcategory":
		case "/image/property":
		case "/image/user":
			if (s(r, "name", "").isEmpty()) throw new Fail(IMAGE_NOT_EXIST);
			return png;

		case "/news/get": {
			int before = i(r, "newsid");
			List<Store.News> l = new ArrayList<Store.News>(store.news.values());
			Collections.sort(l, (a, b) -> b.id - a.id);
			JsonArray a = new JsonArray();
			for (Store.News n : l)
				if ((before <= 0 || n.id < before) && a.size() < 10) a.add(news(n, me));
			return a;
		}
		case "/news/detail": return newsDetail(r, me);
		case "/news/geili": {
			Store.News n = newsItem(r);
			if (!n.likes.remove(me.uid)) n.likes.add(me.uid);
			return ok();
		}
		case "/news/comment": {
			store.comment(newsItem(r).comments, me.uid, text(r, "comment"));
			return ok();
		}
		case "/News/Reply": {
			Store.News n = newsItem(r);
			User to = user(i(r, "userid"));
			store.comment(n.comments, me.uid, text(r, "reply"));
			if (to.uid != me.uid) store.addNote(to.uid, 9, n.id, "{" + me.name + "}回复了你的评论");
			return ok();
		}

		case "/trade/all":
		case "/trade/search": return trades(r, me);
		case "/trade/sell": return sellTrade(r, me);
		case "/trade/detail": return tradeDetail(r, me);
		case "/trade/buy": {
			Trade t = openTrade(i(r, "Tid"));
			if (t.seller == me.uid) throw new Fail(DUPLICATE_ITEM_PURCHASE);
			if (me.cash < t.price) throw new Fail(INSUFFICIENT_CASH);
			me.cash -= t.price;
			store.user(t.seller).cash += t.price;
			t.status = 1;
			t.buyer = me.uid;
			t.end = Store.now();
			store.addNote(t.seller, 11, t.tid, "{" + me.name + "}买下了你的{" + store.items.get(t.itmNum).Name + "}");
			return ok("TCash", me.cash, "Item", item(store.give(me.uid, t.itmNum, t.qty)));
		}
		case "/trade/cancel": {
			Trade t = openTrade(i(r, "Tid"));
			if (t.seller != me.uid) throw new Fail(ITEM_NOT_FOUND);
			t.status = 2;
			store.addMail(1, me.uid, "交易已取消，物品退回。", t.itmNum, t.qty);
			return ok();
		}
		case "/trade/comment": {
			Trade t = trade(i(r, "Tid"));
			store.comment(t.comments, me.uid, text(r, "Comment"));
			if (t.seller != me.uid) store.addNote(t.seller, 12, t.tid, "{" + me.name + "}评论了你的交易");
			return ok();
		}
		case "/trade/reply": {
			Trade t = trade(i(r, "tid"));
			User to = user(i(r, "userid"));
			store.comment(t.comments, me.uid, text(r, "reply"));
			if (to.uid != me.uid) store.addNote(to.uid, 13, t.tid, "{" + me.name + "}回复了你的评论");
			return ok();
		}
		}
		throw new Fail(API_NOT_FOUND);
	}

	// ---- account

	private JsonObject login(Req r) {
		User u = store.byEmail(s(r, "email"));
		if (u == null || !u.password.equals(s(r, "password"))) throw new Fail(LOGIN_FAILED);
		if (Double.parseDouble(s(r, "clientVersion", "0")) < 2.0) throw new Fail(VERSION_NOT_SUPPORTED);
		String token = UUID.randomUUID().toString().replace("-", "");
		store.sessions.put(token, u.uid);
		int newMail = 0, newNotes = 0, newNews = 0;
		for (Mail m : store.mails.values())
			if (m.to == u.uid && !m.deleted && m.status == 0) newMail++;
		for (Note n : store.notes.values())
			if (n.uid == u.uid && !n.read) newNotes++;
		for (Store.News n : store.news.values())
			if (!u.readNews.contains(n.id)) newNews++;
		JsonArray items = new JsonArray(), props = new JsonArray();
		for (Stack st : store.stacks)
			if (st.uid == u.uid && st.qty > 0) items.add(item(st));
		for (Prop p : store.props(u.uid)) props.add(prop(p));
		String host = r.host != null ? r.host : "127.0.0.1:" + port();
		return ok("Token", token, "Uid", u.uid, "NewMail", newMail, "NewNotification", newNotes, "NewNews", newNews,
				"FriendRequest", u.requestsFrom.size(), "Stamina", stamina(u), "Recharge", recharge(u), "Featured", u.featured,
				"PhotoUrl", "http://" + host + "/Image/User?uid={0}&size={1}",
				"UserDetail", o("Name", u.name, "Email", u.email, "Cash", u.cash, "Asset", store.asset(u.uid), "TPoints", u.points,
						"CLevel", u.level, "PTL", u.ptl, "MPLevel", u.mpLevel, "MProperty", u.mProperty,
						"CProperty", store.props(u.uid).size(), "Photo", u.photo, "CheckInCash", u.checkInCash,
						"CheckInPoint", u.checkInPoint),
				"Items", items, "Property", props, "CRent", "", "Remaining", "", "AchievementAll", achievements(u));
	}

	private JsonObject register(Req r) {
		String name = s(r, "name").trim(), email = s(r, "email").trim(), pw = s(r, "password");
		if (name.isEmpty() || pw.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(INCORRECT_FORMAT);
		if (store.byEmail(email) != null) throw new Fail(EMAIL_TAKEN);
		if (store.byName(name) != null) throw new Fail(DUPLICATE_USERNAME);
		store.addUser(name, email, pw);
		return ok();
	}

	private JsonObject update(Req r, User me) {
		String name = s(r, "name").trim(), email = s(r, "email").trim(), pw = s(r, "password");
		String phone = s(r, "phone", null);
		if (name.isEmpty() || pw.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
				|| phone != null && !phone.matches("\\d{7,15}"))
			throw new Fail(INCORRECT_FORMAT);
		User byEmail = store.byEmail(email), byName = store.byName(name);
		if (byEmail != null && byEmail != me) throw new Fail(EMAIL_TAKEN);
		if (byName != null && byName != me) throw new Fail(DUPLICATE_USERNAME);
		me.name = name;
		me.email = email;
		me.password = pw;
		if (phone != null) me.phone = phone;
		return ok();
	}

	private JsonObject setCity(Req r, User me) {
		City c = store.cities.get(i(r, "cityId"));
		if (c == null) throw new Fail(CITY_NOT_FOUND);
		int price = i(r, "price") > 0 ? c.price : 0; // 0 = the client re-applies a city already paid for
		if (me.cash < price) throw new Fail(INSUFFICIENT_CASH);
		me.cash -= price;
		me.cityId = c.id;
		String spot = c.name + "市中心";
		double best = Double.MAX_VALUE;
		for (Place pl : store.places.values()) {
			double k = km(c.lat, c.lng, pl.lat, pl.lng);
			if (pl.cityId == c.id && k < best) {
				best = k;
				spot = pl.name;
			}
		}
		return ok("Name", spot, "Lat", c.lat, "Lng", c.lng);
	}

	private String background(Req r, User me) {
		String num = s(r, "ItemNum", "");
		if (!num.isEmpty() && !featured(me).contains(num)) throw new Fail(ITEM_NOT_FOUND);
		return num;
	}

	/** Links (name and password given) or unlinks (no parameters) an SNS account; returns the name. */
	private String sns(Req r, User me, String key, String nameParam, String pwParam) {
		if (r.p.isEmpty()) {
			me.sns.remove(key);
			return null;
		}
		String name = s(r, nameParam, "").trim(), pw = s(r, pwParam, "");
		if (name.isEmpty() || pw.isEmpty()) throw new Fail(UNVERIFIED);
		me.sns.put(key, name);
		return name;
	}

	private JsonArray achievements(User u) {
		JsonArray a = new JsonArray();
		for (AchDef d : store.achievements.values()) {
			Long t = u.achieved.get(d.id);
			a.add(o("AchId", d.id, "Name", d.name, "Description", d.desc,
					"CompletedTime", t == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(new Date(t))));
		}
		return a;
	}

	/** The achievements that u has completed. */
	private JsonArray earned(User u) {
		JsonArray a = new JsonArray();
		for (JsonElement e : achievements(u))
			if (e.getAsJsonObject().has("CompletedTime")) a.add(e);
		return a;
	}

	// ---- places

	private JsonArray nearby(Req r, User me) {
		double lat = d(r, "lat"), lng = d(r, "lng");
		int size = i(r, "size");
		List<Place> l = new ArrayList<Place>();
		for (Place pl : store.places.values())
			if (km(lat, lng, pl.lat, pl.lng) <= NEARBY_KM) l.add(pl);
		return locs(l, lat, lng, size);
	}

	private JsonArray search(Req r, User me) {
		String q = text(r, "search").trim().toLowerCase();
		double lat = d(r, "lat"), lng = d(r, "lng");
		List<Place> l = new ArrayList<Place>();
		for (Place pl : store.places.values())
			if (pl.name.toLowerCase().contains(q) || pl.address.toLowerCase().contains(q)) l.add(pl);
		return locs(l, lat, lng, 60);
	}

	private JsonArray locs(List<Place> l, double lat, double lng, int size) {
		Collections.sort(l, Comparator.comparingDouble(pl -> km(lat, lng, pl.lat, pl.lng)));
		JsonArray a = new JsonArray();
		for (Place pl : l)
			if (a.size() < size) a.add(loc(pl, lat, lng));
		return a;
	}

	private JsonObject loc(Place pl, double lat, double lng) {
		return o("Lid", pl.lid, "Cid", pl.cid, "Name", pl.name, "Address", pl.address, "Lat", pl.lat, "Lng", pl.lng,
				"Status", pl.status, "RequiredCheckin", pl.requiredCheckin, "TotalCheckin", checkinCount(pl.lid),
				"Distance", (float) (lat == 0 && lng == 0 ? 0 : km(lat, lng, pl.lat, pl.lng)));
	}

	private JsonObject checkin(Req r, User me) {
		Place pl = place(i(r, "lid"));
		if (stamina(me) < 1) throw new Fail(INSUFFICIENT_STAMINA);
		List<Stack> equip = new ArrayList<Stack>();
		int bonusPoints = 0, bonusCash = 0;
		for (int iid : ids(s(r, "items", ""))) {
			Stack st = store.stackByIid(me.uid, iid);
			if (st == null || st.qty < 1) throw new Fail(ITEM_NOT_FOUND);
			equip.add(st);
			bonusPoints += store.items.get(st.itmNum).EquipPoint;
			bonusCash += store.items.get(st.itmNum).EquipCash;
		}
		long cash = me.cash - me.checkInCash + bonusCash;
		if (cash < 0) throw new Fail(INSUFFICIENT_CASH);
		int dist = (int) km(d(r, "lat"), d(r, "lng"), pl.lat, pl.lng);
		int points = (int) ((me.checkInPoint + bonusPoints) * (dist == 0 ? 1.0 : dist == 1 ? 0.8 : 0.5));
		if (!s(r, "sync", "").isEmpty()) points = (int) Math.ceil(points * 1.05);
		for (Stack st : equip) st.qty--;
		me.stamina--;
		me.cash = cash;
		me.points += points;
		boolean ding = ding(me);
		store.addCheckin(me.uid, pl.lid, points);
		store.addActivity(4, me.uid, pl.lid, 0, s(r, "msg", ""));
		if (pl.status == 10 && --pl.requiredCheckin <= 0) {
			pl.status = 1;
			pl.requiredCheckin = 0;
		}
		// a drop of one building material, which one depends on the place
		JsonArray drops = new JsonArray();
		drops.add(item(store.give(me.uid, 40001 + pl.lid % 3, 1)));
		String achieved = null;
		if (!me.achieved.containsKey(1)) {
			me.achieved.put(1, Store.now());
			achieved = "1;";
		}
		return ok("TPoints", me.points, "TCash", me.cash, "Ding", ding, "PTL", me.ptl, "MPLevel", me.mpLevel,
				"MProperty", me.mProperty, "CheckInCash", me.checkInCash, "CheckInPoint", me.checkInPoint, "Items", drops,
				"Achievement", achieved, "Lvalue", pl.value, "Trend", pl.trend, "TotalOwner", owners(pl.lid),
				"TotalCheckin", checkinCount(pl.lid), "Status", pl.status, "Owner", owned(me.uid, pl.lid) != null,
				"RequiredCheckin", pl.requiredCheckin);
	}

	private JsonArray cities(User me, String q) {
		JsonArray a = new JsonArray();
		for (City c : store.cities.values())
			if (c.name.contains(q) || c.pinyin.contains(q)) a.add(o("CityId", c.id, "CityName", c.name, "Price", c.price));
		return a;
	}

	private JsonObject build(Req r, User me) {
		String name = text(r, "LocName").trim();
		Category cat = store.categories.get(i(r, "LocCatId"));
		if (cat == null) throw new Fail(INCORRECT_FORMAT);
		double lat = d(r, "Lat"), lng = d(r, "Lng");
		for (Place pl : store.places.values())
			if (pl.name.equals(name) && km(lat, lng, pl.lat, pl.lng) < 1) throw new Fail(LOC_NAME_TAKEN);
		for (int n = 40001; n <= 40003; n++)
			if (store.qty(me.uid, n) < 1) throw new Fail(INSUFFICIENT_MATERIAL);
		for (int n = 40001; n <= 40003; n++) store.stack(me.uid, n).qty--;
		Place pl = new Place();
		pl.lid = store.next("place");
		pl.cid = cat.cid;
		pl.name = name;
		pl.desc = s(r, "Desc", "");
		pl.address = s(r, "Addr", "");
		pl.phone = s(r, "Phone", "");
		pl.postcode = s(r, "Postcode", "");
		pl.lat = lat;
		pl.lng = lng;
		pl.value = 2000;
		pl.status = 10;
		pl.requiredCheckin = 3;
		pl.creator = me.uid;
		City near = null;
		for (City c : store.cities.values())
			if (near == null || km(lat, lng, c.lat, c.lng) < km(lat, lng, near.lat, near.lng)) near = c;
		pl.cityId = near.id;
		store.places.put(pl.lid, pl);
		store.addActivity(10, me.uid, pl.lid, 0, null);
		return ok("Lid", pl.lid, "RequireCheckin", pl.requiredCheckin);
	}

	private JsonObject details(Req r, User me) {
		Place pl = place(i(r, "lid"));
		JsonArray owners = new JsonArray();
		for (Prop p : store.props.values()) {
			if (p.lid != pl.lid) continue;
			User u = store.user(p.uid);
			owners.add(o("UserId", u.uid, "UserName", u.name, "Photo", u.photo, "PropertyLevel", p.level, "PropertyValue", p.value,
					"BuyPrice", p.buyPrice, "Growth", (p.value - p.buyPrice) * 100.0 / p.buyPrice, "PDate", fmt(p.buyTime),
					"IsFriend", me.friends.contains(u.uid)));
		}
		int week = 0;
		for (Checkin c : store.checkins)
			if (c.lid == pl.lid && c.time > Store.now() - 7 * 86400000L) week++;
		return ok("Cid", pl.cid, "CValue", pl.value, "TotalCheckin", (long) checkinCount(pl.lid), "PopRate", (double) week,
				"Trend", pl.trend, "Address", pl.address, "Lat", pl.lat, "Lng", pl.lng, "Properties", owners);
	}

	private JsonObject ranks(Req r, User me) {
		Place pl = place(i(r, "lid"));
		if (Boolean.parseBoolean(s(r, "more"))) {
			int page = Math.max(1, i(r, "page")), size = i(r, "size");
			List<Integer> visitors = new ArrayList<Integer>();
			for (int k = store.checkins.size() - 1; k >= 0; k--) {
				Checkin c = store.checkins.get(k);
				if (c.lid == pl.lid && !visitors.contains(c.uid)) visitors.add(c.uid);
			}
			JsonArray a = new JsonArray();
			for (int k = (page - 1) * size; k < Math.min(visitors.size(), page * size); k++)
				a.add(rank(store.user(visitors.get(k)), 0, me));
			return ok("Ladder", a);
		}
		Map<Integer, Long> points = new HashMap<Integer, Long>();
		for (Checkin c : store.checkins)
			if (c.lid == pl.lid && c.time > Store.now() - 7 * 86400000L)
				points.put(c.uid, points.getOrDefault(c.uid, 0L) + c.points);
		JsonArray ladder = sortedRanks(points, me);
		JsonObject j = ok("AwardTime", ladder.size() >= 3 ? fmt(nextMonday()) : "", "Desc", pl.desc, "Ladder", ladder);
		User c = store.user(pl.creator);
		if (c != null) {
			j.addProperty("UserId", c.uid);
			j.addProperty("UserName", c.name);
			j.addProperty("UserLevel", c.level);
			j.addProperty("Photo", c.photo);
			j.addProperty("Asset", store.asset(c.uid));
		}
		return j;
	}

	private JsonObject vote(Req r, User me) {
		Place pl = place(i(r, "lid"));
		if (r.path.endsWith("/vote")) {
			if (pl.status != 10) throw new Fail(VOTE_CLOSE);
			if (pl.votes.containsKey(me.uid)) throw new Fail(DUPLICATE_VOTE);
			pl.votes.put(me.uid, i(r, "value") > 0 ? 1 : -1);
		}
		int up = 0, down = 0;
		for (int v : pl.votes.values())
			if (v > 0) up++;
			else down++;
		User c = store.user(pl.creator);
		return ok("Uid", pl.creator, "UpVote", up, "DownVote", down, "LevelId", c == null ? 0 : c.level,
				"Name", c == null ? null : c.name, "Desc", pl.desc, "PhotoVer", c == null ? 0 : c.photo, "Remaining", pl.requiredCheckin);
	}

	// ---- properties

	private JsonObject buy(Req r, User me) {
		Place pl = place(i(r, "lid"));
		if (pl.status == 10) throw new Fail(LOCATION_NOT_FOUND);
		if (owned(me.uid, pl.lid) != null) throw new Fail(DUPLICATE_PROPERTY_PURCHASE);
		if (store.props(me.uid).size() >= me.mProperty) throw new Fail(INSUFFICIENT_PROPERTY_SLOT);
		long price = sync(r) ? pl.value * 95 / 100 : pl.value;
		if (me.cash < price) throw new Fail(INSUFFICIENT_CASH);
		me.cash -= price;
		Prop p = store.addProp(me.uid, pl.lid, 1);
		p.buyPrice = price;
		store.addActivity(6, me.uid, pl.lid, 0, null);
		JsonObject j = prop(p);
		j.addProperty("Code", OK);
		j.addProperty("TCash", me.cash);
		j.addProperty("Asset", store.asset(me.uid));
		return j;
	}

	private JsonObject upgrade(Req r, User me) {
		Prop p = myProp(r, me, "pid");
		JsonObject blocked = blocked(p);
		if (blocked != null) return blocked;
		if (p.level >= MAX_LEVEL) throw new Fail(MAX_PROPERTY_LEVEL_REACHED);
		if (p.level >= me.mpLevel) throw new Fail(INSUFFICIENT_USER_LEVEL);
		List<Stack> equip = new ArrayList<Stack>();
		double discount = 0;
		for (int iid : ids(s(r, "items", ""))) {
			Stack st = store.stackByIid(me.uid, iid);
			if (st == null || st.qty < 1) throw new Fail(ITEM_NOT_FOUND);
			equip.add(st);
			discount += store.items.get(st.itmNum).UpDis;
		}
		long ctu = ctu(p);
		long cost = (long) (ctu * Math.max(0, 1 - discount) * (sync(r) ? 0.85 : 1));
		if (me.cash + rent(p) < cost) throw new Fail(INSUFFICIENT_CASH);
		if (store.qty(me.uid, 40001) < p.level) throw new Fail(INSUFFICIENT_MATERIAL);
		store.stack(me.uid, 40001).qty -= p.level;
		for (Stack st : equip) st.qty--;
		me.cash += rent(p) - cost;
		p.lastCollect = Store.now() / 1000;
		p.level++;
		p.growth = ctu;
		p.value += ctu;
		store.addActivity(2, me.uid, p.lid, 0, null);
		return ok("GStatus", gstatus(p), "CLevel", p.level, "CTU", ctu(p), "MRent", mrent(p), "RentTick", tick(p),
				"Growth", p.growth, "ItemForUpgrade", forUpgrade(p), "TCash", me.cash, "Asset", store.asset(me.uid));
	}

	private JsonObject act(Req r, User me) {
		User owner = user(i(r, "TUid"));
		Prop p = store.props.get(i(r, "Pid"));
		if (p == null || p.uid != owner.uid) throw new Fail(PROPERTY_NOT_FOUND);
		Stack st = myStack(r, me, "Iid");
		ItemDef d = store.items.get(st.itmNum);
		if (d.Act != 6) throw new Fail(ITEM_NOT_FOUND);
		if (stamina(me) < d.StaminaCost) throw new Fail(INSUFFICIENT_STAMINA);
		st.qty--;
		me.stamina -= d.StaminaCost;
		Effect e = new Effect();
		e.actionId = store.next("effect");
		e.action = d.PropAct;
		e.actor = me.uid;
		e.itemNum = d.ItmNum;
		e.message = s(r, "message", "");
		e.time = Store.now();
		int amount;
		if (e.action == 2) {
			e.until = e.time + (long) (d.Consequence * 3600000);
			amount = (int) (d.Consequence * 3600);
		} else {
			e.cash = (int) Math.min(owner.cash, (long) (mrent(p) * d.Consequence));
			owner.cash -= e.cash;
			me.cash += e.cash;
			amount = e.cash;
		}
		p.effect = e;
		Place pl = store.places.get(p.lid);
		store.addActivity(5, me.uid, p.lid, owner.uid, d.Name + "-" + e.action + "-" + (e.action == 2 ? (int) d.Consequence : amount));
		if (owner.uid != me.uid)
			store.addNote(owner.uid, 7, p.lid, "{" + me.name + "}" + (e.action == 1 ? "打劫了" : e.action == 2 ? "装饰了" : "涂鸦了")
					+ "你在{" + pl.name + "}的房产");
		JsonObject j = action(e);
		j.addProperty("Code", OK);
		j.addProperty("Consequence", amount);
		return j;
	}

	/** The answer for a property that a robbery or graffiti blocks, or null. */
	private JsonObject blocked(Prop p) {
		int g = gstatus(p);
		return g == 200 || g == 301 ? null : ok("GStatus", g, "Actions", action(p.effect));
	}

	private JsonObject prop(Prop p) {
		Place pl = store.places.get(p.lid);
		Effect e = effect(p);
		JsonObject j = o("Pid", p.pid, "Lid", p.lid, "Cid", pl.cid, "City", cityName(pl.cityId), "Name", pl.name,
				"Address", pl.address, "Photo", e == null ? 0 : store.user(e.actor).photo, "BuyPrice", p.buyPrice,
				"MRent", mrent(p), "RentTick", tick(p), "LastCollectTime", p.lastCollect, "CValue", p.value, "CTU", ctu(p),
				"CLevel", p.level, "Growth", p.growth, "BuyDate", fmt(p.buyTime), "ItemForUpgrade", forUpgrade(p),
				"Trend", pl.trend, "TotalOwner", owners(p.lid), "TotalCheckin", checkinCount(p.lid));
		if (e != null) {
			JsonObject a = action(e);
			j.add("Actions", a);
			j.addProperty("Action", e.action);
			j.addProperty("ActDetail", e.itemNum);
			j.addProperty("ActionId", e.actionId);
			j.addProperty("FUid", e.actor);
			j.addProperty("ActName", store.user(e.actor).name);
			j.addProperty("Message", e.message);
			j.addProperty("CreateTime", fmt(e.time));
			j.add("Consequence", a.get("Consequence"));
		}
		return j;
	}

	private JsonObject action(Effect e) {
		User a = store.user(e.actor);
		return o("ActionId", e.actionId, "Action", e.action, "Name", a.name, "ActDetail", e.itemNum,
				"Consequence", e.action == 2 ? (int) Math.max(0, (e.until - Store.now()) / 1000) : e.cash,
				"GStatus", e.action == 1 ? 401 : e.action == 2 ? 301 : 402, "Message", e.message, "FUid", a.uid,
				"Photo", a.photo, "CreateTime", fmt(e.time));
	}

	/** The effect on a property; a flower whose time has run out is gone. */
	private Effect effect(Prop p) {
		if (p.effect != null && p.effect.action == 2 && p.effect.until < Store.now()) p.effect = null;
		return p.effect;
	}

	private int gstatus(Prop p) {
		Effect e = effect(p);
		return e == null ? 200 : e.action == 1 ? 401 : e.action == 2 ? 301 : 402;
	}

	static long mrent(Prop p) { return p.value / 10; }
	static long tick(Prop p) { return Math.max(1, mrent(p) / 600); }
	static long ctu(Prop p) { return p.level >= MAX_LEVEL ? 0 : p.value / 2; }
	static String forUpgrade(Prop p) { return p.level >= MAX_LEVEL ? "" : "40001|" + p.level; }

	private long rent(Prop p) {
		return Math.max(0, Math.min(mrent(p), (Store.now() / 1000 - p.lastCollect) * tick(p)));
	}

	private Prop myProp(Req r, User me, String name) {
		Prop p = store.props.get(i(r, name));
		if (p == null || p.uid != me.uid) throw new Fail(PROPERTY_NOT_FOUND);
		return p;
	}

	private Prop owned(int uid, int lid) {
		for (Prop p : store.props(uid))
			if (p.lid == lid) return p;
		return null;
	}

	private int owners(int lid) {
		int n = 0;
		for (Prop p : store.props.values())
			if (p.lid == lid) n++;
		return n;
	}

	private int checkinCount(int lid) {
		int n = 0;
		for (Checkin c : store.checkins)
			if (c.lid == lid) n++;
		return n;
	}

	// ---- activities, friends, ladders

	private JsonObject activityDetail(Req r, User me) {
		Activity a = activity(i(r, "activityid"));
		int before = i(r, "CommentId");
		List<Comment> cs = new ArrayList<Comment>(a.comments);
		Collections.reverse(cs);
		JsonArray comments = new JsonArray();
		for (Comment c : cs)
			if ((before <= 0 || c.id < before) && comments.size() < 10) comments.add(comment(c));
		JsonObject j = act(a, me);
		j.addProperty("Code", OK);
		j.addProperty("LocationId", a.lid);
		j.addProperty("ToUid", a.toUid);
		j.addProperty("GeiliUid", likers(a.likes, false));
		j.addProperty("GeiliPhoto", likers(a.likes, true));
		j.add("Comments", comments);
		return j;
	}

	private JsonArray acts(List<Activity> l, User me) {
		JsonArray a = new JsonArray();
		for (Activity x : l) a.add(act(x, me));
		return a;
	}

	private JsonObject act(Activity a, User me) {
		User u = store.user(a.uid), to = store.user(a.toUid);
		Place pl = store.places.get(a.lid);
		return o("ActivityId", a.id, "ActType", a.type, "UserId", u.uid, "UserName", u.name, "Photo", u.photo,
				"IsFriend", me.friends.contains(u.uid), "LocationName", pl == null ? "" : pl.name,
				"ToUserName", to == null ? null : to.name, "Detail", a.detail, "CreateTime", fmt(a.time),
				"Geili", a.likes.size(), "Comment", a.comments.size(), "iGeili", a.likes.contains(me.uid), "Lat", a.lat, "Lng", a.lng);
	}

	/** Newest first; from activityid: newer ones when more is true, older ones when it is false. */
	private List<Activity> page(List<Activity> l, int from, boolean newer) {
		List<Activity> out = new ArrayList<Activity>();
		for (Activity a : newest(l))
			if ((from <= 0 || (newer ? a.id > from : a.id < from)) && out.size() < PAGE) out.add(a);
		return out;
	}

	private List<Activity> newest(Collection<Activity> c) {
		List<Activity> l = new ArrayList<Activity>(c);
		Collections.sort(l, (a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id);
		return l;
	}

	private JsonObject comment(Comment c) {
		User u = store.user(c.uid);
		return o("CommentId", c.id, "UserId", u.uid, "UserName", u.name, "Photo", u.photo, "Comment", c.text,
				"CreateTime", fmt(c.time));
	}

	private String likers(Set<Integer> likes, boolean photos) {
		if (likes.isEmpty()) return ";;";
		StringBuilder b = new StringBuilder();
		for (int uid : likes) b.append(photos ? store.user(uid).photo : uid).append(';');
		return b.toString();
	}

	private JsonObject friend(User u, User me) {
		return o("Fid", u.uid, "Name", u.name, "Level", u.level, "Photo", u.photo, "Common", me.friends.contains(u.uid));
	}

	private JsonObject friendDetail(Req r, User me) {
		User u = user(i(r, "fid"));
		Activity last = null;
		for (Activity a : newest(store.activities.values()))
			if (a.uid == u.uid) {
				last = a;
				break;
			}
		Map<Integer, Integer> perCat = new LinkedHashMap<Integer, Integer>();
		for (Prop p : store.props(u.uid)) perCat.merge(store.places.get(p.lid).cid, 1, Integer::sum);
		JsonArray props = new JsonArray(), achs = earned(u), friends = new JsonArray();
		for (Map.Entry<Integer, Integer> e : perCat.entrySet())
			props.add(o("Cid", e.getKey(), "Name", store.categories.get(e.getKey()).name, "Count", e.getValue()));
		int common = 0;
		for (int f : u.friends) {
			friends.add(friend(store.user(f), me));
			if (me.friends.contains(f)) common++;
		}
		Place lastPlace = last == null ? null : store.places.get(last.lid);
		User lastTo = last == null ? null : store.user(last.toUid);
		return ok("Name", u.name, "Photo", u.photo, "Level", u.level,
				"City", u.cityId != 0 ? cityName(u.cityId) : cityName(1), "Asset", store.asset(u.uid),
				"IsFriend", me.friends.contains(u.uid), "IsRequested", u.requestsFrom.contains(me.uid),
				"SinaName", u.sns.get("sina"), "FriendCount", u.friends.size(), "CFriendCount", common, "Online", false,
				"LastActivity", last == null ? null : o("ActType", last.type, "CreateTime", fmt(last.time),
						"ToUserName", lastTo == null ? null : lastTo.name, "LocationName", lastPlace == null ? "" : lastPlace.name),
				"Properties", props, "Achievements", achs, "Friendlist", friends);
	}

	private JsonObject invite(Req r, User me) {
		int players = 0, mails = 0;
		for (String email : s(r, "email").split(";")) {
			if (email.trim().isEmpty()) continue;
			User u = store.byEmail(email);
			if (u == null) mails++;
			else if (u != me && !me.friends.contains(u.uid)) {
				u.requestsFrom.add(me.uid);
				players++;
			}
		}
		return ok("FriendRequest", players, "EmailInvite", mails);
	}

	private JsonObject inviteIM(Req r, User me) {
		if (s(r, "email").trim().isEmpty() || s(r, "pswd").isEmpty()) throw new Fail(UNVERIFIED);
		JsonArray players = new JsonArray(), others = new JsonArray();
		for (Contact c : store.imContacts) {
			User u = store.byEmail(c.email);
			if (u == null) others.add(o("Email", c.email, "NickName", c.nick));
			else if (u != me && !me.friends.contains(u.uid)) players.add(o("Email", c.email, "NickName", c.nick));
		}
		return ok("FriendRequest", players, "EmailInvite", others);
	}

	private JsonObject ladder(String kind, User me) {
		Map<Integer, Long> data = new HashMap<Integer, Long>();
		for (User u : store.users.values()) {
			long v = 0;
			if (kind.equals("traveller")) {
				Set<Integer> lids = new HashSet<Integer>();
				for (Checkin c : store.checkins)
					if (c.uid == u.uid && c.time > Store.now() - 7 * 86400000L) lids.add(c.lid);
				v = lids.size();
			} else if (kind.equals("investor")) {
				for (Prop p : store.props(u.uid)) v += p.value - p.buyPrice;
			} else {
				v = u.rentCollected;
			}
			if (v > 0) data.put(u.uid, v);
		}
		return ok("CityName", me.cityId != 0 ? cityName(me.cityId) : cityName(1), "AwardTime", fmt(nextMonday()),
				"Ladder", sortedRanks(data, me));
	}

	private JsonArray sortedRanks(Map<Integer, Long> data, User me) {
		List<Map.Entry<Integer, Long>> l = new ArrayList<Map.Entry<Integer, Long>>(data.entrySet());
		Collections.sort(l, (a, b) -> Long.compare(b.getValue(), a.getValue()));
		JsonArray a = new JsonArray();
		for (Map.Entry<Integer, Long> e : l)
			if (a.size() < 50) a.add(rank(store.user(e.getKey()), e.getValue(), me));
		return a;
	}

	private JsonObject rank(User u, long data, User me) {
		return o("UserId", u.uid, "UserName", u.name, "UserLevel", u.level, "Photo", u.photo, "Data", data, "Trend", 0,
				"IsFriend", me.friends.contains(u.uid));
	}

	// ---- mail, news, trades

	private JsonObject mail(Mail m) {
		User from = store.user(m.from);
		JsonArray attaches = new JsonArray();
		for (Attach a : m.attaches) {
			if (a.taken) continue;
			ItemDef d = store.items.get(a.itmNum);
			attaches.add(o("Aid", a.aid, "AttachNumber", a.itmNum, "AttachName", d == null ? "" : d.Name,
					"Description", d == null ? "" : d.Desc, "Qty", a.qty, "ReqquireUserLevel", d == null ? 0 : d.RqrLvl));
		}
		return o("Mid", m.mid, "CreateTime", fmt(m.time), "FromName", from.name, "FromUid", from.uid, "Photo", from.photo,
				"Message", m.message, "Status", m.status, "ToUid", String.valueOf(m.to), "Attaches", attaches);
	}

	private Mail myMail(int mid, User me) {
		Mail m = store.mails.get(mid);
		if (m == null || m.to != me.uid || m.deleted) throw new Fail(MAIL_NOT_FOUND);
		return m;
	}

	private JsonObject sendMail(Req r, User me) {
		List<User> to = new ArrayList<User>();
		for (int uid : ids(s(r, "ToUid"))) to.add(user(uid));
		String msg = text(r, "Message");
		if (to.isEmpty() || to.size() > 10) throw new Fail(MAIL_SEND_FAILED);
		List<int[]> attach = new ArrayList<int[]>(); // {itmNum, qty}
		long fee = 0, cash = 0;
		String spec = s(r, "Attach", "");
		if (!spec.isEmpty()) {
			if (to.size() > 1) throw new Fail(MAIL_SEND_FAILED);
			for (String part : spec.split(";")) {
				if (part.isEmpty()) continue;
				String[] kv = part.split("\\|");
				int id = Integer.parseInt(kv[0]), qty = Integer.parseInt(kv[1]);
				if (id == 0) {
					cash += qty;
					fee += (long) (qty + qty * 0.025);
					attach.add(new int[] { 0, qty });
					continue;
				}
				Stack st = store.stackByIid(me.uid, id);
				if (st == null || st.qty < qty) throw new Fail(ITEM_NOT_FOUND);
				fee += 200;
				attach.add(new int[] { st.itmNum, qty });
			}
			if (attach.size() > 5) throw new Fail(MAIL_SEND_FAILED);
		}
		if (me.cash < fee) throw new Fail(INSUFFICIENT_CASH);
		me.cash -= fee;
		int[] flat = new int[attach.size() * 2];
		for (int k = 0; k < attach.size(); k++) {
			if (attach.get(k)[0] != 0) store.stack(me.uid, attach.get(k)[0]).qty -= attach.get(k)[1];
			flat[2 * k] = attach.get(k)[0];
			flat[2 * k + 1] = attach.get(k)[1];
		}
		for (User u : to) store.addMail(me.uid, u.uid, msg, flat);
		return ok();
	}

	private JsonObject news(Store.News n, User me) {
		User u = store.user(n.uid);
		return o("NewsId", n.id, "Title", n.title, "News", n.text, "UserId", u.uid, "UserName", u.name, "Photo", u.photo,
				"Geili", n.likes.size(), "Comment", n.comments.size(), "CreateTime", fmt(n.time), "iGeili", n.likes.contains(me.uid));
	}

	private JsonObject newsDetail(Req r, User me) {
		Store.News n = newsItem(r);
		me.readNews.add(n.id);
		int before = i(r, "commentid");
		List<Comment> cs = new ArrayList<Comment>(n.comments);
		Collections.reverse(cs);
		JsonArray comments = new JsonArray();
		if (before >= 0)
			for (Comment c : cs)
				if ((before == 0 || c.id < before) && comments.size() < 10) comments.add(comment(c));
		JsonObject j = news(n, me);
		j.addProperty("Code", OK);
		j.addProperty("GeiliUid", likers(n.likes, false));
		j.addProperty("GeiliPhoto", likers(n.likes, true));
		j.add("Comments", comments);
		return j;
	}

	private Store.News newsItem(Req r) {
		Store.News n = store.news.get(i(r, "newsid"));
		if (n == null) throw new Fail(MISSING_PARAM);
		return n;
	}

	private JsonArray trades(Req r, User me) {
		int before = i(r, "tid");
		String seller = s(r, "searchuser", "").trim().toLowerCase(), what = s(r, "searchitem", "").trim().toLowerCase();
		List<Trade> l = new ArrayList<Trade>(store.trades.values());
		Collections.sort(l, (a, b) -> b.tid - a.tid);
		JsonArray a = new JsonArray();
		for (Trade t : l) {
			if (t.status != 0 || before > 0 && t.tid >= before || a.size() >= 20) continue;
			if (!store.user(t.seller).name.toLowerCase().contains(seller)) continue;
			if (!store.items.get(t.itmNum).Name.toLowerCase().contains(what)) continue;
			a.add(auction(t));
		}
		return a;
	}

	private JsonObject auction(Trade t) {
		ItemDef d = store.items.get(t.itmNum);
		return o("Tid", t.tid, "Item", item(d, 0, t.qty), "Name", store.user(t.seller).name, "Price", t.price, "Qty", t.qty,
				"EndTime", fmt(t.end), "Comment", t.comments.size());
	}

	private JsonObject sellTrade(Req r, User me) {
		Stack st = myStack(r, me, "iid");
		int qty = i(r, "qty"), price = i(r, "price"), hours = i(r, "duration");
		if (qty < 1 || qty > 10 || qty > st.qty) throw new Fail(ITEM_NOT_FOUND);
		if (price < 1 || hours != 12 && hours != 24 && hours != 48) throw new Fail(INCORRECT_FORMAT);
		int fee = (int) (price * (hours == 12 ? 0.025 : hours == 24 ? 0.05 : 0.1));
		if (me.cash < fee) throw new Fail(INSUFFICIENT_CASH);
		me.cash -= fee;
		st.qty -= qty;
		JsonObject j = auction(store.addTrade(me.uid, st.itmNum, qty, price, hours));
		j.addProperty("Code", OK);
		return j;
	}

	private JsonObject tradeDetail(Req r, User me) {
		Trade t = trade(i(r, "Tid"));
		User s = store.user(t.seller), b = store.user(t.buyer);
		JsonArray comments = new JsonArray();
		List<Comment> cs = new ArrayList<Comment>(t.comments);
		Collections.reverse(cs);
		for (Comment c : cs) comments.add(comment(c));
		return ok("Status", t.status, "Seller", o("Uid", s.uid, "Name", s.name, "LevelId", s.level, "Photo", s.photo),
				"Buyer", b == null ? null : o("Uid", b.uid, "Name", b.name, "LevelId", b.level, "Photo", b.photo),
				"EndTime", fmt(t.end), "Item", item(store.items.get(t.itmNum), 0, t.qty), "Price", t.price, "Qty", t.qty,
				"Comment", t.comments.size(), "Comments", comments);
	}

	private Trade trade(int tid) {
		Trade t = store.trades.get(tid);
		if (t == null || t.status == 2) throw new Fail(ITEM_NOT_FOUND);
		return t;
	}

	private Trade openTrade(int tid) {
		Trade t = trade(tid);
		if (t.status != 0) throw new Fail(ITEM_NOT_FOUND);
		return t;
	}

	// ---- items

	private JsonObject item(Stack st) { return item(store.items.get(st.itmNum), st.iid, st.qty); }

	private JsonObject item(ItemDef d, int iid, int qty) {
		JsonObject j = new Gson().toJsonTree(d).getAsJsonObject();
		j.addProperty("Iid", iid);
		j.addProperty("Qty", qty);
		return j;
	}

	private Stack myStack(Req r, User me, String name) {
		Stack st = store.stackByIid(me.uid, i(r, name));
		if (st == null || st.qty < 1) throw new Fail(ITEM_NOT_FOUND);
		return st;
	}

	private ShopEntry shopEntry(Req r, boolean featured) {
		ShopEntry e;
		try {
			e = store.shop.get(Integer.parseInt(s(r, "itemnum").trim()));
		} catch (NumberFormatException x) {
			throw new Fail(ITEMDEF_NOT_FOUND);
		}
		if (e == null || (e.itmNum >= 60007 && e.itmNum <= 60011) != featured) throw new Fail(ITEMDEF_NOT_FOUND);
		return e;
	}

	private static List<String> featured(User u) {
		List<String> l = new ArrayList<String>();
		for (String s : u.featured.split(";"))
			if (!s.isEmpty()) l.add(s);
		return l;
	}

	// ---- user state

	/** Stamina comes back one point per 900 s up to 40; the clock restarts when it is full. */
	private int stamina(User u) {
		long n = (Store.now() - u.staminaClock) / 900000;
		if (n > 0) {
			u.stamina = (int) Math.min(MAX_STAMINA, u.stamina + n);
			u.staminaClock += n * 900000;
		}
		if (u.stamina >= MAX_STAMINA) u.staminaClock = Store.now();
		return u.stamina;
	}

	private int recharge(User u) {
		stamina(u);
		return (int) ((Store.now() - u.staminaClock) / 1000);
	}

	/** Level up while the points reach PTL: one more property slot and property level each time. */
	private static boolean ding(User u) {
		boolean ding = false;
		while (u.points >= u.ptl) {
			u.level++;
			u.ptl = 50 * u.level * (u.level + 1);
			u.mpLevel++;
			u.mProperty++;
			ding = true;
		}
		return ding;
	}

	// ---- lookups and parameters

	private User user(int uid) {
		User u = store.user(uid);
		if (u == null) throw new Fail(USER_NOT_FOUND);
		return u;
	}

	private Place place(int lid) {
		Place pl = store.places.get(lid);
		if (pl == null) throw new Fail(LOCATION_NOT_FOUND);
		return pl;
	}

	private Activity activity(int id) {
		Activity a = store.activities.get(id);
		if (a == null) throw new Fail(MISSING_PARAM);
		return a;
	}

	private String cityName(int id) {
		City c = store.cities.get(id);
		return c == null ? "" : c.name;
	}

	private static String s(Req r, String name) {
		String v = r.p.get(name);
		if (v == null) throw new Fail(MISSING_PARAM);
		return v;
	}

	private static String s(Req r, String name, String def) {
		String v = r.p.get(name);
		return v == null ? def : v;
	}

	/** A text the user typed: it must not be blank. */
	private static String text(Req r, String name) {
		String v = s(r, name);
		if (v.trim().isEmpty()) throw new Fail(INCORRECT_FORMAT);
		return v;
	}

	private static int i(Req r, String name) {
		try {
			return Integer.parseInt(s(r, name).trim());
		} catch (NumberFormatException e) {
			throw new Fail(MISSING_PARAM);
		}
	}

	private static double d(Req r, String name) {
		try {
			return Double.parseDouble(s(r, name).trim());
		} catch (NumberFormatException e) {
			throw new Fail(MISSING_PARAM);
		}
	}

	private static boolean sync(Req r) { return !s(r, "Sync", "").isEmpty(); }

	/** "12;15;" or "8;9" to ids. */
	private static List<Integer> ids(String s) {
		List<Integer> l = new ArrayList<Integer>();
		for (String x : s.split(";")) {
			if (x.trim().isEmpty()) continue;
			try {
				l.add(Integer.parseInt(x.trim()));
			} catch (NumberFormatException e) {
				throw new Fail(MISSING_PARAM);
			}
		}
		return l;
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	static String fmt(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms)); }

	static long nextMonday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		do c.add(Calendar.DAY_OF_MONTH, 1);
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
		return c.getTimeInMillis();
	}

	// ---- JSON

	private static JsonObject ok(Object... kv) {
		JsonObject j = o("Code", OK);
		for (Map.Entry<String, JsonElement> e : o(kv).entrySet()) j.add(e.getKey(), e.getValue());
		return j;
	}

	/** An object of key/value pairs; a null value leaves its key out (the client then reads null). */
	private static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			Object v = kv[k + 1];
			if (v == null) continue;
			j.add((String) kv[k], v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v)
					: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
		}
		return j;
	}
}
