/*
 * Builds a fixed overlay of nine image views on top of the inherited container: two pillars, a
 * banner and six copies of one icon, each placed by RelativeLayout rules whose sizes and margins
 * pass through Utility.scalePixel. The constructor builds everything once, so every other method
 * can assume the nine views exist. show and hide only attach the inherited appear and disappear
 * animations, and hide releases the images when its animation ends. setFix sends a click on any
 * child or on the container itself to one listener. fix detaches all children, clears the
 * background, releases the images and then reports back through the listener.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.utils.Utility;

public class Action50016 extends PropertyActionBase{
	
	/**
	 * Kept because initView runs from the constructor after super(c) and needs the context for
	 * every view and bitmap it creates.
	 */
	private Context cxt;
	
	public Action50016(Context c){
		super(c);
		this.cxt = c;
		initView();
	}
	
	private void initView(){
		mLeftPillar = new ImageView(cxt);
		mRightPillar = new ImageView(cxt);
		mBanner = new ImageView(cxt);
		mTopLeftIcon = new ImageView(cxt);
		mTopRightSmallIcon = new ImageView(cxt);
		mUpperLeftIcon = new ImageView(cxt);
		mLowerLeftIcon = new ImageView(cxt);
		mTopRightIcon = new ImageView(cxt);
		mUpperRightIcon = new ImageView(cxt);
		Bitmap leftPillarImg = Utility.getBitmapFromResource(cxt, R.drawable.action50016_1,op);
		Bitmap rightPillarImg = Utility.getBitmapFromResource(cxt, R.drawable.action50016_2,op);
		Bitmap bannerImg = Utility.getBitmapFromResource(cxt, R.drawable.action50016_3,op);
		// One bitmap is decoded here and set on all six icon views, so it is decoded only once.
		Bitmap iconImg = Utility.getBitmapFromResource(cxt, R.drawable.action50007_1,op);
		// Both pillars share this 53 by 265 base size; the left one sits 20 above the bottom edge
		// and 15 in from the left, and the right one mirrors it on the right side.
		RelativeLayout.LayoutParams phillarParams = new RelativeLayout.LayoutParams(Utility.scalePixel(cxt, 53), Utility.scalePixel(cxt, 265));
		
		
		phillarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		phillarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		phillarParams.bottomMargin = Utility.scalePixel(cxt, 20);
		phillarParams.leftMargin = Utility.scalePixel(cxt, 15);
		mLeftPillar.setImageBitmap(leftPillarImg);
		mLeftPillar.setLayoutParams(phillarParams);
		
		RelativeLayout.LayoutParams rightPhillarParams = new RelativeLayout.LayoutParams(Utility.scalePixel(cxt, 53), Utility.scalePixel(cxt, 265));
		
		rightPhillarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rightPhillarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightPhillarParams.bottomMargin = Utility.scalePixel(cxt, 20);
		rightPhillarParams.rightMargin = Utility.scalePixel(cxt, 15);
		mRightPillar.setImageBitmap(rightPillarImg);
		mRightPillar.setLayoutParams(rightPhillarParams);
		
		// The banner is 180 by 45 and sits 20 below the top edge.
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(Utility.scalePixel(cxt, 180), Utility.scalePixel(cxt, 45));
		bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bannerParams.topMargin = Utility.scalePixel(cxt, 20);
		mBanner.setImageBitmap(bannerImg);
		mBanner.setLayoutParams(bannerParams);
		
//		图标
		
		RelativeLayout.LayoutParams topLeftParams = new RelativeLayout.LayoutParams(Utility.scalePixel(cxt, 50), Utility.scalePixel(cxt, 50));
		topLeftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topLeftParams.topMargin = Utility.scalePixel(cxt, 10);
		topLeftParams.leftMargin = Utility.scalePixel(cxt, 42);
		mTopLeftIcon.setImageBitmap(iconImg);
		mTopLeftIcon.setLayoutParams(topLeftParams);
		
		RelativeLayout.LayoutParams topRightSmallParams = new RelativeLayout.LayoutParams(Utility.scalePixel(cxt, 25), Utility.scalePixel(cxt, 25));
		topRightSmallParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topRightSmallParams.topMargin = Utility.scalePixel(cxt, 50);
		topRightSmallParams.leftMargin = Utility.scalePixel(cxt, 210);
		mTopRightSmallIcon.setImageBitmap(iconImg);
		mTopRightSmallIcon.setLayoutParams(topRightSmallParams);
		
		
		RelativeLayout.LayoutParams upLeftParams = new RelativeLayout.LayoutParams(Utility.scalePixel(cxt, 33), Utility.scalePixel(cxt, 33));
		upLeftParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		upLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		upLeftParams.topMargin = Utility.scalePixel(cxt, 100);
		upLeftParams.leftMargin = Utility.scalePixel(cxt, 5);
		mUpperLeftIcon.setImageBitmap(iconImg);
		mUpperLeftIcon.setLayoutParams(upLeftParams);
		
		RelativeLayout.LayoutParams lowerLeftParams = new RelativeLayout.LayoutParams(Utility.scalePixel(cxt, 33), Utility.scalePixel(cxt, 33));
		lowerLeftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lowerLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lowerLeftParams.bottomMargin = Utility.scalePixel(cxt, 50);
		lowerLeftParams.leftMargin = Utility.scalePixel(cxt, 50);
		mLowerLeftIcon.setImageBitmap(iconImg);
		mLowerLeftIcon.setLayoutParams(lowerLeftParams);
		
		RelativeLayout.LayoutParams topRightParams = new RelativeLayout.LayoutParams(Utility.scalePixel(cxt, 45), Utility.scalePixel(cxt, 45));
		topRightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topRightParams.topMargin = Utility.scalePixel(cxt, 120);
		topRightParams.rightMargin = Utility.scalePixel(cxt, 50);
		mTopRightIcon.setImageBitmap(iconImg);
		mTopRightIcon.setLayoutParams(topRightParams);
		
		RelativeLayout.LayoutParams upRightParams = new RelativeLayout.LayoutParams(Utility.scalePixel(cxt, 33), Utility.scalePixel(cxt, 33));
		upRightParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		upRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		upRightParams.topMargin = Utility.scalePixel(cxt, 150);
		upRightParams.rightMargin = Utility.scalePixel(cxt, 50);
		mUpperRightIcon.setImageBitmap(iconImg);
		mUpperRightIcon.setLayoutParams(upRightParams);
		
		// Children are drawn in the order they are added, so the icons added last paint over the
		// pillars and the banner where they overlap.
		addView(mLeftPillar);
		addView(mRightPillar);
		addView(mBanner);
		addView(mTopLeftIcon);
		addView(mTopRightSmallIcon);
		addView(mUpperLeftIcon);
		addView(mLowerLeftIcon);
		addView(mTopRightIcon);
		addView(mUpperRightIcon);
	}
	
	

	@Override
	public void show() {
		// The inherited appear animation is only attached here; this method changes nothing else.
		setAnimation(appear);
	}

	@Override
	public void hide() {
		// The listener must be set before the animation is attached so that onAnimationEnd can
		// release the images once the view has faded.
		disappear.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				recycle();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
		});
		setAnimation(disappear);
		
	}
	
	
	@Override
	public void setFix(OnClickListener l){
		mLeftPillar.setOnClickListener(l);
		mRightPillar.setOnClickListener(l);
		mBanner.setOnClickListener(l);
		mTopLeftIcon.setOnClickListener(l);
		mTopRightSmallIcon.setOnClickListener(l);
		mUpperLeftIcon.setOnClickListener(l);
		mLowerLeftIcon.setOnClickListener(l);
		mTopRightIcon.setOnClickListener(l);
		mUpperRightIcon.setOnClickListener(l);
		setOnClickListener(l);
	}

	@Override
	public void fix(PropertyActionView.PropertyActionListener l) {
		removeView(mLeftPillar);
		removeView(mRightPillar);
		removeView(mBanner);
		removeView(mTopLeftIcon);
		removeView(mTopRightSmallIcon);
		removeView(mUpperLeftIcon);
		removeView(mLowerLeftIcon);
		removeView(mTopRightIcon);
		removeView(mUpperRightIcon);
		setBackgroundResource(0);
		recycle();
		l.actionFixed();
	}

	@Override
	public void recycle() {
		Utility.recycle(mLeftPillar);
		Utility.recycle(mRightPillar);
		Utility.recycle(mBanner);
		Utility.recycle(mTopLeftIcon);
		Utility.recycle(mTopRightSmallIcon);
		Utility.recycle(mUpperLeftIcon);
		Utility.recycle(mLowerLeftIcon);
		Utility.recycle(mTopRightIcon);
		Utility.recycle(mUpperRightIcon);
		
	}
	/**
	 * All nine views are created once in initView and are then used by setFix, fix and recycle
	 * without any null checks.
	 */
	private ImageView mLeftPillar;
	private ImageView mRightPillar;
	private ImageView mBanner;
	private ImageView mTopLeftIcon;
	private ImageView mTopRightSmallIcon;
	private ImageView mUpperLeftIcon;
	private ImageView mLowerLeftIcon;
	private ImageView mTopRightIcon;
	private ImageView mUpperRightIcon;
}
