/*
 * Builds a still decoration of five flower images and seven leaf images, all derived from two
 * drawable bitmaps, and places them along the bottom corners of the container. The constructor
 * calls initView once. It decodes both bitmaps with the inherited op options, makes each variant
 * through a rotate-then-scale Matrix, and adds all twelve ImageViews. show and hide attach the
 * inherited appear and disappear animations, and hide recycles the images when its animation ends.
 * setFix sends clicks on the whole container to the caller, and fix clears the background,
 * recycles and then reports back through the listener.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.utils.Utility;

public class Action50006 extends PropertyActionBase{
	
	private Context context;
	/**
	 * Five flower views, then seven leaf views; initView, the addView calls and recycle all walk
	 * them in this same order, so a new image must be added to each of those places.
	 */
	private ImageView flowerBase;
	private ImageView flowerLeftMid;
	private ImageView flowerRightHigh;
	private ImageView flowerRightBase;
	private ImageView flowerLeftFar;
	private ImageView leafRightBase;
	private ImageView leafRightMid;
	private ImageView leafRightHigh;
	private ImageView leafLeftHigh;
	private ImageView leafLeftTop;
	private ImageView leafLeftBase;
	private ImageView leafLeftLow;
	/**
	 * Base box of one flower before Utility.scalePixel; every view's box is this size or a
	 * fraction of it, leaves included.
	 */
	private int flowerw = 82;
	private int flowerh = 86;

	public Action50006(Context context) {
		super(context);
		// Stored before initView runs, since every ImageView and every scalePixel call there reads
		// this field.
		this.context = context;
		initView();
	}

	private void initView() {
		flowerBase = new ImageView(context);
		flowerLeftMid = new ImageView(context);
		flowerRightHigh = new ImageView(context);
		flowerRightBase = new ImageView(context);
		flowerLeftFar = new ImageView(context);
		leafRightBase = new ImageView(context);
		leafRightMid = new ImageView(context);
		leafRightHigh = new ImageView(context);
		leafLeftHigh = new ImageView(context);
		leafLeftTop = new ImageView(context);
		leafLeftBase = new ImageView(context);
		leafLeftLow = new ImageView(context);

		// Each source is decoded once; every other image below is a new Bitmap that createBitmap
		// makes from one of these two.
		Bitmap flower = Utility.getBitmapFromResource(context,
				R.drawable.action50006, op);
		Bitmap leaf = Utility.getBitmapFromResource(context,
				R.drawable.action_leaf, op);

		// The untransformed flower sits in the bottom-left corner, lifted 5 units by its margin,
		// in the full 82 by 86 box before scaling.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Utility.scalePixel(context, flowerw),
				Utility.scalePixel(context, flowerh));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context, 5);
		flowerBase.setImageBitmap(flower);
		flowerBase.setLayoutParams(params);

		// preRotate concatenates after the earlier preScale, so points are rotated by 70 degrees
		// first and then scaled; the negative y factor flips the rotated flower vertically.
		Matrix m = new Matrix();
		m.preScale(0.85f, -0.85f);
		m.preRotate(70);
		// The box shrinks by the same factor as the matrix: (int)(82*0.85)=69 and
		// (int)(86*0.85)=73 go to scalePixel, with the cast truncating before scaling.
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context,
				(int) (flowerw * 0.85)), Utility.scalePixel(context,
				(int) (flowerh * 0.85)));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// A negative margin lets this view extend past the container's left edge.
		params.leftMargin = Utility.scalePixel(context, -5);
		params.bottomMargin = Utility.scalePixel(context, 65);
		// Rotation enlarges the bitmap's bounds, and the ImageView's default fit-center scaling
		// fits that larger bitmap into the 69 by 73 box; passing true smooths the resampled
		// pixels.
		flowerLeftMid.setImageBitmap(Bitmap.createBitmap(flower, 0, 0,
				flower.getWidth(), flower.getHeight(), m, true));
		flowerLeftMid.setLayoutParams(params);

		m = new Matrix();
		// Rotating by -180 maps (x, y) to (-x, -y), and the scale then gives (-0.75x, 0.75y), so
		// the net result is a horizontal mirror at three quarters size.
		m.preScale(0.75f, -0.75f);
		m.preRotate(-180);
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context,
				(int) (flowerw * 0.75)), Utility.scalePixel(context,
				(int) (flowerh * 0.75)));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context, 100);
		params.rightMargin = Utility.scalePixel(context, -5);
		flowerRightHigh.setImageBitmap(Bitmap.createBitmap(flower, 0, 0,
				flower.getWidth(), flower.getHeight(), m, true));
		flowerRightHigh.setLayoutParams(params);

		m = new Matrix();
		// Both factors are positive here, so this one is only rotated by -70 degrees and shrunk to
		// a 57 by 60 box, without mirroring.
		m.preScale(0.7f, 0.7f);
		m.preRotate(-70);
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context,
				(int) (flowerw * 0.7)), Utility.scalePixel(context,
				(int) (flowerh * 0.7)));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context, -5);
		params.rightMargin = Utility.scalePixel(context, -5);
		flowerRightBase.setImageBitmap(Bitmap.createBitmap(flower, 0, 0,
				flower.getWidth(), flower.getHeight(), m, true));
		flowerRightBase.setLayoutParams(params);

		m = new Matrix();
		// A factor of -1 on x mirrors the flower at full size after the -60 degree rotation; the
		// left margin of 170 moves it well in from the corner.
		m.preScale(-1f, 1f);
		m.preRotate(-60);
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context,
				flowerw), Utility.scalePixel(context, flowerh));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context, -5);
		params.leftMargin = Utility.scalePixel(context, 170);
		flowerLeftFar.setImageBitmap(Bitmap.createBitmap(flower, 0, 0,
				flower.getWidth(), flower.getHeight(), m, true));
		flowerLeftFar.setLayoutParams(params);

		// Leaves come from the second source bitmap, but their boxes still use flowerw and
		// flowerh, so leaf and flower boxes share one shape.
		m = new Matrix();
		m.preRotate(20);
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context,
				flowerw), Utility.scalePixel(context, flowerh));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context, -10);
		params.rightMargin = Utility.scalePixel(context, 35);
		leafRightBase.setImageBitmap(Bitmap.createBitmap(leaf, 0, 0,
				leaf.getWidth(), leaf.getHeight(), m, true));
		leafRightBase.setLayoutParams(params);

		m = new Matrix();
		m.preScale(0.85f, 0.85f);
		m.preRotate(15);
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context,
				(int) (flowerw * 0.85)), Utility.scalePixel(context,
				(int) (flowerh * 0.85)));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context, 50);
		params.rightMargin = Utility.scalePixel(context, -10);
		leafRightMid.setImageBitmap(Bitmap.createBitmap(leaf, 0, 0,
				leaf.getWidth(), leaf.getHeight(), m, true));
		leafRightMid.setLayoutParams(params);

		m = new Matrix();
		m.preScale(0.75f, 0.75f);
		m.preRotate(35);
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context,
				(int) (flowerw * 0.75)), Utility.scalePixel(context,
				(int) (flowerh * 0.75)));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context, 65);
		params.rightMargin = Utility.scalePixel(context, -10);
		leafRightHigh.setImageBitmap(Bitmap.createBitmap(leaf, 0, 0,
				leaf.getWidth(), leaf.getHeight(), m, true));
		leafRightHigh.setLayoutParams(params);

		m = new Matrix();
		// The left-side leaves all use a negative x factor, which mirrors the leaf that the
		// right-side leaves show unmirrored.
		m.preScale(-0.9f, 0.9f);
		m.preRotate(20);
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context,
				(int) (flowerw * 0.9)), Utility.scalePixel(context,
				(int) (flowerh * 0.9)));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context, 100);
		params.leftMargin = Utility.scalePixel(context, -10);
		leafLeftHigh.setImageBitmap(Bitmap.createBitmap(leaf, 0, 0,
				leaf.getWidth(), leaf.getHeight(), m, true));
		leafLeftHigh.setLayoutParams(params);

		m = new Matrix();
		m.preScale(-0.8f, 0.8f);
		m.preRotate(35);
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context,
				(int) (flowerw * 0.8)), Utility.scalePixel(context,
				(int) (flowerh * 0.8)));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context, 110);
		params.leftMargin = Utility.scalePixel(context, -10);
		leafLeftTop.setImageBitmap(Bitmap.createBitmap(leaf, 0, 0,
				leaf.getWidth(), leaf.getHeight(), m, true));
		leafLeftTop.setLayoutParams(params);

		m = new Matrix();
		m.preScale(-0.65f, 0.65f);
		m.preRotate(20);
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context,
				(int) (flowerw * 0.65)), Utility.scalePixel(context,
				(int) (flowerh * 0.65)));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = Utility.scalePixel(context, 85);
		params.bottomMargin = Utility.scalePixel(context, -5);
		leafLeftBase.setImageBitmap(Bitmap.createBitmap(leaf, 0, 0,
				leaf.getWidth(), leaf.getHeight(), m, true));
		leafLeftBase.setLayoutParams(params);

		m = new Matrix();
		m.preScale(-0.6f, 0.6f);
		m.preRotate(35);
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context,
				(int) (flowerw * 0.6)), Utility.scalePixel(context,
				(int) (flowerh * 0.6)));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context, -5);
		params.leftMargin = Utility.scalePixel(context, 75);
		leafLeftLow.setImageBitmap(Bitmap.createBitmap(leaf, 0, 0,
				leaf.getWidth(), leaf.getHeight(), m, true));
		leafLeftLow.setLayoutParams(params);

		// Children added later draw over earlier ones, so each leaf covers a flower wherever the
		// two overlap.
		addView(flowerBase);
		addView(flowerLeftMid);
		addView(flowerRightHigh);
		addView(flowerRightBase);
		addView(flowerLeftFar);
		addView(leafRightBase);
		addView(leafRightMid);
		addView(leafRightHigh);
		addView(leafLeftHigh);
		addView(leafLeftTop);
		addView(leafLeftBase);
		addView(leafLeftLow);

	}

	@Override
	public void show() {
		// Only attaches the inherited appear animation; nothing is rebuilt here, so images already
		// passed to recycle are not restored.
		this.setAnimation(appear);

	}

	@Override
	public void hide() {
		// disappear is inherited and shared, and each call replaces its listener, so only the
		// latest hide's callback runs when it ends.
		disappear.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Recycling waits for the end of the disappear animation, so the images stay drawn
				// while it plays.
				recycle();
			}
		});
		this.setAnimation(disappear);

	}

	@Override
	public void setFix(View.OnClickListener ocl) {
		// Only the container gets the listener; the child ImageViews are not clickable by default,
		// so a tap on any of them is handled here.
		this.setOnClickListener(ocl);
	}

	@Override
	public void fix(PropertyActionView.PropertyActionListener listener) {
		// Resource id 0 clears any background drawable before the images are recycled.
		this.setBackgroundResource(0);
		recycle();
		// The listener is told last, after recycle returns; the twelve ImageViews stay attached to
		// the container.
		listener.actionFixed();
	}

	@Override
	public void recycle() {
		// Hands all twelve views to Utility.recycle; this list has to match the fields and
		// initView whenever an image is added or removed.
		Utility.recycle(flowerBase);
		Utility.recycle(flowerLeftMid);
		Utility.recycle(flowerRightHigh);
		Utility.recycle(flowerRightBase);
		Utility.recycle(flowerLeftFar);
		Utility.recycle(leafRightBase);
		Utility.recycle(leafRightMid);
		Utility.recycle(leafRightHigh);
		Utility.recycle(leafLeftHigh);
		Utility.recycle(leafLeftTop);
		Utility.recycle(leafLeftBase);
		Utility.recycle(leafLeftLow);
	}

}
