/*
 * Renders and animates one Property as a full-size overlay, choosing what to draw from its Action
 * code and, for codes 1 and 2, its ActDetail code. show() rebuilds the child views: for Action 1
 * and 2 it adds a PropertyActionBase subclass held in action, and for 3 it adds a doodle image.
 * play() runs a one-off effect for the same code, then calls actionPlayed on the listener and
 * redraws. fix() arms the repair step on whatever show() or the play effect built. hide() and
 * recycle() release the doodle or the action, so show() must come before fix(), hide() or
 * recycle() for branches that use action.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.utils.Utility;

public class PropertyActionView extends RelativeLayout {
	private APP app;
	public interface PropertyActionListener{
		public void actionPlayed();
		public void actionFixed();
	}
	/**
	 * Frame counter for playBreach; it is never reset, so a later play continues the three-frame
	 * cycle from wherever the last one stopped.
	 */
	int aniCount = 0;
	private Activity activity;
	private Property prop;
	private PropertyActionBase action;
	private ImageView cloud;
	private ImageView can;
	private ImageView spray;
	private ImageView doodle;
	private ClearDoodleView dooView;
	/**
	 * Fades between 25% and full opacity over 600 ms; both are shared fields reused by showDoodle
	 * and hideDoodle.
	 */
	private AlphaAnimation appear;
	private AlphaAnimation disappear;
	
	/**
	 * Decode options shared by every bitmap this view loads: ARGB_4444 uses two bytes per pixel,
	 * and inScaled with inTargetDensity 160 scales each image to 160 dpi while decoding.
	 */
	private BitmapFactory.Options op;
	public PropertyActionView(Activity a,APP app,Property pro) {
		super(a);
		prop = pro;
		activity = a;
		this.app = app;
		initView();
	}
	
	private void initView() {
		// -1 is MATCH_PARENT, so the overlay fills its parent in both directions.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,-1);
		setLayoutParams(params);
		op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_4444;
		op.inTargetDensity = 160;
		op.inScaled = true;
		appear = new AlphaAnimation (0.25f,1.0f);
		appear.setDuration(600);
		
		disappear = new AlphaAnimation(1.0f,0.25f);
		disappear.setDuration(600);
	}
	public void show() {
		// Clears the previous action or doodle, and recycles the old action, before a new one is
		// built for the current codes.
		removeAllViews();
		if(action != null){
			action.recycle();
		}
		// Only the listed ActDetail values build a view; any other value under Action 1 or 2, or
		// any other Action, adds nothing.
		switch (prop.Action) {
		case 1:
			switch (prop.ActDetail) {
			case 50001:
				action = new Action50001(activity);
				addView(action);
				action.show();
				break;
			case 50002:
				action = new Action50002(activity);
				addView(action);
				action.show();
				break;
			case 50003:
				action = new Action50003(activity);
				addView(action);
				action.show();
				break;
			case 50004: 
				action = new Action50004(activity); 
				addView(action);
				action.show(); 
				break; 
			case 50015:
				action = new Action50015(activity);
				addView(action);
				action.show();
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (prop.ActDetail) {
			case 50005:
				action = new Action50005(activity);
				addView(action);
				action.show();
				break;
			case 50006:
				action = new Action50006(activity);
				addView(action);
				action.show();
				break;
			case 50007: 
				action = new Action50007(activity); 
				addView(action);
				action.show(); 
				break; 
			case 50008:
				action = new Action50008(activity);
				addView(action);
				action.show();
				break;
			case 50009:
				action = new Action50009(activity);
				addView(action);
				action.show();
				break;
			case 50010:
				action = new Action50010(activity);
				addView(action);
				action.show();
				break;
			case 50016:
				action = new Action50016(activity);
				addView(action);
				action.show();
				break;
				default:
				break;
			}
			break;
		case 3:
			showDoodle();
			break;
		default:
			break;
		}
	}
	
	/**
	 * An Action other than 1, 2 or 3 plays nothing, and the listener is never called.
	 */
	public void play(final PropertyActionListener listener) {
		switch (prop.Action) {
		case 1:
			playBreach(listener);
			break;
		case 2:
			playFlower(listener);
			break;
		case 3:
			playDoodle(listener);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Arms the repair step. Branches 1 and 2 use action, so show() must have built one first.
	 */
	public void fix(final PropertyActionListener listener){	
		switch (prop.Action) {
		case 1:
			action.setBackgroundResource(R.drawable.round_dark_translucent);
			action.setFix(new OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					action.fix(listener);
				}
			});
			break;
		case 2:
			action.setBackgroundResource(R.drawable.round_dark_translucent);
			action.setFix(new OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					action.fix(listener);
				}
			});
			break;
		case 3:
			// Needs the doodle from showDoodle, and uses its current width and height, so the
			// doodle must already be laid out. The layout rules and 20-unit bottom margin match
			// showDoodle, so the clearing view sits exactly over the image.
			dooView = new ClearDoodleView(activity, doodle);
			setBackgroundResource(R.drawable.round_dark_translucent);
			LayoutParams params = new RelativeLayout.LayoutParams(doodle.getWidth(),doodle.getHeight());
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.bottomMargin = Utility.scalePixel(activity, 20);
			dooView.setLayoutParams(params);			
			dooView.setClickable(true);
			dooView.setFocusable(true);
			addView(dooView);
			dooView.setListener(listener);
			break;
		default:
			// show() builds no action view for other values, so there is nothing to arm.
			if(action == null) break;
			action.setBackgroundResource(R.drawable.round_dark_translucent);
			action.setFix(new OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					action.fix(listener);
				}
			});
			break;
		}
	}
	
	public void hide(){
		// Action 3 fades the doodle out before releasing it; every other positive code hands
		// hiding to the action view, if one exists.
		if(prop.Action > 0){
			switch (prop.Action) {
			case 3:hideDoodle();
				break;
			default:	
				if(action != null){
					action.hide();
				}
				break;			
			}
		}
	}
	
	public void recycle(){
		switch (prop.Action) {
		case 3:
			recycleDoodle();
			break;
		default:	
			if(action != null){
				action.recycle();
			}
			break;			
		}		
	}
	
	private void showDoodle(){
		doodle = new ImageView(activity);
		doodle.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// The image is looked up by ActDetail turned into a string, so ActDetail 50020 loads the
		// action image named "50020".
		Bitmap doo = Utility.getActionImage(activity, prop.ActDetail + "", op);
		doodle.setImageBitmap(doo);
		// The on-screen size comes from the decoded bitmap's own pixel size, passed through
		// Utility.scalePixel.
		int w = Utility.scalePixel(activity, doo.getWidth());
		int h = Utility.scalePixel(activity, doo.getHeight());
		LayoutParams dParam = new RelativeLayout.LayoutParams(w, h);
		dParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dParam.bottomMargin = Utility.scalePixel(activity, 20);
		doodle.setLayoutParams(dParam);
		addView(doodle);
	    doodle.startAnimation(appear);
	}
	private void hideDoodle(){
		disappear.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation arg0) {}			
			@Override
			public void onAnimationRepeat(Animation arg0) {}			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The listener is detached first because disappear is a shared field, so a later
				// use of it does not recycle the doodle again.
				disappear.setAnimationListener(null);
				Utility.recycle(doodle);
			}
		});
		doodle.startAnimation(disappear);		
	}
	private void recycleDoodle() {	
		Utility.recycle(doodle);	
	}	
	private void playDoodle(final PropertyActionListener listener){
		// The can starts 70 scaled units left of its slot and slides right while dropping 70
		// units. canOut runs the reverse path, so the can leaves along the same line it came in
		// on.
		int canfromx = Utility.scalePixel(activity, -70);
		int cantox = 0;
		int canfromy = 0;
		int cantoy = Utility.scalePixel(activity, 70);
		
		can = new ImageView(activity);
		Bitmap canbm = Utility.getBitmapFromResource(activity, R.drawable.sprayer, op);
		
		int canw = Utility.scalePixel(activity, 150);
		int canh = Utility.scalePixel(activity, 150);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(canw,canh);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_LEFT);
		
		can.setScaleType(ImageView.ScaleType.FIT_XY);
		can.setImageBitmap(canbm);
		can.setLayoutParams(params);
		addView(can);
		
		spray = new ImageView(activity);
		Bitmap spraybm = Utility.getBitmapFromResource(activity, R.drawable.spray2, op);
		int sprayw =  Utility.scalePixel(activity, 120);
		int sprayh =  Utility.scalePixel(activity, 120);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(sprayw,sprayh);
		params1.leftMargin = Utility.scalePixel(activity, 130);
		params1.topMargin = Utility.scalePixel(activity, 175);
		params1.addRule(ALIGN_PARENT_TOP);
		params1.addRule(ALIGN_PARENT_LEFT);
		spray.setScaleType(ImageView.ScaleType.FIT_XY);
		spray.setImageBitmap(spraybm);
		spray.setLayoutParams(params1);	
	
		addView(spray);	
		
		// Both images start hidden. The can is shown when its animation starts, and the spray only
		// on its first repeat.
		can.setVisibility(View.GONE);
		spray.setVisibility(View.GONE);
		
		AnimationSet animation = new AnimationSet(activity, null);
		TranslateAnimation canIn = new TranslateAnimation(canfromx, cantox, canfromy, cantoy);
		canIn.setDuration(500);
		// fillAfter keeps the can at its end point during the gap between canIn (0 to 500 ms) and
		// canOut (1200 to 1700 ms).
		canIn.setFillAfter(true);
		
		TranslateAnimation canOut = new TranslateAnimation(cantox, canfromx, cantoy, canfromy);
		canOut.setDuration(500);
		canOut.setStartOffset(1200);	
		animation.addAnimation(canIn);
		animation.addAnimation(canOut);
		
		animation.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation arg0) {
				can.setVisibility(View.VISIBLE);
			}			
			@Override
			public void onAnimationRepeat(Animation arg0) {}			
			@Override
			public void onAnimationEnd(Animation arg0) {
				can.setVisibility(View.GONE);
				Utility.recycle(can);
				listener.actionPlayed();
				showDoodle();
			}
		});
		
		AnimationSet animationspray = new AnimationSet(activity, null);	
		AlphaAnimation alpha = new AlphaAnimation(1.0f,0.1f);
		alpha.setDuration(500);
		// A repeat count of 2 gives three 500 ms fades, 1500 ms in all, so the spray ends before
		// the can finishes leaving.
		alpha.setRepeatCount(2);
		animationspray.addAnimation(alpha);	
		animationspray.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation arg0) {}			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				spray.setVisibility(View.VISIBLE);
			}			
			@Override
			public void onAnimationEnd(Animation arg0) {
				spray.setVisibility(View.GONE);
				Utility.recycle(spray);
			}
		});
		Sound.Play(app,Sound.Keys.GRAFFITI);
		can.setAnimation(animation);
		spray.setAnimation(animationspray);
	}
	
	private void playBreach(final PropertyActionListener listener) {		
		Bitmap cloudbm = Utility.getBitmapFromResource(activity,R.drawable.actionprogress2_1 , op);
		cloud = new ImageView(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utility.scalePixel(activity, 150),Utility.scalePixel(activity, 150));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = Utility.scalePixel(activity, 25);
		cloud.setScaleType(ImageView.ScaleType.FIT_XY);
		cloud.setImageBitmap(cloudbm);
		cloud.setLayoutParams(params);
		addView(cloud);
		
		// Fading from 1.0 to 1.0 changes nothing visible; the animation only serves as a timer of
		// 8 runs of 150 ms, 1200 ms in all.
		AlphaAnimation cloudAnimation = new AlphaAnimation(1.0f, 1.0f);
		cloudAnimation.setDuration(150);
		cloudAnimation.setRepeatCount(7);
		cloudAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation arg0) {
			}			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				// cycle through the three cloud frames on each repeat
				aniCount++;
				// Starting from aniCount 0, the seven repeats give cut values 1,2,0,1,2,0,1. That
				// shows frames _1,_2,_3,_1,_2,_3,_1 after the first _1.
				int cut = aniCount % 3;
				switch (cut) {
				case 0:
					Utility.recycle(cloud);
					cloud.setImageBitmap(Utility.getBitmapFromResource(activity,R.drawable.actionprogress2_3, op));
					break;
				case 1:
					Utility.recycle(cloud);
					cloud.setImageBitmap(Utility.getBitmapFromResource(activity,R.drawable.actionprogress2_1, op));
					break;
				case 2:
					Utility.recycle(cloud);
					cloud.setImageBitmap(Utility.getBitmapFromResource(activity,R.drawable.actionprogress2_2, op));
					break;
				default:
					break;
				}
			}			
			@Override
			public void onAnimationEnd(Animation arg0) {
				Utility.recycle(cloud);
				listener.actionPlayed();
				// show() rebuilds the action view, and its removeAllViews also detaches the spent
				// cloud.
				show();
			}
		});
		Sound.Play(app,Sound.Keys.BRICK);
		cloud.startAnimation(cloudAnimation);
	}
	private void playFlower(final PropertyActionListener listener) {
		// Action 2 has no animation: the sound, the callback and the redraw happen at once.
		Sound.Play(app,Sound.Keys.FLOWER);
		listener.actionPlayed();
		show();
	}
	
}
