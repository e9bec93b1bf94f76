/*
 * Displays one property slot as a RelativeLayout. setupBG layers a sky background and top and
 * bottom scenery images, chosen by theme and by whether the current hour counts as night.
 * setProperty adds the building image with a fade-and-grow animation. changeProperty shrinks it
 * out, swaps the image and grows it back in. Both report completion through PropertyChangeHandler
 * and clear the animating flag. Taps on the building show a dialog, open the purchase list or open
 * check-in, depending on Pid. Call setupBG before setProperty so the building is drawn above the
 * scenery, and call setProperty before changeProperty, which reuses the same ImageView.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Calendar;

import velvitix.onesixfun.activity.BuyPropertyListActivity;
import velvitix.onesixfun.activity.CheckinActivityGroup;
import velvitix.onesixfun.api.response.Location;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class PropertyView extends RelativeLayout {


	private APP app;
	private Activity activity;
	private ImageService iservice;
	private PropertyActionView actView;
	private Property prop;
	/**
	 * Called once per swap: when the appear animation ends, or at once when changeProperty
	 * receives a locked slot.
	 */
	private PropertyChangeHandler handler;
	private ImageView propView;
	private ImageView baseBG;
	private ImageView headBG;
	private AnimationSet appear, disappear;
	private float density;
	/**
	 * Suffix inserted into every drawable name built in setupBG.
	 */
	private String bgTheme = "";
	/**
	 * Set when an appear or disappear animation starts and cleared only when the final appear
	 * animation ends.
	 */
	private boolean animating = false;
	/**
	 * While true, taps on the building are ignored; set by fixAction and setRepairState.
	 */
	private boolean isRepairing;
	
	public interface PropertyChangeHandler{
		void postPropertyChange();
	}
	
	public PropertyView(Activity act, APP app, PropertyChangeHandler propHandler, String theme) {
		super(act);
		handler = propHandler;
		activity = act;
		this.app = app;
		bgTheme = theme;
		iservice = new ImageService(app);
		initView();
	}

	private void initView(){
		// Margins are in dp converted to pixels and truncated; at density 1.5 they become 45px on
		// top and 90px at the bottom.
		density = activity.getResources().getDisplayMetrics().density;
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.topMargin = (int) (30 * density);
		params.bottomMargin = (int) (60 * density);
		setLayoutParams(params);
	}
	
	public void setupBG(){
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String key = "";
		// Hours 18 through 23 and 0 through 6 count as night and add "n" to the names; for
		// example, hour 18 selects the night images and hour 17 does not.
		if (hour > 17 || hour < 7)
			key += "n";
		// set sky around the top
		setBackgroundResource(Utility.getResourceIdentifier(activity, ":drawable/sky" + bgTheme + key));
		// decode at a fixed target density
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		op.inTargetDensity = 160;
		op.inScaled = true;
		headBG = new ImageView(activity);
		headBG.setScaleType(ImageView.ScaleType.FIT_XY);
		headBG.setImageBitmap(Utility.getBitmapFromPath(activity, ":drawable/propertybg" + bgTheme + key + "_sky", op));
		baseBG = new ImageView(activity);
		baseBG.setScaleType(ImageView.ScaleType.FIT_XY);
		baseBG.setImageBitmap(Utility.getBitmapFromPath(activity, ":drawable/propertybg" + bgTheme + key + "_base", op));
		BitmapDrawable bd = (BitmapDrawable) headBG.getDrawable();
		int w = Utility.scalePixel(activity, 320);
		// Height keeps the bitmap's aspect ratio at the scaled width; for example, a 320x100
		// bitmap with w = 480 gives h = 150.
		int h = (int)((float)w / bd.getBitmap().getWidth() * bd.getBitmap().getHeight());
		LayoutParams params = new LayoutParams(w, h);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		headBG.setLayoutParams(params);
		BitmapDrawable bd1 = (BitmapDrawable) baseBG.getDrawable();
		h = (int)((float)w / bd1.getBitmap().getWidth() * bd1.getBitmap().getHeight());
		LayoutParams p1 = new LayoutParams(w, h);
		p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		baseBG.setLayoutParams(p1);
		// Added before the building image, so both scenery layers sit behind it.
		addView(headBG);
		addView(baseBG);
	}

	public void setProperty(final Property property){
		animating = true;
		prop = property;
		//add property
		propView = new ImageView(activity);
		setPropBitmap();
		propView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The switch reads the prop field at tap time, so it follows swaps made by
				// changeProperty.
				if(!isRepairing){
					Sound.Play(app, Sound.Keys.CLICK);
					switch (prop.Pid) {
					case -1:
						new AlertDialog(activity, app).showError("还想买更多房产？", "想买更多的房产？赶快提升你的等级就能开启更多房产格子。", 0);
						break;
					case 0:
						Intent intent0 = new Intent();
						intent0.setClass(activity, BuyPropertyListActivity.class);
						// Request code 23 is passed back to this activity's onActivityResult.
						activity.startActivityForResult(intent0, 23);
						break;
					default:
						// Owned properties open check-in for the property's location, with a flag
						// marking that the visit comes from a property.
						Bundle bundle = new Bundle();
						bundle.putBoolean("property", true);
						Location target = new Location();
						target.Lid = prop.Lid;
						target.Cid = prop.Cid;
						target.Name = prop.Name;
						bundle.putSerializable("location", target);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(activity, CheckinActivityGroup.class);
						activity.startActivity(intent);
						break;
					}
				}
			}
		});
		addView(propView);
		
		Animation alpha = new AlphaAnimation(0.25f, 1.0f);
        alpha.setDuration(750L);
        // Scaling pivots at 40% of the view's width and 70% of its height.
        Animation scale = new ScaleAnimation(0.25f, 1.0f, 0.25f, 1.0f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.7f);
        scale.setDuration(750L);
        appear = new AnimationSet(activity, null);
        appear.addAnimation(alpha);
        appear.addAnimation(scale);
        appear.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				handler.postPropertyChange();
				animating = false;
			}
		});
        propView.startAnimation(appear);
        // The action overlay is only created when the property has a positive Action.
        if(property.Action > 0) displayAction();
	}

	public void changeProperty(final Property property){
		// A locked slot swaps its image without animation and notifies synchronously, leaving the
		// animating flag untouched.
		if(property.Pid == -1){
			prop = property;
			setPropBitmap();
			handler.postPropertyChange();
		}else{
			animating = true;
			Animation alpha = new AlphaAnimation(1.0f, 0.25f);
			alpha.setDuration(750L);
			Animation scale = new ScaleAnimation(1.0f, 0.25f, 1.0f, 0.25f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.7f);
			scale.setDuration(750L);
			disappear = new AnimationSet(activity, null);
			disappear.addAnimation(alpha);
			disappear.addAnimation(scale);
			disappear.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// prop is replaced only after the shrink finishes, so taps during the fade
					// still act on the old property.
					prop = property;
					setPropBitmap();
					appear = new AnimationSet(activity, null);
					Animation alpha = new AlphaAnimation(0.25f, 1.0f);
					alpha.setDuration(750L);
					Animation scale = new ScaleAnimation(0.25f, 1.0f, 0.25f, 1.0f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.7f);
					scale.setDuration(750L);
					appear = new AnimationSet(activity, null);
					appear.addAnimation(alpha);
					appear.addAnimation(scale);
					appear.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							handler.postPropertyChange();
							animating = false;
						}
					});
					propView.startAnimation(appear);
					// Tests the incoming property's Action, so an overlay appears only if the new
					// property has one.
					if(property.Action > 0) displayAction();
				}
			});
			propView.startAnimation(disappear);
			// prop still holds the old property at this point, so this hides the old overlay; it
			// relies on actView having been set by displayAction or playAction.
			if(prop.Action > 0) hideAction();
		}
	
	}
	
	public boolean isAnimating(){
		return animating;
	}

	private void displayAction(){
		// Each call builds and adds a new overlay and makes it the one that hideAction, fixAction
		// and recycle use.
		actView = new PropertyActionView(activity, app, prop);
		addView(actView);
		actView.show();
	}
	
	private void hideAction(){
		actView.hide();
	}
	
	/**
	 * Adopts the supplied overlay as actView, so later hide, fix and recycle calls act on it.
	 */
	public void playAction(PropertyActionView action, PropertyActionView.PropertyActionListener listener){
		actView = action;
		addView(action);
		action.play(listener);
	}
	
	public void setRepairState(boolean repairing){
		isRepairing = repairing;
	}
	
	/**
	 * Requires an existing actView; taps stay blocked until setRepairState(false) is called.
	 */
	public void fixAction(PropertyActionView.PropertyActionListener listener){
		actView.fix(listener);
		isRepairing = true;
	}
	
	private void setPropBitmap(){
		// The current image is released before the new one is requested.
		Utility.recycle(propView);
		String path = "";
		switch(prop.Pid){
			case -1: 
				path = "propertylocked";
				break;
			case 0:
				path = "propertysale";
				break;
			default:
				// Owned buildings are named from city and level; for example, Cid 3 with CLevel 2
				// gives "building3_2".
				path = "building" + String.valueOf(prop.Cid) + "_" + prop.CLevel;
				break;
		}
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = Utility.scalePixel(activity, 20);
		propView.setTag(path);
		// Layout params anchor the image bottom-centre, 20 scaled pixels above the bottom edge.
		iservice.getPropertyFull(path, propView, params);
	}
	
	/**
	 * Releases the three images and the overlay if one exists, then paints the view black and
	 * requests garbage collection.
	 */
	public void recycle(){
		Utility.recycle(propView);
		Utility.recycle(headBG);
		Utility.recycle(baseBG);
		if(actView != null) actView.recycle();
		this.setBackgroundColor(Color.BLACK);
		System.gc();
	}

}
