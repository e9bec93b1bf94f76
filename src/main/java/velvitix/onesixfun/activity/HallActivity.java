/*
 * Sets up a menu screen whose top bar has a back button and whose seven buttons each play a click
 * sound and open another activity. The decorative image views get their drawables from imageLoad
 * and give them up in imageRecycle: the images load in onCreate and again in every onResume, and
 * are released in onStop. notifyUser shows a badge image for news, mail and requests whose count
 * is above zero. The port button's child activity is started for a result, and two of its result
 * codes are passed on to this screen's caller, after which this screen closes too.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.TopBarView;

public class HallActivity extends BaseActivity {

	/**
	 * Navigation buttons, each wired in initView to start one target activity.
	 */
	private Button mShop;
	private Button mFriend;
	private Button mRank;
	private Button mEmail;
	private Button mNews;
	private Button mBourse;
	private Button mSelectCity;
	private TopBarView mTopBarView;
	private RelativeLayout mTopbarViewLayout;
	private RelativeLayout layoutBackground;

	/**
	 * Picture views for the buttons; each gets its drawable in imageLoad and is released in
	 * imageRecycle.
	 */
	private ImageView mTipSelectCity;
	private ImageView mTipBourse;
	private ImageView mTipShop;
	private ImageView mTipFriend;
	private ImageView mTipRank;
	private ImageView mTIpEmail;
	private ImageView mTipNews;

	/**
	 * Cloud overlays; all six show the same cloud drawable.
	 */
	private ImageView imagerankCloud;
	private ImageView imagebourseCloud;
	private ImageView imagemailCloud;
	private ImageView imagenewsCloud;
	private ImageView imageportCloud;
	private ImageView imagefriendCloud;

	/**
	 * The four star views share one drawable. The notify views are assigned only once their badge
	 * count has been above zero.
	 */
	private ImageView starleft1;
	private ImageView starleft2;
	private ImageView starcenter1;
	private ImageView starcenter2;
	private ImageView imageBoat;
	private ImageView imagenewsnotify;
	private ImageView imagemailnotify;
	private ImageView imagefriendnotify;
	private ImageView imageportnotify;
	private ImageView imageshopnotify;
	private ImageView imagehonournotify;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById call there reads from
		// it.
		setContentView(R.layout.page_halls);

		// initView runs first so the views exist before the badges are drawn on them.
		initView();
		notifyUser();
	}

	/**
	 * Builds the top bar, looks up and wires every button, caches the image views in fields and
	 * loads their drawables, so imageLoad must come last.
	 */
	private void initView() {
		mTopBarView = new TopBarView(this);
		mTopBarView.setLeftButton(R.drawable.topbar_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Sound.Play(App, Sound.Keys.BACK);
						// setResult is not called, so the caller gets the platform's default
						// cancelled result.
						finish();
					}
				});
		mTopBarView.setTitle("大  厅");

		mTopbarViewLayout = (RelativeLayout) findViewById(R.id.hall_topbar);
		// The top bar is created in code and then attached to the placeholder layout from the XML.
		mTopbarViewLayout.addView(mTopBarView);

		layoutBackground = (RelativeLayout) findViewById(R.id.hall_layout);

		mShop = (Button) findViewById(R.id.hall_btn_shop);
		// Moves the button to the end of its parent's child list, so it is drawn above the
		// overlapping images and gets touches first.
		mShop.bringToFront();
		mShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);

				// Records the visit on the user guide object before the new screen opens; the
				// other guided buttons do the same with their own setter.
				App.userguid.setBlebShop();
				Intent intent = new Intent();
				intent.setClass(HallActivity.this, ShopActivity.class);
				startActivity(intent);
			}
		});

		mFriend = (Button) findViewById(R.id.hall_btn_friend);
		mFriend.bringToFront();
		mFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);

				App.userguid.setBlebFriend();
				Intent intent = new Intent();
				intent.setClass(HallActivity.this, FriendActivity.class);
				startActivity(intent);

			}
		});

		mEmail = (Button) findViewById(R.id.hall_btn_mail);
		mEmail.bringToFront();
		mEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);

				App.userguid.setBlebEmail();
				Intent intent = new Intent();
				intent.setClass(HallActivity.this, MailListActivity.class);
				startActivity(intent);
			}
		});

		mRank = (Button) findViewById(R.id.hall_btn_honourrank);
		mRank.bringToFront();
		mRank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);

				App.userguid.setBlebRank();
				Intent intent = new Intent();
				intent.setClass(HallActivity.this, RankActivity.class);
				startActivity(intent);

			}
		});

		mSelectCity = (Button) findViewById(R.id.hall_btn_port);
		mSelectCity.bringToFront();
		mSelectCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);

				App.userguid.setBlebSetcity();
				Intent in = new Intent();
				in.setClass(HallActivity.this, SelectCityActivity.class);
				// Request code 11 is the value that onActivityResult checks for to pass on this
				// child's result.
				startActivityForResult(in, 11);
			}
		});
		mNews = (Button) findViewById(R.id.hall_btn_news);
		mNews.bringToFront();
		mNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);

				App.userguid.setBlebNews();
				Intent in = new Intent();
				in.setClass(HallActivity.this, NewsActivity.class);
				startActivity(in);
			}
		});
		mBourse = (Button) findViewById(R.id.hall_btn_bourse);
		mBourse.bringToFront();
		mBourse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);

				// Unlike the other buttons, this one updates nothing on App.userguid before it
				// starts the next screen.
				Intent intent = new Intent();
				intent.setClass(HallActivity.this, TradeHouseActivity.class);
				startActivity(intent);
			}
		});
		// Looked up here and kept in fields so imageLoad and imageRecycle can reach them later
		// without more lookups.
		mTipFriend = (ImageView) findViewById(R.id.hall_image_friend);
		mTipShop = (ImageView) findViewById(R.id.hall_image_shop);
		mTIpEmail = (ImageView) findViewById(R.id.hall_image_mail);
		mTipRank = (ImageView) findViewById(R.id.hall_image_honourrank);
		mTipSelectCity = (ImageView) findViewById(R.id.hall_image_port);
		mTipNews = (ImageView) findViewById(R.id.hall_image_news);
		mTipBourse = (ImageView) findViewById(R.id.hall_image_bourse);
		imageBoat = (ImageView) findViewById(R.id.hall_image_boat);
		imagerankCloud = (ImageView) findViewById(R.id.hall_image_honourclound);
		imagebourseCloud = (ImageView) findViewById(R.id.hall_image_boursecloud);
		imagemailCloud = (ImageView) findViewById(R.id.hall_image_mailcloud);
		imagenewsCloud = (ImageView) findViewById(R.id.hall_image_newscloud);
		imageportCloud = (ImageView) findViewById(R.id.hall_image_portcloud);
		imagefriendCloud = (ImageView) findViewById(R.id.hall_image_friend_cloud);

		starleft1 = (ImageView) findViewById(R.id.leftonestar);
		starleft2 = (ImageView) findViewById(R.id.lefttwostar);
		starcenter1 = (ImageView) findViewById(R.id.centeronestar);
		starcenter2 = (ImageView) findViewById(R.id.centertwostar);

		// Runs only after every field above is assigned, so on the first call each null check
		// stands only for an id missing from the layout.
		imageLoad();
	}

	/**
	 * Checks each badge count separately and sets the exclamation drawable only when the count is
	 * above zero. For example, with news at 3 and mail at 0, only the news notify view is looked
	 * up and set, and the mail field is left as it was.
	 */
	private void notifyUser() {
		if (App.user.getNewsBadge() > 0) {
			imagenewsnotify = (ImageView) findViewById(R.id.hall_image_newsnotify);
			imagenewsnotify.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.exclamation_mark));
		}
		if (App.user.getMailBadge() > 0) {
			imagemailnotify = (ImageView) findViewById(R.id.hall_image_mailnotify);
			imagemailnotify.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.exclamation_mark));
		}
		if (App.user.getRequestBadge() > 0) {
			imagefriendnotify = (ImageView) findViewById(R.id.hall_image_friendnotify);
			imagefriendnotify.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.exclamation_mark));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// pass the city selection's finishing result codes on to the caller
		if (requestCode == 11) {
			// Any other result code, including a cancelled child, leaves this screen open and
			// sends nothing back.
			if (resultCode == 1007
					|| resultCode == 1008) {
				setResult(resultCode, data);
				finish();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// onStop has recycled the images, so coming back from any launched screen needs them
		// loaded again, and the badges are checked again with the current counts.
		imageLoad();
		notifyUser();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the images while the screen is hidden; onResume puts them back.
		imageRecycle();
	}

	/**
	 * Hands every image view field to Utility.recycle. The notify fields are still unassigned if
	 * their badge was never positive.
	 */
	private void imageRecycle() {
		Utility.recycle(mTipShop);
		Utility.recycle(mTIpEmail);
		Utility.recycle(mTipRank);
		Utility.recycle(mTipFriend);
		Utility.recycle(mTipSelectCity);
		Utility.recycle(mTipNews);
		Utility.recycle(mTipBourse);
		Utility.recycle(imageBoat);

		Utility.recycle(imagerankCloud);
		Utility.recycle(imagebourseCloud);

		Utility.recycle(imagemailCloud);
		Utility.recycle(imagenewsCloud);
		Utility.recycle(imageportCloud);
		Utility.recycle(imagefriendCloud);
		
		Utility.recycle(imagenewsnotify);
		Utility.recycle(imagemailnotify);
		Utility.recycle(imagefriendnotify);
		Utility.recycle(imageportnotify);
		Utility.recycle(imageshopnotify);
		Utility.recycle(imagehonournotify);

	}

	/**
	 * Each view is checked for null before use and gets its drawable through
	 * Utility.getHallDrawable, so a view whose id is missing from the layout is skipped.
	 */
	private void imageLoad() {

		if (mTipFriend != null) {
			mTipFriend.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_friend));
		}
		if (mTipShop != null) {
			mTipShop.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_shop));
		}
		if (mTIpEmail != null) {
			mTIpEmail.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_mail));
		}
		if (mTipRank != null) {
			mTipRank.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_honourrank));
		}
		if (mTipSelectCity != null) {
			mTipSelectCity.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_port));
		}
		if (mTipNews != null) {
			mTipNews.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_news));
		}
		if (mTipBourse != null) {
			mTipBourse.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_bourse));
		}
		if (imageBoat != null) {
			imageBoat.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_boat));
		}
		// All six cloud views ask for the same drawable resource, each through its own call.
		if (imagerankCloud != null) {

			imagerankCloud.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_clouds));

		}
		if (imagebourseCloud != null) {

			imagebourseCloud.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_clouds));

		}
		if (imagemailCloud != null) {

			imagemailCloud.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_clouds));

		}
		if (imagenewsCloud != null) {

			imagenewsCloud.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_clouds));

		}
		if (imageportCloud != null) {

			imageportCloud.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_clouds));

		}
		if (imagefriendCloud != null) {

			imagefriendCloud.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_clouds));

		}
		// The four star views likewise share a single resource.
		if (starleft1 != null) {
			starleft1.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_slightsea));
		}
		if (starleft2 != null) {
			starleft2.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_slightsea));
		}
		if (starcenter1 != null) {
			starcenter1.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_slightsea));

		}
		if (starcenter2 != null) {
			starcenter2.setImageDrawable(Utility.getHallDrawable(this,
					R.drawable.hall_slightsea));

		}
	}
}
