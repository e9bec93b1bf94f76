/*
 * Inflates an achievement popup and plays a two-stage animation on it. playAnimation fills in the
 * name and icon, makes the panel visible and starts an "in" animation. When that ends, an "out"
 * animation is started. When the out animation ends, the panel is hidden and the optional listener
 * is told. The layout is inflated once in the constructor and reused for every call.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.service.ImageService;

public class AchievementAnimationView extends BaseView {
	private View mView;
	private LayoutInflater mInflater;
	private ImageView mIcon;
	private TextView mName;
	private Activity mActivity;
	private RelativeLayout mAnimationView;
	private ImageService mService;

	private AchievementAnimationListener mListener;

	public AchievementAnimationView(APP app, Activity activity) {
		super(app);
		mActivity = activity;
		mService = new ImageService(app);
		mInflater = LayoutInflater.from(activity);
		initView();
	}

	@Override
	public View getView() {
		return mView;
	}

	public void setListener(AchievementAnimationListener listener) {
		mListener = listener;
	}

	@Override
	public void initView() {
		mView = mInflater.inflate(R.layout.view_achievementanimation, null);
		mAnimationView = (RelativeLayout) mView.findViewById(R.id.animation);
		mIcon = (ImageView) mView.findViewById(R.id.icon1);
		mName = (TextView) mView.findViewById(R.id.achievementName);
	}

	public void playAnimation(int aid, String name) {
		mName.setText(name);
		// The same key string is used as the icon's tag and as the image service key, e.g. aid 7
		// gives "achievement7".
		mIcon.setTag("achievement" + aid);
		mService.getAchievement("achievement" + aid, mIcon);
		Animation mAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.gainachievement_in);
		// The panel must be visible before the animation is attached, because the end of the out
		// stage sets it back to GONE.
		mAnimationView.setVisibility(View.VISIBLE);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation mAnimation = AnimationUtils.loadAnimation(mActivity,
						R.anim.gainachievement_out);
				// The out animation waits 1000 ms after it is started, so the achievement stays on
				// screen about a second after the in stage finishes.
				mAnimation.setStartOffset(1000);
				mAnimationView.setAnimation(mAnimation);
				mAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mAnimationView.setVisibility(View.GONE);
						// The listener is optional; with none set, the panel is still hidden.
						if (mListener != null)
							mListener.OnAchievementAnimationEnd();
					}
				});
			}
		});
		// The sound starts together with the in animation, not after it.
		Sound.Play(App, Sound.Keys.ACHIEVEMENT);
		mAnimationView.setAnimation(mAnimation);
	}

	public interface AchievementAnimationListener {
		void OnAchievementAnimationEnd();
	}
}
