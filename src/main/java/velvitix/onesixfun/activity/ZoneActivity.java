/*
 * Hub screen with four buttons over a background image loaded at runtime and fading tip badges.
 * Two buttons open other screens after setting flags on App.userguid, a third sets the same flag
 * as the medal button and opens the same screen, and the leave button finishes. playAnimation
 * reads those flags to show the tip images or remove them from the layout, so on return a tip is
 * gone once its button has been used. onResume reloads the background and onStop releases it and
 * hides the tips, so the two stay paired.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.utils.Utility;

public class ZoneActivity extends BaseActivity {

	private Button mUserInfo;
	private Button mMedal;
	private Button mLeave;
	private Button mAchievement;
	private ImageView bg;
	private RelativeLayout mLayoutBackground;
	private ImageView mTipUserInfo;
	private ImageView mTipMedal;
	private ImageView mTipAchievement;
	private BitmapDrawable mBgBitmap;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.page_zone);
		initView();
		playAnimation();

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mLayoutBackground = (RelativeLayout) findViewById(R.id.zone_layout);
		bg = new ImageView(this);
		// The background view is added to the inflated layout after it is created, so each button
		// and tip is brought to the front to stay above it.
		mLayoutBackground.addView(bg, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mUserInfo = (Button) findViewById(R.id.zone_button_info);
		mUserInfo.bringToFront();
		mUserInfo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Sound.Play(App, Sound.Keys.CLICK);
				App.userguid.setBlebUserInfo();
				Intent intent = new Intent();
				intent.setClass(App, UserInfoActivity.class);
				startActivity(intent);
			}
		});
		mMedal = (Button) findViewById(R.id.zone_button_medal);
		mMedal.bringToFront();
		mMedal.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Sound.Play(App, Sound.Keys.CLICK);
				App.userguid.setBlebMedal();
				Intent intent = new Intent();
				intent.setClass(App, AchievementActivity.class);
				startActivity(intent);
			}
		});
		mLeave = (Button) findViewById(R.id.zone_button_leave);
		mLeave.bringToFront();
		mLeave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Sound.Play(App, Sound.Keys.BACK);
				ZoneActivity.this.finish();
			}
		});
		mAchievement = (Button) findViewById(R.id.zone_button_achievement);
		mAchievement.bringToFront();
		mAchievement.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Sound.Play(App, Sound.Keys.CLICK);
				// Sets the same flag as the medal button, so either button clears the medal and
				// achievement tips.
				App.userguid.setBlebMedal();
				Intent intent = new Intent();
				intent.setClass(App, AchievementActivity.class);
				startActivity(intent);
			}
		});

		mTipMedal = (ImageView) findViewById(R.id.zone_image_medal);
		mTipUserInfo = (ImageView) findViewById(R.id.zone_image_info);
		mTipAchievement = (ImageView) findViewById(R.id.zone_image_achievement);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs again on each resume so that flags set by the buttons take effect on return.
		playAnimation();
		mBgBitmap = Utility.getZoneBackground(this);
		bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bg.setImageDrawable(mBgBitmap);
	}

	private void playAnimation() {
		// Fades the tips from 0.2 to full opacity over one second; one animation instance is
		// shared by all three tips.
		AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
		animation.setDuration(1000);
		if (!App.userguid.getBlebUserInfo()) {
			mTipUserInfo.setVisibility(View.VISIBLE);
			mTipUserInfo.setAnimation(animation);
			mTipUserInfo.bringToFront();
		} else {
			// A used tip is removed from the layout rather than hidden, so later onStop calls only
			// change the visibility of a detached view.
			mLayoutBackground.removeView(mTipUserInfo);
		}
		if (!App.userguid.getBlebMedal()) {
			mTipMedal.setVisibility(View.VISIBLE);
			mTipMedal.bringToFront();
			mTipMedal.setAnimation(animation);
			mTipAchievement.setVisibility(View.VISIBLE);
			mTipAchievement.bringToFront();
			mTipAchievement.setAnimation(animation);
		} else {
			mLayoutBackground.removeView(mTipAchievement);
			mLayoutBackground.removeView(mTipMedal);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the background image; onResume loads a new one before the screen shows again.
		Utility.recycle(bg);
		mTipUserInfo.setVisibility(View.GONE);
		mTipMedal.setVisibility(View.GONE);
		mTipAchievement.setVisibility(View.GONE);
	}

}
