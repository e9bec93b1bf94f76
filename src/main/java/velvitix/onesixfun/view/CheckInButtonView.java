/*
 * Shows a stamina orb button: with stamina above zero it prints the count and an orb fill image,
 * and at zero it runs a one-second countdown to the next point. refreshStamina is the entry point
 * after setStaminaNum and setRecharge. At zero it starts a Timer whose task posts messages to
 * handler, which calls calculateStamina to print mm:ss and decrement mSeconds. mTick marks a
 * running countdown and blocks both refreshStamina and the press feedback while set. Tapping the
 * button opens NearbyActivity.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import velvitix.onesixfun.activity.NearbyActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.User;

public class CheckInButtonView extends BaseView {
	private View mContent;
	private Button mButton;
	private TextView mText;
	private ImageView mStaminaBg;
	private final int MAX_STAMINA_NUM = 40;
	/**
	 * Countdown length in seconds: 900 seconds is 15 minutes per stamina point.
	 */
	private final int GROWTH = 900; // Stamina growth for each 15 mins -- 1 point
									// for each 15 mins
	private int mStaminaNum = 0;
	/**
	 * Seconds taken off GROWTH when a countdown starts, e.g. 900 - 300 gives a 600 second (10:00)
	 * countdown.
	 */
	private int mRecharge = 0;
	/**
	 * Orb fill images indexed by getLevel (0 to 9); index 0 holds 0, meaning no fill image.
	 */
	private int[] mWater = { 0, R.drawable.staorbwater1,
			R.drawable.staorbwater2, R.drawable.staorbwater3,
			R.drawable.staorbwater4, R.drawable.staorbwater5,
			R.drawable.staorbwater6, R.drawable.staorbwater7,
			R.drawable.staorbwater8, R.drawable.staorbwater9 };
	private boolean mTick = false;
	/**
	 * Remaining countdown seconds; static, so every instance of this class shares one value, and
	 * the timer task stops once it reads 0.
	 */
	private static int mSeconds = 0;

	private User.UpdateStamina mUpdateStamina;
	/**
	 * Runs calculateStamina on the thread that created this handler, so the Timer thread does not
	 * touch the views itself.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				calculateStamina();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private LayoutInflater mInflater;
	private Activity activity;

	public CheckInButtonView(APP app, Activity activity, User.UpdateStamina onUpdateStamina) {
		super(app);
		mInflater = LayoutInflater.from(activity);
		initView();
		mUpdateStamina = onUpdateStamina;
		this.activity = activity;
	}

	@Override
	public void initView() {
		mContent = mInflater.inflate(R.layout.view_checkinbutton, null);
		mButton = (Button) mContent.findViewById(R.id.button);
		mText = (TextView) mContent.findViewById(R.id.text);
		mStaminaBg = (ImageView) mContent.findViewById(R.id.staminabg);
		mButton.setBackgroundResource(R.drawable.staorbsurface);

		mButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press feedback runs only while no countdown is active, so the charging
				// background is not replaced.
				if (!mTick) {
					final int eventaction = event.getAction();
					switch (eventaction) {
					case MotionEvent.ACTION_DOWN:
						mButton.setBackgroundResource(R.drawable.staorbbg);
						break;

					case MotionEvent.ACTION_UP:
						mButton.setBackgroundResource(R.drawable.staorbsurface);
						break;
					}
				}
				// Returning false leaves the event unconsumed, so the click listener still gets
				// the tap.
				return false;
			}

		});

		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Sound.Play(App, Sound.Keys.CLICK);
				intent.setClass(activity, NearbyActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	public void setStaminaNum(int staminanum) {
		mStaminaNum = staminanum;
	}

	public void setRecharge(int rech) {
		mRecharge = rech;
	}

	/**
	 * Start Ticking method
	 */
	private void startTick() {
		final Timer tick = new Timer();
		tick.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Message msg = new Message();
				// Checked every second: at 0 both the task and the Timer are cancelled, otherwise
				// message 1 goes to the handler.
				if (mSeconds == 0) {
					cancel();
					tick.cancel();
				} else {
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		}, 0, 1000);
	}

	@Override
	public View getView() {
		return mContent;
	}

	public int getCheckinButtonBG() {
		int level = getLevel();
		return mWater[level];
	}

	private int getLevel() {
		// 0 stays 0, 40 or more gives 9, otherwise (n - 1) / 5 + 1, so 1 to 5 give 1, 12 gives 3
		// and 39 gives 8.
		return mStaminaNum == 0 ? 0 : (mStaminaNum >= MAX_STAMINA_NUM ? 9
				: (mStaminaNum - 1) / (MAX_STAMINA_NUM / 8) + 1);
	}

	public void refreshStamina() {
		if (!mTick) {
			if (mStaminaNum > 0) {
				refreshText("力 " + mStaminaNum);
				mTick = false;
				mSeconds = 0;
			} else if (mStaminaNum == 0) {
				// Zero stamina starts a countdown from GROWTH minus the recharge already done.
				mSeconds = GROWTH - mRecharge;
				if (!mTick) {
					startTick();
					mButton.setBackgroundResource(R.drawable.staorsurface_charging);
					mTick = true;
				}
			}

			// Level 0 yields resource 0, which clears the orb background.
			int bg = getCheckinButtonBG();
			mStaminaBg.setBackgroundResource(bg != 0 ? bg : 0);
		}
	}

	private void refreshText(String text) {
		mText.setText(text);
	}

	private void calculateStamina() {
		// Stamina set from outside during a countdown ends it: mSeconds 0 makes the timer stop on
		// its next run, and the count is shown.
		if (mStaminaNum > 0) {
			mSeconds = 0;
			mTick = false;
			refreshStamina();
			mButton.setBackgroundResource(R.drawable.staorbsurface);
		} else {
			String showText = "";
			// Formats mSeconds as two-digit minutes and seconds, e.g. 600 gives 10:00 and 65 gives
			// 01:05.
			long minutes = (mSeconds / 60);
			long second = mSeconds % 60;
			showText += (minutes > 9 ? minutes : ("0" + minutes)) + ":";
			showText += (second > 9 ? second : ("0" + second));
			refreshText(showText);
			--mSeconds;

			// At 1 second the update callback runs and stamina becomes 1. refreshStamina returns
			// at once here because mTick is still true, so the next tick takes the branch above,
			// which sets mSeconds to 0 and lets the timer stop.
			if (mSeconds == 1) {
				mUpdateStamina.update();
				mStaminaNum = 1;
				refreshStamina();
				mTick = false;
				mButton.setBackgroundResource(R.drawable.staorbsurface);
			}
		}
	}
}
