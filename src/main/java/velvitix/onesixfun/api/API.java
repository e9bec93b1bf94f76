/*
 * Gathers server connection settings, a static app reference and the integer codes exchanged with
 * the game server. Host, port, secret and client version are public, non-final statics, and init
 * stores the app for static use. Each enum pairs a constant with its numeric code; APIItemEquipTo,
 * APIItemAction and APIResult also build a static map from code to constant, so codes received as
 * integers can be turned back into constants. APICall lists every endpoint with its path, request
 * method and whether it needs an authenticated session.
 */
package velvitix.onesixfun.api;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import velvitix.onesixfun.app.APP;

public class API {
	
	/**
	 * Public and non-final, so these connection settings can be reassigned at runtime.
	 */
	public static String API_HOST = "api.game.example";
	public static int API_PORT = 80;
	public static String API_SECRETE = "YOUR_API_SECRET";
	public static double CLIENT_VERSION = 2.2;
	/**
	 * Null until init is called; init simply replaces it on each call.
	 */
	public static APP App;
	
	public static void init(APP app)
	{
		App = app; 
	}
	
	/**
	 * Each constant carries an integer in achid: 101 for TRAVELLER and 401 to 403 for the rest.
	 */
	public static enum APIRank {
		TRAVELLER(101),
		INVESTOR(401),
		LANDLORD(402),
		CHECKIN(403);
		public int  achid;
		APIRank( int num )
		{
			achid = num;
		}
	};
	/**
	 * Codes 1 to 3; these numbers differ from those of the same actions in APILocationActivity,
	 * where SABOTAGE is 5 and FLOWER is 6.
	 */
	public static enum APIPropertyAction{
		SABOTAGE(1),
		FLOWER(2),
		GRAFFITTI(3);
		public int action;
		private APIPropertyAction(int a) {
			action = a;
		}
	}
	public static enum APILocationStatus{
		NORMAL(1),
		VOTED(2),
		/**
		 * The codes are not consecutive: AUDIT is 10, not 3.
		 */
		AUDIT(10);
		public int status;
		private APILocationStatus(int a) {
			status = a;
		}
	}
	/**
	 * A separate number space from APIPropertyAction, so codes from the two enums must not be
	 * mixed.
	 */
	public static enum APILocationActivity{
		PROPERTY_UPGRADE(1),
		PROPERTY_BUY(2),
		LOCATION_MESSAGE(3),
		PROPERTY_GRAFFITTI(4),
		PROPERTY_SABOTAGE(5),
		PROPERTY_FLOWER(6);
		public int act;
		private APILocationActivity(int a) {
			act = a;
		}
	}
	public static enum APIItemEquipTo{
		CHECKIN (1),
		PROPERTY_BUY (2),
		PROPERTY_UPGRADE (3),
		PROPERTY_SELL (4),
		PROPERTY_COLLECTRENT (5);
		public int eqTo;
		/**
		 * Filled in the static block below; Java runs that block after all constants exist, which
		 * is why the constructor cannot add to the map itself.
		 */
		private static final Map<Integer, APIItemEquipTo> lookup = new HashMap<Integer, APIItemEquipTo>();
	    static {
	        for (APIItemEquipTo s : EnumSet.allOf(APIItemEquipTo.class))
	            lookup.put(s.eqTo, s);
	    }

	    private APIItemEquipTo(int a) {
	    	eqTo = a;
	    }

	    /**
	     * Returns null for any code not listed: get(3) gives PROPERTY_UPGRADE, while get(6) gives
	     * null.
	     */
	    public static APIItemEquipTo get(int a) {
	        return lookup.get(a); 
	    }
	};
	public static enum  APIItemAction {
		USE (1),
		BUILD (2),
		EQUIP (3),
		CASHOUT (4),
		RECHARGE (5),
		ACTION (6);
		
		/**
		 * Filled once in the static block below, after every constant has been built with its act
		 * value.
		 */
		private static final Map<Integer, APIItemAction> lookup = new HashMap<Integer, APIItemAction>();
	    public int act;
	    static {
	        for (APIItemAction s : EnumSet.allOf(APIItemAction.class))
	            lookup.put(s.act, s);
	    }
	    
		private APIItemAction(int act) {
			this.act = act;
		}
		
		/**
		 * Returns null for an unknown code: get(4) gives CASHOUT, while get(7) gives null.
		 */
		public static APIItemAction get(int a) {
			return lookup.get(a);
		}
	};
	/**
	 * Each endpoint has a path, a lower-case method string of get or post, and an auth flag; only
	 * USER_LOGIN, USER_REGISTER and USER_NEWUSER are false.
	 */
	public static enum APICall {
		USER_LOGIN("/user/logon", "post", false),
		USER_REGISTER("/user/register", "post", false),
		USER_LOGOFF("/user/logoff", "get", true),
		USER_DETAIL("/user/details", "get", true),
		USER_NEWUSER("/user/newuser", "get", false),
		USER_UPDATE("/user/update", "post", true),
		USER_LOCATE("/user/locate", "post", true),
		USER_POST_PHOTO("/user/photo", "post", true),
		/**
		 * Paths are stored exactly as written, with their letter case, such as /Image/User here
		 * and /image/user under IMAGE_USER.
		 */
		USER_GET_PHOTO("/Image/User", "get", true),
		USER_SETCITY("/user/setcity","get",true),
		USER_ACIEVEMENT("/user/achievement", "post", true),
		
		SETTING_VERIFYSINA("/setting/verifysina", "get", true),
		SETTING_VERIFYRENREN("/setting/verifyrr", "get", true),
		SETTING_VERIFYKAIXIN("/setting/verifykx", "get", true),
		SETTING_VERIFYJIEPANG("/setting/verifyjie", "get", true),
		SETTING_MAINBG("/setting/mainbg", "get", true),
		SETTING_PROPBG("/setting/propbg", "get", true),
		
		LOCATION_NEARBY("/location/nearby", "get", true),
		LOCATION_CHECKIN("/location/checkin", "post", true),
		LOCATION_SEARCH("/location/search", "get", true),
		LOCATION_GETVOTE("/location/getvote", "get", true),
		LOCATION_VOTE("/location/vote", "get", true),
		LOCATION_CITIES("/location/cities", "get", true),
		LOCATION_CATEGORIES("/location/categories", "get", true),
		LOCATION_SEARCHCITIES("/location/searchCities", "get", true),
		LOCATION_DETAILS("/location/details", "get", true),
		LOCATION_RANKS("/location/ranks", "get", true),
		LOCATION_BUILD("/location/build", "get", true),
		
		ACTIVITY_LOCATION("/activity/location", "get", true),
		ACTIVITY_NEARBY("/activity/nearby", "get", true),
		ACTIVITY_FRIEND("/activity/friend", "get", true),
		ACTIVITY_SHOUT("/activity/shout", "get", true),
		ACTIVITY_GEILI("/activity/geili", "get", true),
		ACTIVITY_COMMENT("/activity/comment","get", true),
		ACTIVITY_DETAIL("/activity/detail", "get", true),
		ACTIVITY_REPLY("/activity/reply","post", true),
		
		PROPERTY_PURCHASABLE("/property/purchasable", "get", true),
		PROPERTY_UPGRADE("/property/upgrade", "post", true),
		PROPERTY_BUY("/property/buy", "post", true),
		PROPERTY_SELL("/property/SELL", "post", true),
		PROPERTY_COLLECTRENT("/property/collect", "get", true),
		PROPERTY_ACTION("/property/act", "get", true),
		PROPERTY_FIX("/property/fix", "get", true),
		
		ITEM_ALL("/item/all", "get", true),
		ITEM_SELL("/item/sell", "get", true),
		ITEM_TRANSFER("/item/transfer", "get", true),
		ITEM_SOLD("/item/sold", "get", true),
		ITEM_CASHOUT("/item/cashout", "get", true),
		ITEM_RECHARGE("/item/recharge", "get", true),
		
		SHOP_ITEMS("/shop/items", "get", true),
		SHOP_BUY("/shop/buy", "get", true),
		SHOP_BUYUSE("/shop/buyuse", "get", true),
		
		FRIEND_ALL("/friend/all", "get", true),
		FRIEND_PROPERTY("/friend/property", "get", true),
		FRIEND_DETAIL("/friend/detail", "get", true),
		FRIEND_ADD("/friend/add", "get", true),
		FRIEND_CONFIRM("/friend/confirm", "get", true),
		FRIEND_REJECT("/friend/reject", "get", true),
		FRIEND_REMOVE("/friend/remove", "get", true),
		FRIEND_SEARCH("/friend/search", "get", true),
		/**
		 * FRIEND_INVITE and FRIEND_INVITEIM share the path /friend/invite and differ only in
		 * method, post and get.
		 */
		FRIEND_INVITE("/friend/invite", "post", true),
		FRIEND_INVITEIM("/friend/invite", "get", true),
		FRIEND_TWEETAT("/friend/tweetat","post", true),
		FRIEND_REQUESTS("/friend/requests", "get", true),
		FRIEND_ACHIEVEMENT("/friend/achievement", "get", true),
		FRIEND_CHECKINS("/friend/checkins", "get", true),
		FRIEND_ACTIVITY("/friend/activity", "get", true),
		
		LADDER_INVESTOR("/ladder/investor", "get", true),
		LADDER_TRAVELLER("/ladder/traveller", "get", true),
		LADDER_LANDLORD("/ladder/landlord", "get", true),
		
		MAIL_INBOX("/mail/inbox", "get", true),
		MAIL_SEND("/mail/send", "post", true),
		MAIL_OPEN("/mail/open", "get", true),
		MAIL_DELETE("/mail/delete", "get", true),
		MAIL_TRANSFER("/mail/transfer", "get", true),
		
		IMAGE_USER("/image/user", "get", true),
		IMAGE_ITEM("/image/item", "get", true),
		IMAGE_PROPERTY("/image/property", "get", true),
		IMAGE_ACHIEVEMENT("/image/achievement","get", true),
		IMAGE_LOCATIONCATEGORY("/image/locationcategory","get", true),
		
		NEWS_GETNEWS("/news/get","get", true),
		NEWS_READNEWS("/news/detail", "get",true),
		NEWS_GETLI("/news/geili", "get", true),
		NEWS_COMMENT("/news/comment", "post", true),
		
		NOTIFICATION("/activity/notification", "get", true),
		READ_NOTIFICATION("/activity/readnotification", "get", true),
		RELPY_NEWS("/News/Reply", "post",true),
		CLEAR_NOTIFICATIONS("/activity/clearnotification","get", true),
		ALL_TRADES("/trade/all","get", true),
		TRADE_SELL("/trade/sell","get", true),
		TRADE_DETAIL("/trade/detail","get", true),
		TRADE_COMMENT("/trade/comment","post", true),
		TRADE_BUY("/trade/buy","get", true),
		TRADE_CANCEL("/trade/cancel","get", true),
		TRADE_SEARCH("/trade/search","get", true),
		TRADE_REPLY("/trade/reply", "post", true);
		
		
		public String  path;
		public String method;
		/**
		 * A boxed Boolean, set from the constructor argument for each constant.
		 */
		public Boolean auth;
		APICall( String a, String m, Boolean b )
		{
			path = a;
			method = m;
			auth = b;
		}
	};

	/**
	 * Each result pairs a numeric code with a message for the user; SUCCESS has code 200 and a
	 * null message, so only failures carry display text.
	 */
	public enum APIResult {
		SUCCESS(200, null),
		VERSION_NOT_SUPPORTED(300, "游戏版本过低，请尽快更新到最新版本"),
		SERVICE_UNAVAILABLE(301, "16Fun服务正在维护中，请稍后再回来"),
		FAILED(500, "操作失败"),
		TIMEOUT(501, "操作超时，请稍后再试"),
		DATABASE_ERROR(502, "数据库操作出错"),
		NETWORK_UNAVAILABLE(503, "没有可用网络"),
		// common
		MISSING_PARAM(400, "参数不正确"), 
		UNAUTHORIZED(401, "验证失败"),
		API_NOT_FOUND(404, "服务接口没找到"),
		// data lookup
		USER_NOT_FOUND(410, "用户不存在"),
		CITY_NOT_FOUND(411, "城市不存在"),
		LOCATION_NOT_FOUND(412, "地点不存在"),
		FRIEND_NOT_FOUND(413, "好友不存在"),		
		PROPERTY_NOT_FOUND(414, "房产不存在"),
		FRIENDSHIP_NOT_FOUND(415, "好友不存在"),
		ALREADY_FRIEND(416, "已是好友"),
		ADD_SELF_AS_FRIEND(417, "不能自己为好友"),
		INSUFFICIENT_CASH(418, "现金不够"),
		INSUFFICIENT_PROPERTY_SLOT(419, "没有足够的房产空格"),
		DUPLICATE_PROPERTY_PURCHASE(420, "重复购买房产"),
		INSUFFICIENT_STAMINA(421, "没有足够的体力"),
		INSUFFICIENT_USER_LEVEL(422, "用户等级不够"),
		MAX_PROPERTY_LEVEL_REACHED(423, "房产已升级到最高级"),
		LOGIN_FAILED(424, "登录失败"),
		EMAIL_TAKEN(425, "邮箱已占用"),
		UNVERIFIED(426, "验证失败"),
		/**
		 * Codes 427 and 436 have no constant, so get maps them to UNKNOWN_ERROR.
		 */
		INCORRECT_FORMAT(428, "信息格式不正确"),
		ACHIEVEMNT_UNAVAILABLE(429, "完成成就出错"),
		MAIL_NOT_FOUND(430, "邮件不存在"),
		EXCEED_MAIL_CASH_LIMIT(431, "每日邮寄现金量已超过限额"),
		MAIL_SEND_FAILED(432, "发送邮件失败"),
		ITEM_NOT_FOUND(433, "物品不存在"),
		IMAGE_NOT_EXIST(434, "图片不存在"),
		MAIL_ATTACH_NOT_FOUND(435, "邮件附件不存在"),
		ITEMDEF_NOT_FOUND(437, "物品定义不存在"),
		FATAL_ERROR(438, "严重系统错误"),
		DUPLICATE_ITEM(439, "复制物品"),
		MAX_REG_PER_DEVICE(440, "本设备注册账户已超过限额"),
		DUPLICATE_ITEM_PURCHASE(441, "购买失败"),
		INSUFFICIENT_MATERIAL(442, "材料不够"),
		LEVEL_EXCEEDED(443, "等级不符"),
		VOTE_CLOSE(444, "投票结束"),
		DUPLICATE_VOTE(445, "不能重复投票"),
		DUPLICATE_USERNAME(446, "昵称已被使用"),
		LOC_NAME_TAKEN(447, "附近好像已经有这个地点了，试试搜索找找看。"),
		
		/**
		 * Code -1, which is also what get returns for any code missing from the map.
		 */
		UNKNOWN_ERROR( -1, "好像出错了，请重试");
				
		public int code;
		public String errMsg;
		APIResult( int c, String s){
			this.code = c;
			errMsg = s ;
		}
		/**
		 * Every code in this enum is distinct, so each constant has its own entry and none is
		 * overwritten while the map is built.
		 */
		private static final Map<Integer, APIResult> lookup = new HashMap<Integer, APIResult>();
	    static {
	        for (APIResult s : EnumSet.allOf(APIResult.class))
	            lookup.put(s.code, s);
	    }

	    /**
	     * Never returns null: get(418) gives INSUFFICIENT_CASH, while an unlisted code such as 999
	     * gives UNKNOWN_ERROR; the map is read twice when the code is found.
	     */
	    public static APIResult get(int code) {
	        return lookup.get(code) == null ? APIResult.UNKNOWN_ERROR : lookup.get(code); 
	    }
	}
	
}
