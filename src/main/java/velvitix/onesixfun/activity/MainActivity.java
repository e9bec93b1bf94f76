/*
 * Main screen after login: it builds the top bar, sliding drawer, property view and bottom bar
 * into their layout containers, then loads the user's properties. onResume refreshes every
 * displayed figure, badge and guide arrow from App.user, and shows the check-in dialog when a
 * check-in result is pending. onActivityResult routes each child screen's result code to the next
 * activity or to the recharge animation. Achievements, passed in the launching intent or found in
 * a check-in result, are played one at a time. Each one is started from OnAchievementAnimationEnd,
 * which the animation view calls back after the previous one finishes.
 */
package velvitix.onesixfun.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.LocationCheckinResponse;
import velvitix.onesixfun.app.Loc;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.User;
import velvitix.onesixfun.app.UserGuid;
import velvitix.onesixfun.dialog.CheckinDialog;
import velvitix.onesixfun.dialog.ConfirmDialog;
import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.service.PropertyService;
import velvitix.onesixfun.service.UserService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.AchievementAnimationView;
import velvitix.onesixfun.view.MainBarView;
import velvitix.onesixfun.view.MainPropertyView;
import velvitix.onesixfun.view.MainSlidingDrawerView;
import velvitix.onesixfun.view.MainTopBarView;
import velvitix.onesixfun.view.UserGuidArrowView;
import velvitix.onesixfun.view.UserUpgradeAnimationView;

public class MainActivity extends BaseActivity implements User.UpdateStamina,AchievementAnimationView.AchievementAnimationListener {
	
	private LinearLayout mTop_content;
	private LinearLayout mScroll_content;
	private LinearLayout mDrawer_content;
	private LinearLayout mBottom_content;
	private RelativeLayout mAnimationContent;
	
	private MainTopBarView mTopBarView;
	private MainSlidingDrawerView mSlidingDrawer;
	private MainBarView mMainBarView;
	private PropertyService mService;
	public MainPropertyView mPropertyView;
	private UserUpgradeAnimationView mAnimationView;
	
	private ListResponse<Property> mProperties;
	private AchievementAnimationView mAchievementAnimationView;
	private RelativeLayout mAchievementAnimationContent;
	private List<Achievement> mAchievementData;
	private RelativeLayout mUserguidContainer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Unlike other screens, this one is not finished by the base class when authorization
		 // fails. onResume sends an unauthorized user to DefaultActivity instead.
		 finishOnUnauth = false;
		 setContentView(R.layout.page_main);
		 mService = new PropertyService(App);
		 initView();
		 addView();
		 //判断是否有需要显示的成就
		 Bundle b = this.getIntent().getExtras();
		 if(b != null){
			 mAchievementData = (List<Achievement>) b.getSerializable("achievements");
			 // Starts the first achievement, and the listener callback chains the rest.
			 OnAchievementAnimationEnd();
		 }

		 //如果已经拥有地产，那么地产引导移除
		 if(App.user.getCProp() > 0){
			 if(App.userguid.getUserGuid(UserGuid.UserGuidStep.ENTER_PROPERTY)){
				App.userguid.setUserGuid(UserGuid.UserGuidStep.ENTER_PROPERTY, 1);
			 }
		 }
	}
	private void initView(){
		mScroll_content = (LinearLayout) findViewById(R.id.scroll_content);
		mDrawer_content = (LinearLayout) findViewById(R.id.drawer_content);
		mTop_content = (LinearLayout) findViewById(R.id.top_content);
		mBottom_content = (LinearLayout) findViewById(R.id.bottom_content);
		mAnimationContent = (RelativeLayout) findViewById(R.id.animationcontent);
		
		mTopBarView = new MainTopBarView(App,this);
		mSlidingDrawer = new MainSlidingDrawerView(this,App);
		mMainBarView = new MainBarView(App,this,this);
		mPropertyView = new MainPropertyView(App,this);
		mAnimationView = new UserUpgradeAnimationView(App,this);
		mAnimationContent.addView(mAnimationView.getView());
		
		mAchievementAnimationView = new AchievementAnimationView(App,this);
		mAchievementAnimationView.setListener(this);
		mAchievementAnimationContent = (RelativeLayout) findViewById(R.id.achievement_top);
		mAchievementAnimationContent.addView(mAchievementAnimationView.getView());
		
		mUserguidContainer = (RelativeLayout)findViewById(R.id.userguid);
	}
	
	private void addView(){
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams (
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);//fill_parent
		mScroll_content.addView(mPropertyView.getView(),mParams);
		
		mDrawer_content.addView(mSlidingDrawer.getView());
		mBottom_content.addView(mMainBarView.getView());
		mTop_content.addView(mTopBarView.getView());
		// Properties are fetched synchronously while the view is built, and the view is only
		// filled when the response reports Success.
		mProperties = mService.getAll();
		if (mProperties.Success) {
			mPropertyView.setProperties(mProperties.List);
		} 
	}
	
	private void refreshSldingDrawerData(){
		mSlidingDrawer.setCash(App.user.getCash());	
		mSlidingDrawer.setAsset(App.user.getAsset());
		mSlidingDrawer.setLastCheckinLocation(App.user.getLastLocationName());
		mSlidingDrawer.setPhoto(App.user.getUid(), App.user.getPhoto());
	}
	
	@Override
	public void update() {		
		App.user.getStamina();
	}
	
		
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		// Request 7 result 1006 logs off with true, opens the login screen and closes this one.
		// Result 19 opens the property screen and keeps this one open.
		if(requestCode == 7)
		{
			  //注销--强制关闭，切换用户
			if(resultCode == 1006){
				UserService userService = new UserService(App);	
				userService.logoff(true);
				Intent intent = new Intent();
				intent.setClass(this,LoginActivity.class);
				startActivity(intent);
				this.finish();
			}
			//点击地产
			if(resultCode == 19){
				Intent mIntent = new Intent();
				mIntent.setClass(this, PropertyActivity.class);
				startActivity(mIntent);
			}
		}
		//充值
		else if(requestCode == 10){
			if(resultCode == 1002){
				// If the result has no "itemNum" extra, item 60005 is used for the icon.
				int itemNum = data.getIntExtra("itemNum", 60005); //默认物品
				playRechargeAnim(itemNum);
				mMainBarView.refreshStamina();
			}
		}
		else if(requestCode == 26){		
			if(resultCode == 1010){
				Intent intent = new Intent();
				intent.setClass(this,NearbyActivity.class);
				startActivity(intent);
			}
			else if(resultCode == 1011){
				Intent intent = new Intent();
				intent.setClass(this,AddFriendActivity.class);
				startActivity(intent);
			}
		}
		else if(requestCode == 21){
			// The returned intent, extras included, is forwarded to NearbyActivity. An empty
			// intent is created when the child returned none.
			if(resultCode == 1008 || resultCode == 1007){
				if(data == null){
					data = new Intent();
				}
				data.setClass(this, NearbyActivity.class);
				startActivity(data);
			}
		}
	}
	
	private void playRechargeAnim(int itemNum){
		ImageService imageService = new ImageService(App);
		final ImageView imageRecharge = (ImageView)findViewById(R.id.mian_image_recharge);
		imageRecharge.setVisibility(View.VISIBLE);
		imageRecharge.setTag("item"+itemNum);
		// The view tag and the icon key both use the string "item" followed by the number.
		imageService.getItemIcon("item"+itemNum, imageRecharge);
		
		float density = getApplicationContext().getResources().getDisplayMetrics().density;
		// Offsets are in dp converted to pixels, relative to the image's own position. At density
		// 2 the image moves from (300, 400) to (90, 760) pixels, while it shrinks to 0.8 and fades
		// to 0.6 alpha over 2000 ms.
		final float x = 150.f * density;
		final float y = 200.f * density;
		final float toX = 45.f * density;
		final float toY = 380.f * density;
		final int alphaTime = 2000;
		final int translateTime = 2000;
		TranslateAnimation translate;
		AlphaAnimation alpha;
		ScaleAnimation scale;
		// Passing true makes the three animations share one interpolator.
		AnimationSet animaSet = new AnimationSet(true);
		
		float scale1 = 1.f;
		float scale2 = scale1 - 0.2f;
		scale = new ScaleAnimation(1.0f,scale2,1.0f,scale2);
		scale.setDuration(2000);
		translate = new TranslateAnimation(x, toX, y,toY);
		translate.setDuration(alphaTime);
		translate.setRepeatCount(0);
		alpha = new AlphaAnimation(1.0f,0.6f);
		alpha.setDuration(translateTime);
	
		animaSet.addAnimation(scale);
		animaSet.addAnimation(translate);
		animaSet.addAnimation(alpha);
		 
		imageRecharge.setAnimation(animaSet);
		animaSet.start();
		
		animaSet.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
				//播放音效
				Sound.Play(App, Sound.Keys.EQUIP);
			}			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the animation ends, the icon's image is recycled and the view is hidden, so
				// the next recharge has to load the icon again.
				Utility.recycle(imageRecharge);
				imageRecharge.setVisibility(View.GONE);
			}
		});
	}
	
	public final LocationListener mLocationListener01 = new LocationListener(){

		@Override
		public void onLocationChanged(Location location) {			
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {			
			
		}		
	};
	
	@Override
	public void onResume(){
		super.onResume();		
		if(App.user.getAuth()==false)
		{
			Intent intent = new Intent();
			intent.setClass(this, DefaultActivity.class);
			this.startActivity(intent);
			MainActivity.this.finish();
		}
		//刷新用户地产ＢＧ
		mPropertyView.refreshProperties();
		mPropertyView.refreshBG();
		
		//更新最新的引导位置
		int arrowTop = mMainBarView.refreshUserGuid();
		if(arrowTop >=0){
			if(mArrowView== null){
				mArrowView = new UserGuidArrowView(this);
				mUserguidContainer.addView(mArrowView);
			}
			mArrowView.playAnimation(arrowTop);
		}else{
			mUserguidContainer.removeAllViews();
		}

		mSlidingDrawer.refreshEquip();

		//显示
		mTopBarView.setNickName(App.user.getName());		
		refreshSldingDrawerData();
		mMainBarView.setLevel(App.user.getLvl());
		mMainBarView.setPaProgressBar(App.user.getPTL(),App.user.getCPoint());
		mMainBarView.setItemRedboll(App.user.getItemBadge());
		// The community badge is the sum of the mail, request and news counts.
		int mailBadge = App.user.getMailBadge() + App.user.getRequestBadge() + App.user.getNewsBadge();
		mMainBarView.setCommunityRedboll(mailBadge);
		mMainBarView.setRecharge(App.user.getRecharge());
		
		mMainBarView.setStaminaNum(App.user.getStamina());
		mMainBarView.refreshStamina();
		
		//设置更新小红点
		mMainBarView.setUpdateRedboll(App.user.getNotification());
		//如果刚签到完毕，那么需要弹出提示界面
		if(App.user.getLocationCheckinResponse() != null){
			mSlidingDrawer.setLastCheckinLocation(App.user.getLastLocationName());
			final CheckinDialog dialog = new CheckinDialog(this,App);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					LocationCheckinResponse res = App.user.getLocationCheckinResponse();
					if(res.Ding){//叮成功,播放动画
						mAnimationView.playAnimation(res.DingText, res.DingAnimate);
						mAchievementData = res.NewAchievements;
						// The index is reset before starting the check-in's achievement list,
						// because any earlier queue was emptied when its last item started.
						mAnimationIndex = 0;
						OnAchievementAnimationEnd();
					}
					App.user.clearLocationCheckinResponse();
				}});
			dialog.show();
		}
	}

	private UserGuidArrowView mArrowView;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			final ConfirmDialog quitDialog = new ConfirmDialog(MainActivity.this,App);
			quitDialog.showMessage("退出？", "点击确定将退出16Fun。");
            quitDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

    			@Override
    			public void onCancel(DialogInterface dialog) {
    				// Only a confirmed quit logs off with false, stops GPS and kills the whole
    				// process. Returning true swallows the back key either way.
    				if(quitDialog.getSuccess())
    				{
    					UserService userService = new UserService(App);	
    					userService.logoff(false);
    					//关闭GPS服务
    					Loc.stopGps(MainActivity.this);
    					android.os.Process.killProcess(android.os.Process.myPid());   //结束进程
    				}
    			}});			
			return true;
        }
		else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Position of the next achievement to play in mAchievementData.
	 */
	private int mAnimationIndex = 0;
	@Override
	public void OnAchievementAnimationEnd() {
		if(mAchievementData != null){
			if(mAchievementData.size() >0){
				// Each call plays the achievement at mAnimationIndex and advances the index. With
				// two achievements, the first call plays #0. The end callback plays #1, the index
				// reaches 2, which equals the size, and the list is cleared and set to null. So
				// the callback after #1 ends does nothing.
				Achievement achievement = mAchievementData.get(mAnimationIndex);
				mAchievementAnimationView.playAnimation(achievement.AchId, achievement.Name);
				mAnimationIndex ++;
				if(mAchievementData.size() == mAnimationIndex){
					mAchievementData.clear();
					mAchievementData= null;
					mAnimationIndex = 0;
				}
			}
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Called after super.onStop so the property view releases its resources whenever the
		// screen is no longer visible.
		mPropertyView.cleanup();
	}
}
