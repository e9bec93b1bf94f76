/*
 * Keeps first-run tutorial progress and one-time hint flags in a private preference store.
 * Tutorial progress is one string of ten "0"/"1" flags joined by ";", and each step's index picks
 * its slot. setUserGuid writes that string and getUserGuid reads it. The Bleb flags are separate
 * boolean keys in the same store; each setter can only turn its flag on.
 */
package velvitix.onesixfun.app;

import android.content.Context;

public class UserGuid {
	private final String PREF_NAME = "16FUN_USERGUID";
	private final String KEY_NAME = "userguid";
	private final int PREF_VER=1;
	private Preference PREF;
	private APP App;
	
	/**
	 * The store is opened under PREF_NAME with version PREF_VER; App is kept so INIT_USERGUID can
	 * read the user.
	 */
	public UserGuid(APP app){
		PREF = new Preference(app, PREF_NAME, PREF_VER, Context.MODE_PRIVATE);
		App=app;
	}
	

	/**
	 * 0:未完成新手教程
	 * 1:已完成新手教程
	 */
	public void setUserGuid(UserGuidStep step,int done){
		// INIT_USERGUID writes the all-zero string only when none exists, so earlier progress
		// survives. The done argument is ignored for the three control steps.
		if(step==UserGuidStep.INIT_USERGUID){
			if(PREF.getString(KEY_NAME)==null){
				PREF.setString(KEY_NAME, "0;0;0;0;0;0;0;0;0;0");
			}
			// When the user's getCProp() is positive, check-in and buying are marked done at once.
			// These calls go through the app's shared UserGuid.
			if(App.user.getCProp()>0){
				App.userguid.setUserGuid(UserGuidStep.GOTO_CHECKIN,1);
				App.userguid.setUserGuid(UserGuidStep.BUY_PROPERTY,1);	
			}
			
		}else if(step==UserGuidStep.NOTSHOW_USERGUID){
			PREF.setString(KEY_NAME, "1;1;1;1;1;1;1;1;1;1");
		}else if(step==UserGuidStep.SHOW_USERGUID){
			PREF.setString(KEY_NAME, "0;0;0;0;0;0;0;0;0;0");
		}else{
			
	        // This branch needs the string to exist already, which INIT_USERGUID or SHOW_USERGUID
	        // guarantees.
	        String[] arr=PREF.getString(KEY_NAME).split(";");
	        
	        // Any done value other than 0 or 1 leaves the flag unchanged, but the string is still
	        // written back.
	        if(done==1||done==0){
	        	arr[step.index]=done+"";
	        }
	        
	        
	        String str="";
	        for(String i:arr){
	        	str+=i+";";
	        }
	        // This trims the trailing separator from the rebuilt string. For example, "1;0"
	        // becomes "1;0;" in the loop and then "1;0" again.
	        if(str.length()>0){
	        	str=str.substring(0, str.length()-1);
	        }
	        PREF.setString(KEY_NAME, str);
		}
	}
	
	/**
	 * true:此步骤尚未完成，需要显示
	 * false:此步骤已完成
	 */
	public boolean getUserGuid(UserGuidStep step){
		
		String v=PREF.getString(KEY_NAME);
		
		// With no stored or an empty string, every step counts as pending and is shown.
		if(v==null){
			return true;
		}else if(v.length()==0){
			return true;
		}else{
			
			String[] arr=v.split(";");
	        
			// Only "1" counts as done. For "1;0;0;0;0;0;0;0;0;0", GOTO_CHECKIN returns false and
			// CHECKIN_SELECTITEM returns true.
			boolean done=arr[step.index].equals("1");
			return !done;
		} 
	}
	
	public static enum UserGuidStep{
		GOTO_CHECKIN(0,"第一次签到","16Fun(一路疯)是一款基于地理位置的社交游戏，你可以到不同的地方签到不断提高你的等级，买房子，炒地产，并与好友比较谁更有投资眼光。现在就去签到吧！不签到需要体力，你可以使用物品或者等待每15分钟恢复一次体力。"),
		CHECKIN_SELECTITEM(1,"使用物品","每次签到你都可以获得物品奖励，并且在下一次签到的时候可以使用它们来产生增强效果，现在就试试看吧。"),
		BUY_PROPERTY(2,"可以买房咯！","当你有足够的钱和游戏等级的时候，你就可以把你签到过的地方买下来作为你的房产。现在就去把刚刚签到的地方买下来吧！"),
		GOTO_ITEM(3,"我的物品","每次签到你都有可能获得很多物品，每个物品都有特独用处，进去物品箱看看他们都可以做什么。"),
		GOTO_ACTIVITY(4,"动态","玩游戏，自己玩肯定没什么意思啦，在我们的社区里你可以通过动态来查看好友或者你附近发生了什么事情。"),
		GOTO_HALL(5,"进入大厅","进入大厅管理您的邮件、好友，以及进入商店"),
		ENTER_PROPERTY(6,"买了房，然后呢？","在16Fun(一路疯)中，房产是你最重要的经济支柱，随着你的等级增长，你可以不断提升他们的等级来产生更多的收入，有了它们你就有了源源不断的资金，赶快去看看你刚买下来的房子吧。"),
		ENTER_ITEM(7,"我的物品","物品分为两类，道具：用来帮助你提升自己或者房产的等级，材料：是升级房产和对房产做其他操作时必备的物品。"),
		ENTER_ACTIVITY(8,"动态","在这里你可以看到你的好友最近都在做什么和周围发生的新鲜事，谁在哪里签到了，谁又买了哪处房产，全部都可以看到。"),
		ENTER_HRALL(9,"大厅","16Fun大厅有各种各样的功能，你可以我们的商店逛逛，也可以去邮局查收收你的邮件，还可以去看看你的好友。更多功能你进去就看到啦！"),
		
		/**
		 * Negative indexes mark commands handled by setUserGuid rather than slots in the string.
		 */
		INIT_USERGUID(-1,"",""),
		NOTSHOW_USERGUID(-2,"",""),
		SHOW_USERGUID(-3,"","");
		
		
		public int index;
		public String title;
		public String des;
		UserGuidStep(int index,String title,String des){
			this.index=index;
			this.title=title;
			this.des=des;
		}
	}
	
	public static enum Bleb{
		BLEB_USERINFO("buserinfo"),
		BLEB_MEDAL("bmedal"),
		BLEB_SHOP("bshop"),
		BLEB_FRIEND("bfriend"),
		BLEB_EMAIL("bemail"),
		BLEB_Rank("brank"),
		BLEB_SETCITY("setcity"),
		BLEB_NEWS("news"),
		;
		
		public String key;
		Bleb(String key){
			this.key=key;
		}	
	}
	
	/**
	 * Each setter stores true under its Bleb key; none clears a flag.
	 */
	public void setBlebUserInfo(){
		PREF.setBoolean(Bleb.BLEB_USERINFO.key, true);
	}
	public Boolean getBlebUserInfo(){
		return PREF.getBoolean(Bleb.BLEB_USERINFO.key);
	}

	public void setBlebMedal(){
		PREF.setBoolean(Bleb.BLEB_MEDAL.key, true);
	}
	public Boolean getBlebMedal(){
		return PREF.getBoolean(Bleb.BLEB_MEDAL.key);
	}	
	
	public void setBlebShop(){
		PREF.setBoolean(Bleb.BLEB_SHOP.key, true);
	}
	public Boolean getBlebShop(){
		return PREF.getBoolean(Bleb.BLEB_SHOP.key);
	}
	
	public void setBlebFriend(){
		PREF.setBoolean(Bleb.BLEB_FRIEND.key, true);
	}
	public Boolean getBlebFriend(){
		return PREF.getBoolean(Bleb.BLEB_FRIEND.key);
	}
	
	public void setBlebEmail(){
		PREF.setBoolean(Bleb.BLEB_EMAIL.key, true);
	}
	public Boolean getBlebEmail(){
		return PREF.getBoolean(Bleb.BLEB_EMAIL.key);
	}
	
	public void setBlebRank(){
		PREF.setBoolean(Bleb.BLEB_Rank.key, true);
	}
	public Boolean getBlebRank(){
		return PREF.getBoolean(Bleb.BLEB_Rank.key);
	}
	
	public void setBlebSetcity(){
		PREF.setBoolean(Bleb.BLEB_SETCITY.key, true);
	}
	public Boolean getBlebSetcity(){
		return PREF.getBoolean(Bleb.BLEB_SETCITY.key);
	}
	
	public void setBlebNews(){
		PREF.setBoolean(Bleb.BLEB_NEWS.key, true);
	}
	public Boolean getBlebNews(){
		return PREF.getBoolean(Bleb.BLEB_NEWS.key);
	}

}
