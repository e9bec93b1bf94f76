/*
 * Lays out nineteen ImageViews along the bottom of the container from three drawable bitmaps: two
 * large pieces in the bottom corners, and seventeen smaller copies of the first bitmap spread
 * above them. The constructor runs initView once. It decodes the bitmaps with the inherited op
 * options, sizes each view through Utility.scalePixel and adds them all. show and hide attach the
 * inherited appear and disappear animations, and hide recycles the images once its animation ends.
 * setFix makes every child and the container report clicks to one listener. fix detaches the
 * children, clears the background, recycles and then reports back.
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

public class Action50007 extends PropertyActionBase{
	
	/**
	 * Kept from the constructor so initView can create views and scale sizes with it.
	 */
	private Context context;
	/**
	 * One field per placed image; the same nineteen names are listed again in initView, setFix,
	 * fix and recycle, and all five lists must change together.
	 */
	private ImageView largeLeftImage;
	private ImageView largeRightImage;
	private ImageView smallLeftBase;
	private ImageView smallRightBase;
	private ImageView smallLeftLow;
	private ImageView tinyLeftLow;
	private ImageView tinyLeftMid;
	private ImageView tinyLeftHigh;
	private ImageView tinyLeftTop;
	private ImageView smallLeftTop;
	private ImageView tinyLeftCenter;
	private ImageView smallRightMid;
	private ImageView tinyRightMid;
	private ImageView tinyRightHigh;
	private ImageView tinyRightLow;
	private ImageView smallRightLow;
	private ImageView smallRightTop;
	private ImageView tinyRightTop;
	private ImageView smallLeftHigh;

	public Action50007(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		largeLeftImage = new ImageView(context);
		largeRightImage = new ImageView(context);
		smallLeftBase = new ImageView(context);
		smallRightBase = new ImageView(context);
		smallLeftLow = new ImageView(context);
		tinyLeftLow = new ImageView(context);
		tinyLeftMid = new ImageView(context);
		tinyLeftHigh = new ImageView(context);
		tinyLeftTop = new ImageView(context);
		smallLeftTop = new ImageView(context);
		tinyLeftCenter = new ImageView(context);
		smallRightMid = new ImageView(context);
		tinyRightMid = new ImageView(context);
		tinyRightHigh = new ImageView(context);
		tinyRightLow = new ImageView(context);
		smallRightLow = new ImageView(context);
		smallRightTop = new ImageView(context);
		tinyRightTop = new ImageView(context);
		smallLeftHigh = new ImageView(context);
		
		// Three sources are decoded once: first backs seventeen views as one shared Bitmap
		// instance, while second and thrid each back a single large view.
		Bitmap first = Utility.getBitmapFromResource(context,
				R.drawable.action50007_1, op);
		Bitmap second = Utility.getBitmapFromResource(context,
				R.drawable.action50007_2, op);
		Bitmap thrid = Utility.getBitmapFromResource(context,
				R.drawable.action50007_3, op);
		
		// A box of 180 by 200 before scaling, anchored bottom-left; the -7 left margin pushes it
		// slightly past the container's left edge.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 180), Utility.scalePixel(context, 200));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = Utility.scalePixel(context,-7);
		// Shows the second bitmap; first is kept for the small pieces.
		largeLeftImage.setImageBitmap(second);
		largeLeftImage.setLayoutParams(params);

		// Anchored bottom-right with no margins, so it sits flush in that corner, showing the
		// third bitmap.
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 140), Utility.scalePixel(context, 180));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		largeRightImage.setImageBitmap(thrid);
		largeRightImage.setLayoutParams(params);

		// From here on every view shows first, so only its box size and margins decide where it
		// appears and how large it is.
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 80), Utility.scalePixel(context, 80));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context,5);
		smallLeftBase.setImageBitmap(first);
		smallLeftBase.setLayoutParams(params);

		// 70 by 60 is not square, and with the ImageView's default fit-center scaling the bitmap
		// keeps its aspect ratio, so empty bands can appear inside the box.
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 70), Utility.scalePixel(context, 60));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context,10);
		smallRightBase.setImageBitmap(first);
		smallRightBase.setLayoutParams(params);

		
		// On the left, margins count from the bottom-left corner. Bottom 80 and left 50 put this
		// piece just over the top of smallLeftBase, whose box runs from 5 to 85 units up.
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 35), Utility.scalePixel(context, 35));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context,80);
		params.leftMargin = Utility.scalePixel(context, 50);
		smallLeftLow.setImageBitmap(first);
		smallLeftLow.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 30), Utility.scalePixel(context, 25));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context,110);
		params.leftMargin = Utility.scalePixel(context, 65);
		tinyLeftLow.setImageBitmap(first);
		tinyLeftLow.setLayoutParams(params);

		// The smallest piece, 15 by 15, placed at the same height as smallLeftLow but further
		// left.
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 15), Utility.scalePixel(context, 15));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context,80);
		params.leftMargin = Utility.scalePixel(context, 30);
		tinyLeftMid.setImageBitmap(first);
		tinyLeftMid.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 33), Utility.scalePixel(context, 31));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Bottom margin 153 makes this the highest piece on the left; names such as Top and High
		// do not follow the margins, so go by these values when moving pieces.
		params.bottomMargin = Utility.scalePixel(context,153);
		params.leftMargin = Utility.scalePixel(context, 95);
		tinyLeftHigh.setImageBitmap(first);
		tinyLeftHigh.setLayoutParams(params);
		
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 20), Utility.scalePixel(context, 20));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context,130);
		params.leftMargin = Utility.scalePixel(context, 85);
		tinyLeftTop.setImageBitmap(first);
		tinyLeftTop.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 37), Utility.scalePixel(context, 37));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context,100);
		params.leftMargin = Utility.scalePixel(context, 117);
		smallLeftTop.setImageBitmap(first);
		smallLeftTop.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 30), Utility.scalePixel(context, 25));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context,90);
		params.leftMargin = Utility.scalePixel(context, 90);
		tinyLeftCenter.setImageBitmap(first);
		tinyLeftCenter.setLayoutParams(params);

		// Right-side pieces use ALIGN_PARENT_RIGHT, so rightMargin counts inward from the right
		// edge: 15 places this box 15 units in.
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 40), Utility.scalePixel(context, 40));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context,80);
		params.rightMargin = Utility.scalePixel(context, 15);
		smallRightMid.setImageBitmap(first);
		smallRightMid.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 30), Utility.scalePixel(context, 25));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context,120);
		params.rightMargin = Utility.scalePixel(context, 50);
		tinyRightMid.setImageBitmap(first);
		tinyRightMid.setLayoutParams(params);

		// At bottom 140, this 38 by 28 box is the highest piece on the right.
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 38), Utility.scalePixel(context, 28));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context,140);
		params.rightMargin = Utility.scalePixel(context, 70);
		tinyRightHigh.setImageBitmap(first);
		tinyRightHigh.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 25), Utility.scalePixel(context, 25));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context,68);
		params.rightMargin = Utility.scalePixel(context, 30);
		tinyRightLow.setImageBitmap(first);
		tinyRightLow.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 30), Utility.scalePixel(context, 28));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context,80);
		params.rightMargin = Utility.scalePixel(context, 55);
		smallRightLow.setImageBitmap(first);
		smallRightLow.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 35), Utility.scalePixel(context, 35));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context,93);
		params.rightMargin = Utility.scalePixel(context, 75);
		smallRightTop.setImageBitmap(first);
		smallRightTop.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 18), Utility.scalePixel(context, 18));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context,97);
		params.rightMargin = Utility.scalePixel(context, 105);
		tinyRightTop.setImageBitmap(first);
		tinyRightTop.setLayoutParams(params);

		// Anchored on the left like the earlier left group; because it is added last, it draws
		// above every other child.
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 40), Utility.scalePixel(context, 38));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context,130);
		params.leftMargin = Utility.scalePixel(context, 40);
		smallLeftHigh.setImageBitmap(first);
		smallLeftHigh.setLayoutParams(params);
		
		// The order of these calls sets the drawing order: the two large images go first and lie
		// beneath all the small pieces.
		addView(largeLeftImage);
		addView(largeRightImage);
		addView(smallLeftBase);
		addView(smallRightBase);
		addView(smallLeftLow);
		addView(tinyLeftLow);
		addView(tinyLeftMid);
		addView(tinyLeftHigh);
		addView(tinyLeftTop);
		addView(smallLeftTop);
		addView(tinyLeftCenter);
		addView(smallRightMid);
		addView(tinyRightMid);
		addView(tinyRightHigh);
		addView(tinyRightLow);
		addView(smallRightLow);
		addView(smallRightTop);
		addView(tinyRightTop);
		addView(smallLeftHigh);
	}

	@Override
	public void show() {
		// Only attaches appear through setAnimation; no image is rebuilt, so views already passed
		// to recycle are not restored here.
		this.setAnimation(appear);
	}

	@Override
	public void hide() {
		// The listener on the shared disappear animation is replaced on every call, so only the
		// latest hide's callback runs.
		disappear.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Recycling waits for the animation's end, so the pieces remain drawn while it
				// plays.
				recycle();
			}
		});
		this.setAnimation(disappear);

	}

	@Override
	public void setFix(View.OnClickListener ocl) {
		// Setting a click listener also makes each ImageView clickable, so a tap on any piece
		// reaches ocl directly; the container's own listener at the end catches taps in the gaps
		// between pieces.
		largeLeftImage.setOnClickListener(ocl);
		largeRightImage.setOnClickListener(ocl);
		smallLeftBase.setOnClickListener(ocl);
		smallRightBase.setOnClickListener(ocl);
		smallLeftLow.setOnClickListener(ocl);
		tinyLeftLow.setOnClickListener(ocl);
		tinyLeftMid.setOnClickListener(ocl);
		tinyLeftHigh.setOnClickListener(ocl);
		tinyLeftTop.setOnClickListener(ocl);
		smallLeftTop.setOnClickListener(ocl);
		tinyLeftCenter.setOnClickListener(ocl);
		smallRightMid.setOnClickListener(ocl);
		tinyRightMid.setOnClickListener(ocl);
		tinyRightHigh.setOnClickListener(ocl);
		tinyRightLow.setOnClickListener(ocl);
		smallRightLow.setOnClickListener(ocl);
		smallRightTop.setOnClickListener(ocl);
		tinyRightTop.setOnClickListener(ocl);
		smallLeftHigh.setOnClickListener(ocl);
		this.setOnClickListener(ocl);
	}

	@Override
	public void fix(PropertyActionView.PropertyActionListener listener) {
		// All nineteen children are detached before recycle, so the container holds no images by
		// the time the listener is told.
		this.removeView(largeLeftImage);
		this.removeView(largeRightImage);
		this.removeView(smallLeftBase);
		this.removeView(smallRightBase);
		this.removeView(smallLeftLow);
		this.removeView(tinyLeftLow);
		this.removeView(tinyLeftMid);
		this.removeView(tinyLeftHigh);
		this.removeView(tinyLeftTop);
		this.removeView(smallLeftTop);
		this.removeView(tinyLeftCenter);
		this.removeView(smallRightMid);
		this.removeView(tinyRightMid);
		this.removeView(tinyRightHigh);
		this.removeView(tinyRightLow);
		this.removeView(smallRightLow);
		this.removeView(smallRightTop);
		this.removeView(tinyRightTop);
		this.removeView(smallLeftHigh);
		
		// Resource id 0 clears any background drawable.
		this.setBackgroundResource(0);
		recycle();
		// Notifies last, after the children are gone and recycle has returned.
		listener.actionFixed();
	}

	@Override
	public void recycle() {
		// Hands each of the nineteen views to Utility.recycle, including the seventeen that share
		// the first bitmap; both hide, through its end callback, and fix reach this method.
		Utility.recycle(largeLeftImage);
		Utility.recycle(largeRightImage);
		Utility.recycle(smallLeftBase);
		Utility.recycle(smallRightBase);
		Utility.recycle(smallLeftLow);
		Utility.recycle(tinyLeftLow);
		Utility.recycle(tinyLeftMid);
		Utility.recycle(tinyLeftHigh);
		Utility.recycle(tinyLeftTop);
		Utility.recycle(smallLeftTop);
		Utility.recycle(tinyLeftCenter);
		Utility.recycle(smallRightMid);
		Utility.recycle(tinyRightMid);
		Utility.recycle(tinyRightHigh);
		Utility.recycle(tinyRightLow);
		Utility.recycle(smallRightLow);
		Utility.recycle(smallRightTop);
		Utility.recycle(tinyRightTop);
		Utility.recycle(smallLeftHigh);
	}

}
