/*
 * Plays a level-up sequence on an overlay: an icon scales in, a second icon slides up, a third
 * flips through frames, then text slides down. Each stage starts from the onAnimationEnd of the
 * stage before it. After a 400 ms pause all views are cleared and the overlay is hidden. Values
 * used by later stages travel through the mType and mShowText fields, and playAnimation is the
 * only entry point.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.utils.Utility;

public class UserUpgradeAnimationView extends BaseView{
	
	private View mView;
	private Activity mActivity;
	private RelativeLayout mLevelUpBg;
	private ImageView mLevelUpIcon;
	private ImageView mLevelUpIcon1;
	private ImageView mLevelUpIcon2;
	private TextView   mText;
	private LayoutInflater mInflater;
	private String mShowText="";
	/**
	 * Chooses the "levelup"+mType drawable, which the scale listener loads when the first stage
	 * starts.
	 */
	private int mType=0;
	
	public UserUpgradeAnimationView(APP app,Activity activity){
		super(app);
		mActivity=activity;
		mInflater=LayoutInflater.from(mActivity);
		initView();
	}
	
	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void initView() {
		mView=mInflater.inflate(R.layout.view_userupgradeanimation, null);
		mLevelUpBg=(RelativeLayout)mView.findViewById(R.id.leveupbg);
		mLevelUpIcon=(ImageView)mView.findViewById(R.id.levelupicon);
		mLevelUpIcon1=(ImageView)mView.findViewById(R.id.levelupicon1);
		mLevelUpIcon2=(ImageView)mView.findViewById(R.id.levelupicon2);
		mText=(TextView)mView.findViewById(R.id.leveluptext);
	}
	public void playAnimation(final String text,final int type){
		// A type of 0 plays nothing and leaves the overlay as it is.
		if (type==0) {
			return;
		}
		mType=type;
		mLevelUpBg.setVisibility(View.VISIBLE);
		mShowText=text;
		// Shrinks from 1.5 times to normal size over 500 ms, pivoting on the icon's horizontal
		// centre and bottom edge.
		ScaleAnimation levelUpTypeAnimation = new ScaleAnimation((float) 1.5, 1,(float) 1.5, 1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1.0f);
		levelUpTypeAnimation.setDuration(500);
		Sound.Play(App, Sound.Keys.UPGRADE);
		mLevelUpIcon.startAnimation(levelUpTypeAnimation);
		levelUpTypeAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mLevelUpIcon.setImageResource(Utility.getResourceIdentifier(mActivity, ":drawable/levelup"+mType));
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				playAnimationStep1();
			}
		});
	}
	
	private void playAnimationStep1() {
		// Posted so icon1 has been measured before getMeasuredHeight supplies the starting offset.
		mLevelUpIcon1.post(new Runnable() {
			
			@Override
			public void run() {
				// Starts one icon height below its place and slides up into it, e.g. a 60 px icon
				// enters from 60 px lower.
				TranslateAnimation temp_animation=new TranslateAnimation(0, 0, mLevelUpIcon1.getMeasuredHeight(), -0);
				temp_animation.setDuration(500);
				mLevelUpIcon1.startAnimation(temp_animation);
				temp_animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						mLevelUpIcon1.setImageResource(R.drawable.levelup4);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						palyAnimationStep2();
					}
				});
			}
		});
	}
	
	private void palyAnimationStep2(){
		mLevelUpIcon2.setVisibility(View.VISIBLE);
		// A zero-distance translate used only as a timer: a 100 ms run repeated 4 times gives five
		// cycles of about 500 ms, and each repeat swaps the frame.
		TranslateAnimation temp_animation=new TranslateAnimation(0, 0,0, 0);
		temp_animation.setDuration(100);
		temp_animation.setRepeatCount(4);
		temp_animation.setAnimationListener(new Animation.AnimationListener() {
			int index=0;
			@Override
			public void onAnimationStart(Animation animation) {
				mLevelUpIcon2.setImageResource(R.drawable.levelupani1);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				// index runs 1 to 4 over the four repeats, loading levelupani1 through
				// levelupani4; on the fourth repeat the icon is hidden for the last cycle.
				index++;
				mLevelUpIcon2.setImageResource(Utility.getResourceIdentifier(mActivity, ":drawable/levelupani"+index));
				if (index==4) {
					mLevelUpIcon2.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				palyAnimationStep3();
			}
		});
		mLevelUpIcon2.startAnimation(temp_animation);
	}
	
	private void palyAnimationStep3(){
		mText.post(new Runnable() {
			
			@Override
			public void run() {
				// Posted for measurement, this moves the text from its place down by its own
				// height over 500 ms, and the text is filled in when the move starts.
				TranslateAnimation temp_animation=new TranslateAnimation(0, 0,0, mText.getMeasuredHeight());
				temp_animation.setDuration(500);
				temp_animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						mText.setText(mShowText);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						waitAndHideViews();
					}
				});
				mText.startAnimation(temp_animation);
			}
		});
	}
	
	private void waitAndHideViews(){
		// Holds the last frame for 400 ms, then hides, without blocking the UI thread.
		mLevelUpBg.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Clearing images and text leaves the views blank for the next playAnimation call.
				mLevelUpIcon.setImageDrawable(null);
				mLevelUpIcon1.setImageDrawable(null);
				mLevelUpIcon2.setImageDrawable(null);
				mText.setText("");
				mLevelUpBg.setVisibility(View.GONE);
			}
		}, 400);
	}
}
