/*
 * Runs the check-in screen for the location that the parent CheckinActivityGroup holds: it
 * previews the cash and points a check-in would earn and sends the check-in to the server.
 * onCreate builds the views first. It then reads a second location from the intent only to show
 * how many more check-ins are needed before sale, fills up to three item slots from the user's
 * equipment, and rolls the cash and point totals. Points are scaled by a distance multiplier, and
 * by 1.05 more while sharing is on. The amounts are read back from the views' tags when the
 * request is built. Returns from item selection (code 15) or sharing setup (code 16) re-render the
 * screen. A successful check-in updates the cached nearby location and closes the screen.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.request.Checkin;
import velvitix.onesixfun.api.response.Location;
import velvitix.onesixfun.api.response.LocationCheckinResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.UserGuid;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.dialog.UserGuidDialog;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.service.LocationService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.RollNumberAnimator;
import velvitix.onesixfun.view.UserGuidArrowView;

public class CheckinActivity extends BaseActivity implements CheckinActivityGroup.OnFinishListener {

	private ImageView property;
	private ImageService imgService;
	private EditText editer_msg;
	private Button button_msg;
	private Button slotBtn1, slotBtn2, slotBtn3;
	private CheckinActivityGroup father;
	private TextView cash;
	private TextView point;
	private TextView reward;
	private ImageView imageSlot1, imageSlot2, imageSlot3;
	private RelativeLayout spoiler;
	private BitmapDrawable spoil;
	private Dialog_Loading loading;
	/**
	 * Whether the 1.05 sharing bonus is currently applied to the point tag; getRequest only asks
	 * for sync while this is true.
	 */
	private Boolean isMsgButtonOn = false;
	private Button buttom_msgonoff;
	private RollNumberAnimator cashAnimation;
	private RollNumberAnimator pointAnimationa;
	private TextView keepingwords, needingsigned;
	/**
	 * Cash total of equipped items from the latest playAnimation; it counts in the funds check
	 * only on the request-15 return path, which then resets it to 0.
	 */
	private long cashend = 0;
	/**
	 * Location taken from the intent extras; only checkSell uses it, while every other step uses
	 * the group's location.
	 */
	private Location location;
	private UserGuidArrowView mArrowView;
	private RelativeLayout mUserguidContainer;

	/**
	 * Format strings filled with one integer: remaining check-ins before sale, and remaining
	 * message characters.
	 */
	private String text = "本地还需要%d次签到才可以出售";
	private String words = "你还可以输入%d个字";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_checkinmiddle);
		imgService = new ImageService(App);
		father = (CheckinActivityGroup) this.getParent();
		father.topBar.setTitle(father.location.Name);
		father.finishListener = this;
		// initView must come before checkSell and playAnimation, because it looks up needingsigned
		// and editer_msg and creates the animators they use; getActivityData must come before
		// checkSell so that location is set.
		initView();
		getActivityData();
		checkSell(location);
		setImages();
		playAnimation();
		father.topBar.clearRightButton();

		// Each guide step is marked done by setting it to 1 once its flag reads true, so it is
		// handled only once; the item-selection arrow stays until a slot is tapped.
		if (App.userguid.getUserGuid(UserGuid.UserGuidStep.GOTO_CHECKIN)) {
			App.userguid.setUserGuid(UserGuid.UserGuidStep.GOTO_CHECKIN, 1);
		}

		if (App.userguid.getUserGuid(UserGuid.UserGuidStep.CHECKIN_SELECTITEM)) {
			UserGuidDialog mDialog = new UserGuidDialog(CheckinActivity.this, App);
			mDialog.showUserGuid(UserGuid.UserGuidStep.CHECKIN_SELECTITEM);
			if (mArrowView == null) {
				mArrowView = new UserGuidArrowView(CheckinActivity.this);
				mUserguidContainer.addView(mArrowView);
			}
			mArrowView.playAnimation(4);
		}

	}

	private void initView() {
		mUserguidContainer = (RelativeLayout) findViewById(R.id.userguid);
		father.topBar.setRightButton(0, null);
		spoiler = (RelativeLayout) findViewById(R.id.checkinspoil);
		property = (ImageView) findViewById(R.id.checkinicon);
		// The tag is set to the same key passed to getLocationCategory; onResume repeats this pair
		// to reload the icon.
		property.setTag("buildingicon" + String.valueOf(father.location.Cid));
		imgService
				.getLocationCategory(
						"buildingicon" + String.valueOf(father.location.Cid),
						property);
		cash = (TextView) findViewById(R.id.checkincash);
		cashAnimation = new RollNumberAnimator(cash, true, true);

		point = (TextView) findViewById(R.id.checkinpoint);
		pointAnimationa = new RollNumberAnimator(point, false, true);
		reward = (TextView) findViewById(R.id.checkinreward);
		// Shows the distance multiplier as a percentage, e.g. 0.8 gives "80%".
		reward.setText((int) (getDistanceRwd() * 100) + "%");
		editer_msg = (EditText) findViewById(R.id.checkinmsg);
		editer_msg.setText(null);
		editer_msg.setHint("您在这里做什么？");
		editer_msg.setEnabled(true);
		button_msg = (Button) findViewById(R.id.checkinmsb_button);
		button_msg.setClickable(true);
		button_msg.setBackgroundResource(R.drawable.checkinbutton);
		// Flow of one check-in: preExecute shows the loading dialog, start sends the request built
		// from the current screen state, then onSuccess or onError closes the dialog.
		checkinJob = new AsyncJob<LocationCheckinResponse>(true) {

			@Override
			public void onSuccess(LocationCheckinResponse result) {
				loading.cancel();
				App.user.setLocationCheckinResponse(result);
				Log.i("onelufun", "=====requiredcheckedin"
						+ result.RequiredCheckin);

				// Linear scan for the first cached nearby location with the same Lid; if there is
				// no cache or no match, index stays -1 and nothing is updated.
				int index = -1;
				int lid = father.location.Lid;
				List<Location> cl = App.cachedNearby;
				if (cl != null) {
					for (int i = 0; i < cl.size(); i++) {
						Location l = cl.get(i);
						if (l.Lid == lid) {
							index = i;
							break;
						}
					}
				}
				// update required number of checkin of the cached location
				if (index >= 0) {
					cl.get(index).RequiredCheckin = result.RequiredCheckin;
					cl.get(index).Status = result.Status;
				}

				// The screen closes only on success.
				CheckinActivity.this.finish();
			}

			@Override
			public void onError(LocationCheckinResponse result) {
				loading.cancel();
				// On error the screen stays open with the server's message, so the button can be
				// pressed again.
				Toast.makeText(CheckinActivity.this, result.ErrMsg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(CheckinActivity.this, "加载中...");
				loading.show();
			}

			@Override
			public LocationCheckinResponse start() {
				// getRequest runs here, so the message and amounts are read when the job starts,
				// not when it is created.
				LocationService service = new LocationService(App);
				LocationCheckinResponse response = service
						.checkIn(getRequest());
				return response;
			}

		};

		// Stamina below 1 or a negative cash plus CKC disables the button and replaces the message
		// with a reason. In these two cases no click listener is attached here; only the
		// request-15 return can attach one later.
		if (App.user.getStamina() - 1 < 0) {
			// 体力值不足
			button_msg.setBackgroundResource(R.drawable.checkinbutton3);
			button_msg.setClickable(false);
			editer_msg.setText("您的体力不足，不能签到");
			editer_msg.setEnabled(false);
		} else if (App.user.getCash() + App.user.getCKC() < 0) {
			// 金钱不足
			button_msg.setBackgroundResource(R.drawable.checkinbutton3);
			button_msg.setClickable(false);
			editer_msg.setText("您的资金不足，不能签到");
			editer_msg.setEnabled(false);
		} else {
			button_msg.setClickable(true);
			editer_msg.setText(null);
			editer_msg.setHint("您在这里做什么？");
			editer_msg.setEnabled(true);
			button_msg.setBackgroundResource(R.drawable.checkinbutton);
			// The click first clears the check-in guide step if it is pending, then starts
			// checkinJob.
			button_msg.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					if (App.userguid.getUserGuid(UserGuid.UserGuidStep.GOTO_CHECKIN)) {
						App.userguid.setUserGuid(UserGuid.UserGuidStep.GOTO_CHECKIN, 1);
					}
					startAsyncJob(checkinJob);
				}
			});
		}

		buttom_msgonoff = (Button) findViewById(R.id.sns_button);
		buttom_msgonoff.setOnClickListener(msgoffonClick);
		imageSlot1 = (ImageView) findViewById(R.id.checkin_slot1);
		slotBtn1 = (Button) findViewById(R.id.checkin_slotbtn1);
		slotBtn1.setOnClickListener(slotListener);
		imageSlot2 = (ImageView) findViewById(R.id.checkin_slot2);
		slotBtn2 = (Button) findViewById(R.id.checkin_slotbtn2);
		slotBtn2.setOnClickListener(slotListener);
		imageSlot3 = (ImageView) findViewById(R.id.checkin_slot3);
		slotBtn3 = (Button) findViewById(R.id.checkin_slotbtn3);
		slotBtn3.setOnClickListener(slotListener);

		keepingwords = (TextView) findViewById(R.id.checkin_keepingword);
		needingsigned = (TextView) findViewById(R.id.checkin_needsigned);
		editer_msg.addTextChangedListener(tw);
	}

	/**
	 * All three slot buttons share this listener, so they open the same item picker for check-in
	 * equipment; the result comes back as request 15.
	 */
	private OnClickListener slotListener = new OnClickListener() {
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			if (App.userguid.getUserGuid(UserGuid.UserGuidStep.CHECKIN_SELECTITEM)) {
				App.userguid.setUserGuid(UserGuid.UserGuidStep.CHECKIN_SELECTITEM, 1);
				mUserguidContainer.removeAllViews();
			}
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putInt("act", API.APIItemAction.EQUIP.act);
			b.putInt("eqto", API.APIItemEquipTo.CHECKIN.eqTo);
			intent.putExtras(b);
			intent.setClass(CheckinActivity.this, ItemSelectActivity.class);
			startActivityForResult(intent, 15);
		}
	};

	private OnClickListener msgoffonClick = new OnClickListener() {
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			if (isMsgButtonOn) {
				// Turning the bonus off divides the current point tag by 1.05, e.g. 84 becomes 80,
				// truncated to a long for the rolling number.
				float i = (float) (Float.parseFloat(point.getTag().toString()) / 1.05);
				pointAnimationa.roll((long) i, String.valueOf(i));
				buttom_msgonoff.setBackgroundResource(R.drawable.button_grey);
				isMsgButtonOn = false;
			} else if (App.setting.snsSync()) {
				// Turning it on is allowed only when sharing is already set up; otherwise the
				// binding screen opens, and its return (code 16) applies the bonus.
				float i = (float) (Float.parseFloat(point.getTag().toString()) * 1.05);
				pointAnimationa.roll((long) i, String.valueOf(i));
				buttom_msgonoff.setBackgroundResource(R.drawable.button_orange);
				isMsgButtonOn = true;
			} else {
				// goto bind page
				Intent intent = new Intent();
				intent.setClass(CheckinActivity.this, SnsSyncActivity.class);
				startActivityForResult(intent, 16);
			}

		}
	};

	private AsyncJob<LocationCheckinResponse> checkinJob;

	/**
	 * Builds the check-in request from screen state. Sync is sent only if the toggle is on and
	 * sharing is still set up.
	 */
	private Checkin getRequest() {
		Checkin r = new Checkin();
		if (isMsgButtonOn) {
			r.sync = App.setting.snsSync();
		} else {
			r.sync = false;
		}
		r.lid = father.location.Lid;
		// The distance bonus flag is true only when the multiplier is exactly 1, i.e. city not set
		// and the distance truncates to 0.
		r.dbonus = (getDistanceRwd() == 1);
		r.lname = father.location.Name;
		r.msg = editer_msg.getText().toString().trim();

		// Both amounts are parsed from the views' tags, so the tags must hold numeric strings.
		// Cash is truncated, while points are rounded up, e.g. 84.3 sends 85.
		r.cash = (int) Float.parseFloat(String.valueOf(cash.getTag()));
		r.point = (int) Math.ceil(Float.parseFloat(String.valueOf(point
				.getTag())));

		return r;
	}

	private void playAnimation() {

		int cashTemp = 0;
		int pointTemp = 0;

		// getEquip() must not return null here, or the loop throws; setImages guards against null,
		// but this loop does not.
		for (Item item : App.user.getEquip()) {
			cashTemp += item.EquipCash;
			pointTemp += item.EquipPoint;
		}

		// Kept for the funds check in onActivityResult, which adds it to cash and CKC.
		cashend = cashTemp;
		// Points are (CKP + item points) × multiplier, truncated. For example, (90 + 10) × 0.8
		// gives 80. With the share bonus on, they also carry its 1.05, as the toggle gives them.
		if (isMsgButtonOn) {
			float i = (float) ((App.user.getCKP() + pointTemp) * getDistanceRwd() * 1.05);
			pointAnimationa.roll((long) i, String.valueOf(i));
		} else {
			pointAnimationa.roll(
					getDistanceRwd((App.user.getCKP() + pointTemp)), String
							.valueOf((App.user.getCKP() + pointTemp)
									* getDistanceRwd()));
		}

		// Cash is CKC plus item cash, with no distance or sharing multiplier.
		cashAnimation.roll(App.user.getCKC() + cashTemp, String
				.valueOf(App.user.getCKC() + cashTemp));
	}

	/**
	 * Applies the multiplier and truncates, e.g. 105 at 0.8 gives 84.
	 */
	private int getDistanceRwd(int number) {
		return (int) (number * getDistanceRwd());
	}

	/**
	 * Returns 0.5 whenever the user has set a city, whatever the distance.
	 */
	private double getDistanceRwd() {
		double rwd;
		// Percentage.
		if (App.user.getSetCity()) {
			rwd = 0.5;
		} else {
			// Distance is truncated before the switch, e.g. 1.7 becomes 1 and gives 0.8; anything
			// from 2 up, or below -1, falls through to 0.5.
			switch ((int) father.location.Distance) {
			case 0:
				rwd = 1;
				break;
			case 1:
				rwd = 0.8;
				break;
			case 2:
				rwd = 0.5;
				break;
			default:
				rwd = 0.5;
				break;
			}
		}
		return rwd;
	}

	/**
	 * Shows up to three equipped items, in list order, in the three slots. Each drawable is looked
	 * up by the name "item" plus the item's ItmNum, and a slot with no item is cleared.
	 */
	public void setImages() {
		// Images.
		if (App.user.getEquip() != null && App.user.getEquip().size() > 0) {

			// Only the first entry is checked for null; slots 2 and 3 check only the list size.
			if (App.user.getEquip().get(0) != null) {
				imageSlot1.setImageResource(Utility
						.getResourceIdentifier(this, ":drawable/item"
								+ String.valueOf(App.user.getEquip().get(0).ItmNum)));
			} else {
				imageSlot1.setImageDrawable(null);
			}

			if (App.user.getEquip().size() > 1) {
				imageSlot2.setImageResource(Utility
						.getResourceIdentifier(this, ":drawable/item"
								+ String.valueOf(App.user.getEquip().get(1).ItmNum)));
			} else {
				imageSlot2.setImageDrawable(null);
			}

			if (App.user.getEquip().size() > 2) {
				imageSlot3.setImageResource(Utility
						.getResourceIdentifier(this, ":drawable/item"
								+ String.valueOf(App.user.getEquip().get(2).ItmNum)));

			} else {
				imageSlot3.setImageDrawable(null);
			}

		} else {
			imageSlot1.setImageDrawable(null);
			imageSlot2.setImageDrawable(null);
			imageSlot3.setImageDrawable(null);
		}
	}

	/**
	 * Request 16 returns from sharing setup, and request 15 returns from item selection.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16) {
			if (App.setting.snsSync()) {
				// The bonus is applied only if sharing is now set up; if binding was abandoned,
				// the toggle stays off.
				float i = (float) (Float.parseFloat(point.getTag().toString()) * 1.05);
				pointAnimationa.roll((long) i, String.valueOf(i));
				buttom_msgonoff
						.setBackgroundResource(R.drawable.button_orange);
				isMsgButtonOn = true;
			}
		} else if (requestCode == 15) {
			// Images request code.
			setImages();
			// Equipment may have changed, so the slots and amounts are redrawn before the button
			// state is worked out again.
			playAnimation();
			// Same checks as initView, except that the item cash total in cashend now counts
			// toward funds. The success branch re-attaches the listener, so a button disabled at
			// creation can become usable here.
			if (App.user.getStamina() - 1 < 0) {
				// 体力值不足
				button_msg.setBackgroundResource(R.drawable.checkinbutton3);
				button_msg.setClickable(false);
				editer_msg.setText("您的体力不足，不能签到");
				editer_msg.setEnabled(false);
			} else if (App.user.getCash() + App.user.getCKC() + cashend < 0) {
				// 金钱不足
				button_msg.setBackgroundResource(R.drawable.checkinbutton3);
				button_msg.setClickable(false);
				editer_msg.setText("您的资金不足，不能签到");
				editer_msg.setEnabled(false);
			} else {
				editer_msg.setText(null);
				editer_msg.setEnabled(true);
				editer_msg.setHint("您在这里做什么？");
				button_msg.setBackgroundResource(R.drawable.checkinbutton);
				button_msg.setClickable(true);
				button_msg.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						if (App.userguid.getUserGuid(UserGuid.UserGuidStep.GOTO_CHECKIN)) {
							App.userguid.setUserGuid(UserGuid.UserGuidStep.GOTO_CHECKIN, 1);
						}
						startAsyncJob(checkinJob);
					}
				});
			}
			// Reset after use so that a stale total cannot affect a later check.
			cashend = 0;
		}

	}

	protected void onStop() {
		// The category icon is released when the screen stops, and onResume loads it again.
		Utility.recycle(property);
		super.onStop();
	}

	public void onResume() {
		super.onResume();
		// bitmap factory.
		BitmapFactory.Options op = new BitmapFactory.Options();
		// Decodes the background image in full 32-bit colour, scaled to medium density. A new
		// drawable is created on every resume.
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		op.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;
		op.inScaled = true;
		spoil = new BitmapDrawable(Utility.getBitmapFromResource(this,
				R.drawable.checkinitem, op));
		spoiler.setBackgroundDrawable(spoil);
		// icon.
		if (father.location != null) {
			// Reloads the icon released in onStop, keyed by the location's category id.
			property.setTag("buildingicon"
					+ String.valueOf(father.location.Cid));
			imgService.getLocationCategory("buildingicon"
					+ String.valueOf(father.location.Cid), property);

		}
	}

	TextWatcher tw = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Remaining count is 140 minus the current length, e.g. 20 characters show 120.
			// Nothing here limits the text, so 150 characters show -10. The watcher is added after
			// initView sets its text, so it first updates on the next change.
			int enterlenth = editer_msg.getText().length();
			Integer lenth = 140 - enterlenth;
			if (keepingwords != null) {
				String str = String.format(words, lenth);
				keepingwords.setText(str);
			}
		}

	};

	/**
	 * Empty callback for the group's finish notification; it is registered in onCreate.
	 */
	public void onFinish() {

	}

	private void checkSell(Location location) {
		// The counter shows only for an intent location with Status 10 and at least one required
		// check-in. In that case the message box is resized to 220 by 90 scaled pixels to make
		// room for it.
		if (location != null && location.Status == 10
				&& location.RequiredCheckin > 0) {
			needingsigned.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams laPa = new RelativeLayout.LayoutParams(
					Utility.scalePixel(CheckinActivity.this, 220),
					Utility.scalePixel(CheckinActivity.this, 90));
			editer_msg.setLayoutParams(laPa);
			setNeedSigned(location.RequiredCheckin);
		}
	}

	private void setNeedSigned(Integer number) {
		if (needingsigned != null) {
			// For example, 3 required check-ins fill the text template with 3.
			String str = String.format(text, number);
			needingsigned.setText(str);
		}
	}

	private void getActivityData() {
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			// If there are no extras, location stays null and checkSell shows nothing.
			location = (Location) b.getSerializable("mLocation");
		}
	}
}
