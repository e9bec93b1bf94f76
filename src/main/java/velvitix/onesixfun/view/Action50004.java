/*
 * Shows one bitmap as three ImageViews (a large one at the top left, a smaller one at the top
 * right and a middle-sized one centred at the bottom) and has the user tap them away one at a
 * time. setFix routes one click listener to all three images and to the container. Each fix call
 * then removes one image, in the order bottom, top right, top left. Only the third call clears the
 * background, recycles the images and reports actionFixed. show and hide set the inherited appear
 * and disappear animations, and hide recycles the images once its animation ends.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.utils.Utility;

public class Action50004 extends PropertyActionBase{
	private ImageView topLeftView;
	private ImageView topRightView;
	private ImageView bottomView;
	private Context context;
	
	/**
	 * Counts fix calls starting at 1, so the first call matches case 1. It is never reset: after
	 * the third call it reaches 4, and later calls fall through default without removing or
	 * reporting anything.
	 */
	private int fixCount=1;
	
	public Action50004(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	private void initView(){
		topLeftView=new ImageView(context);
		topRightView=new ImageView(context);
		bottomView=new ImageView(context);
		// One bitmap, decoded with the inherited op options, backs all three views. Only their
		// layout sizes differ: 150x200, 80x100 and 100x135 before scalePixel.
		Bitmap b50004=Utility.getBitmapFromResource(context,R.drawable.action50004,op);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(Utility.scalePixel(context, 150),Utility.scalePixel(context, 200));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin=Utility.scalePixel(context, 10);
		params.leftMargin=Utility.scalePixel(context, 10);
		topLeftView.setImageBitmap(b50004);
		topLeftView.setLayoutParams(params);
		RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(Utility.scalePixel(context, 80),Utility.scalePixel(context, 100));
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params2.topMargin=Utility.scalePixel(context, 40);
		params2.rightMargin=Utility.scalePixel(context, 10);
		topRightView.setImageBitmap(b50004);
		topRightView.setLayoutParams(params2);
		RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(Utility.scalePixel(context, 100),Utility.scalePixel(context, 135));
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params3.bottomMargin=Utility.scalePixel(context, 10);
		bottomView.setImageBitmap(b50004);
		bottomView.setLayoutParams(params3);
		
		this.addView(topLeftView);
		this.addView(topRightView);
		this.addView(bottomView);
	}
	
	@Override
	public void show() {
		this.setAnimation(appear);
	}
	
	@Override
	public void hide() {
		disappear.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				recycle();
			}
		});
		this.setAnimation(disappear);
	}
	
	@Override
	public void setFix(View.OnClickListener l) {
		topLeftView.setOnClickListener(l);
		topRightView.setOnClickListener(l);
		bottomView.setOnClickListener(l);
		this.setOnClickListener(l);
	}
	
	@Override
	public void fix(PropertyActionView.PropertyActionListener l) {
		// each fix removes one image; the third one finishes the action
		switch (fixCount) {
		case 1:
			this.removeView(bottomView);
			break;
		case 2:
			this.removeView(topRightView);
			break;
		case 3:
			this.removeView(topLeftView);
			break;
		default:
			break;
		}
		// Checked before the increment, so it fires on the third call only.
		// setBackgroundResource(0) drops the container's background before the listener is told.
		if (fixCount==3) {
			this.setBackgroundResource(0);
			recycle();
			l.actionFixed();
		}
		fixCount++;
	}
	
	@Override
	public void recycle() {
		Utility.recycle(topLeftView);
		Utility.recycle(topRightView);
		Utility.recycle(bottomView);
	}
}
