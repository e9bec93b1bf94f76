/*
 * Shows the profile screen for the Friend passed in the "friend" intent extra. onCreate builds a
 * fixed shell (top bar plus a ScrollView) and starts an AsyncJob that fetches a
 * FriendDetailResponse through FriendService; a loading view fills the scroll area until the job
 * finishes. On success the response is stored, the initialized flag is set, and fillData rebuilds
 * the scroll content section by section, each section anchored by RelativeLayout rules below the
 * one before. The same flag lets onResume rebuild the page from the stored response. Buttons on
 * the page send add, remove and Sina tweet requests through further AsyncJobs, or open other
 * activities carrying the friend's id or the Friend object.
 */
package velvitix.onesixfun.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.FriendDetailResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.Sound.Keys;
import velvitix.onesixfun.dialog.ConfirmDialog;
import velvitix.onesixfun.dialog.WriteWeiboDialog;
import velvitix.onesixfun.service.FriendService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.AchievementImgagesView;
import velvitix.onesixfun.view.CheckinCImagesView;
import velvitix.onesixfun.view.LoadingDataView;
import velvitix.onesixfun.view.OrangeBarView;
import velvitix.onesixfun.view.SilverIconView;
import velvitix.onesixfun.view.TopBarView;
import velvitix.onesixfun.view.UserPhotoView;
import velvitix.onesixfun.view.UserPhotoView.Size;
import velvitix.onesixfun.view.UserPropertiesView;

/**
 * Views are created in code rather than inflated, so every sibling that another view is positioned
 * against needs one of the integer ids below.
 */
public class UserDetailActivity extends BaseActivity {
	private TopBarView topBarView;
	private RelativeLayout base;
	private ScrollView content;
	/**
	 * Friend read from the intent; its Fid drives every service call, and onSuccess overwrites its
	 * Name so later intents carry the fetched name.
	 */
	private Friend mFriend;
	/**
	 * Last successful detail response; null until the fetch succeeds, and every show* method reads
	 * it, so none may run before then.
	 */
	private FriendDetailResponse response;
	// controls
	private Button buttonAddFriend;
	/**
	 * Set by showDeleteFriendButton, which fillData calls only when the response says the user is
	 * already a friend.
	 */
	private Button buttonDeleteFriend;
	private UserPropertiesView propView;
	private AchievementImgagesView achievementView;
	private CheckinCImagesView friendsView;
	private LinearLayout bottomBar;
	/**
	 * Tappable panels for friends, achievements and properties; each is recreated on every
	 * fillData call.
	 */
	private RelativeLayout layoutfriend1;
	private RelativeLayout layoutmedal1;
	private RelativeLayout layoutfoot1;
	/**
	 * Holds whatever the ScrollView shows: first the loading spinner's holder, then, from fillData
	 * on, the container for all profile sections.
	 */
	private RelativeLayout scrollContent;

	// ids
	private int id_topbar = 1;
	/**
	 * These ids only have to differ from each other within a parent; RelativeLayout rules such as
	 * BELOW and RIGHT_OF look siblings up by them, so two siblings sharing an id would break the
	 * positioning.
	 */
	private int id_bottombar = 2;
	private int id_basic = 3;
	private int id_photo = 4;
	private int id_city = 5;
	private int id_level = 6;
	private int id_asset = 7;
	private int id_lastactivity = 8;
	private int id_properties = 9;
	private int id_achievements = 10;
	private int id_friends = 11;
	private int id_name = 12;
	private int id_friends_bar = 13;
	private int id_properties_bar = 14;
	private int id_achievements_bar = 15;
	private int id_friendcount = 16;
	private int id_deletefriendbutton = 17;
	/**
	 * Becomes true only in the detail job's onSuccess, so onResume never calls fillData while
	 * response is still null.
	 */
	private boolean initialized = false;

	/**
	 * The intent must carry a Serializable Friend under "friend"; without extras, getExtras()
	 * returns null and this throws. initView must run before getData because the job's preExecute
	 * adds the spinner to content.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFriend = (Friend) this.getIntent().getExtras()
				.getSerializable("friend");
		initView();
		getData();
		setContentView(base);
	}

	/**
	 * Builds the part of the screen that never changes: a full-size base layout holding the top
	 * bar and a ScrollView.
	 */
	private void initView() {
		base = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		base.setLayoutParams(params);
		base.setBackgroundResource(R.drawable.yellowb);
		topBarView = new TopBarView(this);
		topBarView.setId(id_topbar);
		topBarView.setLeftButton();
		base.addView(topBarView);

		content = new ScrollView(this);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The ScrollView sits between the top bar and the bottom bar, which showBottomBar adds
		// only for friends.
		params1.addRule(RelativeLayout.BELOW, id_topbar);
		params1.addRule(RelativeLayout.ABOVE, id_bottombar);
		content.setVerticalScrollBarEnabled(false);
		content.setLayoutParams(params1);
		base.addView(content);
	}

	/**
	 * Fetches the friend's details. The job's hooks are preExecute to show the spinner, start to
	 * make the FriendService call, and onSuccess or onError to handle the result.
	 */
	private void getData() {
		AsyncJob<FriendDetailResponse> detailJob = new AsyncJob<FriendDetailResponse>(
				true) {
			// Kept in the job so onError can take the spinner off the screen again.
			LoadingDataView loading;

			@Override
			public void onError(FriendDetailResponse response) {
				// Only the spinner is removed; the empty scrollContent stays inside content, and
				// initialized stays false, so onResume will not try to fill the page.
				scrollContent.removeView(loading);
				Toast.makeText(UserDetailActivity.this, response.ErrMsg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(FriendDetailResponse res) {
				// Drops the spinner's holder. fillData then clears content again and adds a fresh
				// container.
				content.removeView(scrollContent);
				initialized = true;
				UserDetailActivity.this.response = res;
				topBarView.setTitle(UserDetailActivity.this.response.Name);
				// Copies the fetched name into mFriend, because later intents (for example to
				// UserUpdateActivity) read mFriend.Name.
				mFriend.Name = UserDetailActivity.this.response.Name;
				fillData();
			}

			@Override
			public void preExecute() {
				// The spinner is 100 by 100 scaled pixels, centered in a full-size holder and
				// pushed down 50 scaled pixels.
				loading = new LoadingDataView(UserDetailActivity.this);
				scrollContent = new RelativeLayout(UserDetailActivity.this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						Utility.scalePixel(UserDetailActivity.this, 100),
						Utility.scalePixel(UserDetailActivity.this, 100));
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				params.topMargin = Utility.scalePixel(UserDetailActivity.this,
						50);
				scrollContent.addView(loading, params);

				content.addView(scrollContent,
						new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
			}

			@Override
			public FriendDetailResponse start() {
				// Asks FriendService for the details of the friend with this Fid; the returned
				// response is passed to onSuccess or onError.
				return (new FriendService(App))
						.friendDetail(mFriend.Fid);
			}
		};
		startAsyncJob(detailJob);
	}

	/**
	 * Rebuilds the whole scroll area from the stored response. It is called after the first fetch
	 * and again on every onResume, so it always starts from a new container and never refetches
	 * data.
	 */
	private void fillData() {
		scrollContent = new RelativeLayout(this);
		// Clears the previous container so repeated calls do not stack copies of the sections.
		content.removeAllViews();
		content.addView(scrollContent, new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The order matters: properties are placed below id_basic, achievements below
		// id_properties, friends below id_achievements, so each section's anchor must be added
		// first.
		showBasicInfo();
		showProperties();
		showAchievement();
		showFriend();
		// Friends get a delete button plus a 10-pixel spacer under it and the bottom bar; others
		// get only the spacer under the friends section, which leaves room at the end of the
		// scroll.
		if (response.IsFriend) {
			showDeleteFriendButton();
			RelativeLayout spacer = new RelativeLayout(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					Utility.scalePixel(this, 10));
			params.addRule(RelativeLayout.BELOW, id_deletefriendbutton);
			scrollContent.addView(spacer, params);
			showBottomBar();
		} else {
			RelativeLayout spacer = new RelativeLayout(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					Utility.scalePixel(this, 10));
			params.addRule(RelativeLayout.BELOW, id_friends);
			scrollContent.addView(spacer, params);
		}
	}

	/**
	 * Top section: the large photo at top left, with name, city and a row of level and asset icons
	 * to its right. What goes below the photo depends on IsFriend, IsRequested and LastActivity.
	 */
	private void showBasicInfo() {
		RelativeLayout basic = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, id_topbar);
		int padding = Utility.scalePixel(this, 10);
		basic.setPadding(padding, padding, padding, 0);
		basic.setId(id_basic);
		scrollContent.addView(basic, params);
		// photo
		UserPhotoView photo = new UserPhotoView(Size.Large,
				UserDetailActivity.this);
		// The photo view gets the friend's id and the photo from the response.
		photo.setValue(mFriend.Fid, response.Photo, 0);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		photo.setId(id_photo);
		basic.addView(photo, params1);
		// name
		TextView username = new TextView(this);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params2.addRule(RelativeLayout.RIGHT_OF, id_photo);
		params2.leftMargin = Utility.scalePixel(this, 10);
		username.setTextSize(16);
		username.setText(response.Name);
		username.setId(id_name);
		username.setTextColor(0xFF555555);
		basic.addView(username, params2);
		// city
		TextView city = new TextView(this);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.BELOW, id_name);
		params3.addRule(RelativeLayout.RIGHT_OF, id_photo);
		params3.topMargin = Utility.scalePixel(this, 3);
		params3.leftMargin = Utility.scalePixel(this, 10);
		city.setTextSize(10);
		city.setText(response.City);
		city.setId(id_city);
		city.setTextColor(0xFF999999);
		basic.addView(city, params3);
		// level
		SilverIconView level = new SilverIconView(this,
				R.drawable.icon_silver_level, "等级", String.valueOf(response.Level));
		// The level box is 70 by 36 scaled pixels. The asset box to its right is 150 wide and
		// shows Asset as formatted by Utility.getStringOfMoney.
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				Utility.scalePixel(this, 70), Utility.scalePixel(this,
						36));
		params4.addRule(RelativeLayout.BELOW, id_city);
		params4.addRule(RelativeLayout.RIGHT_OF, id_photo);
		params4.topMargin = Utility.scalePixel(this, 3);
		params4.leftMargin = Utility.scalePixel(this, 10);
		level.setId(id_level);
		basic.addView(level, params4);
		// asset
		SilverIconView asset = new SilverIconView(this,
				R.drawable.icon_silver_asset, "资产",
				Utility.getStringOfMoney(response.Asset));
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				Utility.scalePixel(this, 150), Utility.scalePixel(
						this, 36));
		params5.addRule(RelativeLayout.BELOW, id_city);
		params5.addRule(RelativeLayout.RIGHT_OF, id_level);
		params5.topMargin = Utility.scalePixel(this, 3);
		params5.leftMargin = Utility.scalePixel(this, 10);
		asset.setId(id_asset);
		basic.addView(asset, params5);
		// lastactivity
		if (response.LastActivity != null && response.IsFriend) {
			// Shown only to friends when the response has a last activity; tapping it opens
			// UserUpdateActivity.
			SilverIconView lastActivity = new SilverIconView(this,
					R.drawable.icon_silver_status, "最新动态 (点击查看更多)",
					response.LastActivity.toString());
			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, Utility.scalePixel(this,
							36));
			params6.addRule(RelativeLayout.BELOW, id_photo);
			params6.topMargin = Utility.scalePixel(this, 10);
			lastActivity.setId(id_lastactivity);
			lastActivity.setClickable(true);
			lastActivity.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// UserUpdateActivity gets the fid and name as separate extras rather than the
					// Friend object.
					bundle.putInt("fid", mFriend.Fid);
					bundle.putString("name", mFriend.Name);
					intent.putExtras(bundle);
					intent.setClass(UserDetailActivity.this,
							UserUpdateActivity.class);
					startActivity(intent);
				}
			});
			basic.addView(lastActivity, params6);

		} else if (!response.IsFriend && !response.IsRequested) {
			// Neither friend nor requested: show a green button that sends a friend request. If
			// IsFriend is true but LastActivity is null, no branch matches and nothing appears
			// under the photo.
			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, Utility.scalePixel(this,
							35));
			params6.addRule(RelativeLayout.BELOW, id_photo);
			params6.topMargin = Utility.scalePixel(this, 10);
			buttonAddFriend = new Button(this);
			buttonAddFriend.setText("添加好友");
			buttonAddFriend.setTextColor(0xFFFFFFFF);
			buttonAddFriend.setTextSize(14);
			buttonAddFriend.setGravity(Gravity.CENTER);
			buttonAddFriend.setBackgroundResource(R.drawable.button_green);
			buttonAddFriend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Sound.Play(App, Keys.CLICK);
					// The request goes through FriendService.add with the friend's Fid.
					AsyncJob<BaseResponse> addFriendJob = new AsyncJob<BaseResponse>(
							false) {
						@Override
						public void onError(BaseResponse response) {
							Toast.makeText(UserDetailActivity.this, "添加好友失败，请重试！",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(BaseResponse response) {
							Toast.makeText(UserDetailActivity.this, "请求发送成功!",
									Toast.LENGTH_SHORT).show();
							// After the request succeeds the button turns blue with the waiting
							// text, and its listener is removed so a second request cannot be sent
							// from it.
							buttonAddFriend.setText("等待对方确认中");
							buttonAddFriend
									.setBackgroundResource(R.drawable.button_blue);
							buttonAddFriend.setOnClickListener(null);

						}

						@Override
						public void preExecute() {
							Toast.makeText(UserDetailActivity.this, "发送请求中...",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public BaseResponse start() {
							return (new FriendService(App)).add(mFriend.Fid);
						}
					};
					startAsyncJob(addFriendJob);
				}
			});
			basic.addView(buttonAddFriend, params6);
		} else if (response.IsRequested) {
			// A request is already pending: the same blue waiting button, but it is created
			// without a listener.
			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, Utility.scalePixel(this,
							35));
			params6.addRule(RelativeLayout.BELOW, id_photo);
			params6.topMargin = Utility.scalePixel(this, 10);
			buttonAddFriend = new Button(this);
			buttonAddFriend.setTextSize(14);
			buttonAddFriend.setGravity(Gravity.CENTER);
			buttonAddFriend.setText("等待对方确认中");
			buttonAddFriend.setTextColor(0xFFFFFFFF);
			buttonAddFriend.setBackgroundResource(R.drawable.button_blue);
			basic.addView(buttonAddFriend, params6);
		}
	}

	/**
	 * The properties section: an orange title bar and a rounded panel holding a UserPropertiesView
	 * of response.Properties.
	 */
	private void showProperties() {
		RelativeLayout wrapper = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, id_basic);
		int padding = Utility.scalePixel(this, 10);
		wrapper.setPadding(padding, padding, padding, 0);
		wrapper.setId(id_properties);
		scrollContent.addView(wrapper, params);
		// bar
		OrangeBarView barview = new OrangeBarView(App, this);
		barview.setTitle("房产");
		barview.setIcon(R.drawable.tagline_properties);
		View bar = barview.getView();
		bar.setId(id_properties_bar);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		wrapper.addView(bar, params1);
		layoutfoot1 = new RelativeLayout(this);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params2.topMargin = Utility.scalePixel(this, 10);
		params2.addRule(RelativeLayout.BELOW, id_properties_bar);
		layoutfoot1.setBackgroundResource(R.drawable.roundlist_single);
		layoutfoot1.setPadding(padding, padding, padding, padding);
		wrapper.addView(layoutfoot1, params2);
		// The panel opens PropertyActivity only when there is at least one property; with a null
		// or empty list it is not tappable.
		if (response.Properties != null && response.Properties.size() > 0) {
			layoutfoot1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Sound.Play(App, Keys.CLICK);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("friend", mFriend);
					intent.putExtras(bundle);
					intent.setClass(UserDetailActivity.this,
							PropertyActivity.class);
					startActivity(intent);
				}
			});
		}

		// The list is handed over even when it is null or empty.
		propView = new UserPropertiesView(this, App);
		propView.setData(response.Properties);
		View props = propView.getView();
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutfoot1.addView(props, params3);
	}

	/**
	 * The achievements section, built like the properties section but with AchievementImgagesView
	 * and FriendAchievementActivity.
	 */
	private void showAchievement() {
		RelativeLayout wrapper = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, id_properties);
		int padding = Utility.scalePixel(this, 10);
		wrapper.setPadding(padding, padding, padding, 0);
		wrapper.setId(id_achievements);
		scrollContent.addView(wrapper, params);
		// bar
		OrangeBarView barview = new OrangeBarView(App, this);
		barview.setTitle("成就");
		barview.setIcon(R.drawable.tagline_achievement);
		View bar = barview.getView();
		bar.setId(id_achievements_bar);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		wrapper.addView(bar);
		layoutmedal1 = new RelativeLayout(this);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params2.topMargin = Utility.scalePixel(this, 10);
		params2.addRule(RelativeLayout.BELOW, id_achievements_bar);
		layoutmedal1.setBackgroundResource(R.drawable.roundlist_single);
		layoutmedal1.setPadding(padding, padding, padding, padding);
		wrapper.addView(layoutmedal1, params2);
		// Tappable only when the achievement list is non-null and non-empty.
		if (response.Achievements != null && response.Achievements.size() > 0) {
			layoutmedal1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Sound.Play(App, Keys.CLICK);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("friend", mFriend);
					intent.putExtras(bundle);
					intent.setClass(UserDetailActivity.this,
							FriendAchievementActivity.class);
					startActivity(intent);
				}
			});
		}
		achievementView = new AchievementImgagesView(App, this);
		achievementView.setData(response.Achievements);
		View achies = achievementView.getView();
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutmedal1.addView(achies, params3);
	}

	/**
	 * The friends section: a count line and a CheckinCImagesView of response.Friendlist. The
	 * wrapper gets id_friends, which the delete button and the spacer are anchored to.
	 */
	private void showFriend() {
		RelativeLayout wrapper = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, id_achievements);
		int padding = Utility.scalePixel(this, 10);
		wrapper.setPadding(padding, padding, padding, 0);
		wrapper.setId(id_friends);
		scrollContent.addView(wrapper, params);
		// bar
		OrangeBarView barview = new OrangeBarView(App, this);
		barview.setTitle("好友");
		barview.setIcon(R.drawable.tagline_users);
		View bar = barview.getView();
		bar.setId(id_friends_bar);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		wrapper.addView(bar);
		layoutfriend1 = new RelativeLayout(this);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params2.topMargin = Utility.scalePixel(this, 10);
		params2.addRule(RelativeLayout.BELOW, id_friends_bar);
		layoutfriend1.setBackgroundResource(R.drawable.roundlist_single);
		layoutfriend1.setPadding(padding, padding, padding, padding);
		wrapper.addView(layoutfriend1, params2);
		// With a FriendCount of 0 the panel is not tappable; otherwise it opens
		// CommonFriendActivity with the Friend object.
		if (response.FriendCount > 0) {
			layoutfriend1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Sound.Play(App, Keys.CLICK);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("friend", mFriend);
					intent.putExtras(bundle);
					intent.setClass(UserDetailActivity.this,
							CommonFriendActivity.class);
					startActivity(intent);
				}

			});
		}
		// friend count
		TextView friendcount = new TextView(this);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		friendcount.setTextColor(0xFF666666);
		friendcount.setTextSize(11);
		// Joins the total and the common count into one label; for FriendCount 12 and CFriendCount
		// 3 this gives "12好友(3共同好友)".
		friendcount.setText(response.FriendCount + "好友(" + response.CFriendCount + "共同好友)");
		friendcount.setId(id_friendcount);
		layoutfriend1.addView(friendcount, params3);
		friendsView = new CheckinCImagesView(this);
		friendsView.setData(response.Friendlist);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params4.topMargin = Utility.scalePixel(this, 10);
		params4.addRule(RelativeLayout.BELOW, id_friendcount);
		params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutfriend1.addView(friendsView, params4);
	}

	/**
	 * Adds a red button below the friends section. It has its own id so the spacer added by
	 * fillData can sit below it.
	 */
	private void showDeleteFriendButton() {
		buttonDeleteFriend = new Button(this);
		buttonDeleteFriend.setBackgroundResource(R.drawable.button_red);
		buttonDeleteFriend.setText("删除好友");
		buttonDeleteFriend.setTextSize(14);
		buttonDeleteFriend.setGravity(Gravity.CENTER);
		buttonDeleteFriend.setTextColor(0xFFFFFFFF);
		buttonDeleteFriend.setId(id_deletefriendbutton);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Utility.scalePixel(this, 35));
		params.topMargin = Utility.scalePixel(this, 10);
		params.leftMargin = Utility.scalePixel(this, 10);
		params.rightMargin = Utility.scalePixel(this, 10);
		params.addRule(RelativeLayout.BELOW, id_friends);
		scrollContent.addView(buttonDeleteFriend, params);

		// Deleting requires confirmation from a ConfirmDialog before any request is sent.
		buttonDeleteFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App, Keys.CLICK);
				final ConfirmDialog deleteDialog = new ConfirmDialog(
						UserDetailActivity.this, App);
				deleteDialog.showMessage("删除好友？", "点击确定将其删除");
				// The result is read when the dialog is cancelled; only if getSuccess() reports
				// confirmation is the remove job started.
				deleteDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (deleteDialog.getSuccess()) {
							AsyncJob<BaseResponse> addFriendJob = new AsyncJob<BaseResponse>(
									false) {
								@Override
								public void onError(BaseResponse response) {
									Toast.makeText(UserDetailActivity.this,
											"删除好友失败，请重试！", Toast.LENGTH_SHORT)
											.show();
								}

								@Override
								public void onSuccess(BaseResponse response) {
									Toast.makeText(UserDetailActivity.this,
											"删除成功!", Toast.LENGTH_SHORT).show();
									// RESULT_OK tells the calling activity that the friend was
									// removed, and finishing closes a page that no longer applies.
									setResult(Activity.RESULT_OK);
									UserDetailActivity.this.finish();
								}

								@Override
								public void preExecute() {
									Toast.makeText(UserDetailActivity.this,
											"删除中...", Toast.LENGTH_SHORT).show();
								}

								@Override
								public BaseResponse start() {
									return (new FriendService(App))
											.remove(mFriend);
								}
							};
							startAsyncJob(addFriendJob);
						}
					}
				});

			}
		});
	}

	/**
	 * Builds the mail and Sina buttons at the bottom of the base layout. fillData can call this
	 * more than once, so any earlier bar is removed first to keep only one.
	 */
	private void showBottomBar() {
		if (bottomBar != null)
			base.removeView(bottomBar);
		bottomBar = new LinearLayout(this);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Utility.scalePixel(this, 50));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBar.setBackgroundResource(R.drawable.topbar);
		bottomBar.setLayoutParams(params);
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setId(id_bottombar);
		// Two holders share the width equally through weights of 0.5 each, and each centers one 70
		// by 50 scaled-pixel button.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.5f);

		RelativeLayout leftbutton = new RelativeLayout(this);
		RelativeLayout rightbutton = new RelativeLayout(this);
		bottomBar.addView(leftbutton, lparams);
		bottomBar.addView(rightbutton, lparams);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				Utility.scalePixel(this, 70), Utility.scalePixel(this,
						50));
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		Button mailbutton = new Button(this);
		mailbutton.setLayoutParams(lparams);
		mailbutton.setBackgroundResource(R.drawable.userdetails_email);
		leftbutton.addView(mailbutton, params1);

		Button sinaButton = new Button(this);
		sinaButton.setLayoutParams(lparams);
		sinaButton.setBackgroundResource(R.drawable.userdetails_weibo3);
		rightbutton.addView(sinaButton, params1);

		// The bar is added to base, not to the ScrollView; the ScrollView's ABOVE rule on
		// id_bottombar keeps its content clear of the bar.
		bottomBar.setId(id_bottombar);
		base.addView(bottomBar);
		// The mail button hands the Friend object to SendMailActivity under the key "data".
		mailbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Keys.CLICK);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", mFriend);
				intent.putExtras(bundle);
				intent.setClass(UserDetailActivity.this, SendMailActivity.class);
				startActivity(intent);
			}
		});
		// Without a SinaName the Sina button keeps its first background and gets no click
		// listener.
		if (response.SinaName != null) {
			sinaButton.setBackgroundResource(R.drawable.userdetails_weibo);
			sinaButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Sound.Play(App, Keys.CLICK);
					final WriteWeiboDialog weiboDialog = new WriteWeiboDialog(
							UserDetailActivity.this);
					// If a Sina user name is saved in the settings, the dialog for writing a
					// message is shown; otherwise SnsSyncActivity is opened instead.
					if (App.setting.getSinaUN() != null) {
						weiboDialog.show();
						weiboDialog
								.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										// The message is sent only when the dialog reports that
										// the user chose to send it; other ways of closing it send
										// nothing.
										if (weiboDialog.isSentMSG()) {
											tweetAt(weiboDialog.getString());
										}
									}
								});
					} else {
						Intent intent = new Intent();
						intent.setClass(UserDetailActivity.this,
								SnsSyncActivity.class);
						startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Sends a Sina message that mentions this friend, using the credentials read from the settings
	 * when the method is called.
	 */
	private void tweetAt(final String msg) {
		final String uName = App.setting.getSinaUN();
		final String uPassword = App.setting.getSinaPW();
		AsyncJob<BaseResponse> sentMSGJob = new AsyncJob<BaseResponse>(false) {
			@Override
			public void onError(BaseResponse response) {
				Toast.makeText(UserDetailActivity.this, "发送失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(BaseResponse response) {
				Toast.makeText(UserDetailActivity.this, "发送成功",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void preExecute() {
				Toast.makeText(UserDetailActivity.this, "发送中...",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public BaseResponse start() {
				// The text is "@", the friend's SinaName, a space, then the message; for SinaName
				// "abc" and message "hi" this sends "@abc hi".
				return new FriendService(App).tweetAt(uName, uPassword,
						mFriend.Fid,
						"@" + UserDetailActivity.this.response.SinaName + " " + msg);
			}
		};
		startAsyncJob(sentMSGJob);
	}

	/**
	 * Rebuilds the page from the stored response, for example after returning from another
	 * activity. On the first resume initialized is still false, so the page is not built twice.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (this.initialized)
			fillData();

	}

	/**
	 * Adds nothing beyond the superclass behavior.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
}
