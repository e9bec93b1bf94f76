/*
 * Builds a decorative overlay of twelve image views pinned along the bottom edges of the
 * container: five copies of one flower bitmap and seven of a leaf bitmap. initView decodes both
 * bitmaps once, derives each copy with its own Matrix of scale, mirror and rotation, and places it
 * with alignment rules and margins passed through Utility.scalePixel. hide releases the images
 * once the disappear animation ends. fix clears the background and releases the images before it
 * reports to the listener.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.utils.Utility;

public class Action50008 extends PropertyActionBase {

	/**
	 * Base box size for the views. The leaf views reuse it too, and each box is scaled by the size
	 * of its matrix scale factor, so every box keeps the 82:86 ratio.
	 */
	private int flowerw = 82;
	private int flowerh = 86;

	private ImageView f1;

	private ImageView f2;

	private ImageView f3;

	private ImageView f4;

	private ImageView f5;

	private ImageView l1;

	private ImageView l2;

	private ImageView l3;

	private ImageView l4;

	private ImageView l5;

	private ImageView l6;

	private ImageView l7;

	private Context context;

	public Action50008(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		f1 = new ImageView(context);
		f2 = new ImageView(context);
		f3 = new ImageView(context);
		f4 = new ImageView(context);
		f5 = new ImageView(context);
		l1 = new ImageView(context);
		l2 = new ImageView(context);
		l3 = new ImageView(context);
		l4 = new ImageView(context);
		l5 = new ImageView(context);
		l6 = new ImageView(context);
		l7 = new ImageView(context);

		// Both bitmaps are decoded once with the inherited options op. Every copy below is built
		// from these two, and f1 shows b itself, untransformed.
		Bitmap b = Utility.getBitmapFromResource(context, R.drawable.action50008, op);
		Bitmap c = Utility.getBitmapFromResource(context, R.drawable.action_leaf, op);

		LayoutParams lp = new LayoutParams(Utility.scalePixel(context, flowerw), Utility.scalePixel(context, flowerh));
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.bottomMargin = Utility.scalePixel(context, 5);
		f1.setImageBitmap(b);
		f1.setLayoutParams(lp);

		Matrix m0 = new Matrix();

		// preScale followed by preRotate pre-concatenates, so each point is first rotated by 70
		// degrees and then scaled by 0.85 with y negated. createBitmap sizes the result to the
		// bounding box of the transformed source.
		m0.preScale(0.85f, -0.85f);
		m0.preRotate(70);
		// The int cast truncates: 82 × 0.85 = 69.7 gives 69, and 86 × 0.85 = 73.1 gives 73.
		LayoutParams lp0 = new LayoutParams(Utility.scalePixel(context, (int) (flowerw * 0.85)),
				Utility.scalePixel(context, (int) (flowerh * 0.85)));
		lp0.addRule(ALIGN_PARENT_BOTTOM);
		lp0.addRule(ALIGN_PARENT_LEFT);
		// A negative margin pushes the view past the parent edge, so this flower overhangs the
		// left side by 5.
		lp0.leftMargin = Utility.scalePixel(context, -5);
		lp0.bottomMargin = Utility.scalePixel(context, 65);
		f2.setImageBitmap(Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m0, true));
		f2.setLayoutParams(lp0);

		Matrix m1 = new Matrix();
		// The rotation runs first, and -180 degrees negates both axes; the scale then negates y
		// again. The net map is (x, y) to (-0.75x, 0.75y), a horizontal mirror at 75 %.
		m1.preScale(0.75f, -0.75f);
		m1.preRotate(-180);
		LayoutParams lp1 = new LayoutParams(Utility.scalePixel(context, (int) (flowerw * 0.75)),
				Utility.scalePixel(context, (int) (flowerh * 0.75)));
		lp1.addRule(ALIGN_PARENT_BOTTOM);
		lp1.addRule(ALIGN_PARENT_RIGHT);
		lp1.bottomMargin = Utility.scalePixel(context, 100);
		lp1.rightMargin = Utility.scalePixel(context, -5);
		f3.setImageBitmap(Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m1, true));
		f3.setLayoutParams(lp1);

		Matrix m4 = new Matrix();
		m4.preScale(0.7f, 0.7f);
		m4.preRotate(-70);
		LayoutParams lp4 = new LayoutParams(Utility.scalePixel(context, (int) (flowerw * 0.7)),
				Utility.scalePixel(context, (int) (flowerh * 0.7)));
		lp4.addRule(ALIGN_PARENT_BOTTOM);
		lp4.addRule(ALIGN_PARENT_RIGHT);
		lp4.bottomMargin = Utility.scalePixel(context, -5);
		lp4.rightMargin = Utility.scalePixel(context, -5);
		f4.setImageBitmap(Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m4, true));
		f4.setLayoutParams(lp4);

		Matrix m2 = new Matrix();
		m2.preScale(-1f, 1f);
		m2.preRotate(-60);
		LayoutParams lp2 = new LayoutParams(Utility.scalePixel(context, flowerw), Utility.scalePixel(context, flowerh));
		lp2.addRule(ALIGN_PARENT_BOTTOM);
		lp2.addRule(ALIGN_PARENT_LEFT);
		lp2.bottomMargin = Utility.scalePixel(context, -5);
		lp2.leftMargin = Utility.scalePixel(context, 170);
		f5.setImageBitmap(Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m2, true));
		f5.setLayoutParams(lp2);

		Matrix m5 = new Matrix();
		// The leaf copies start here. l1 is only rotated, so it keeps the full 82 × 86 box.
		m5.preRotate(20);
		LayoutParams lp5 = new LayoutParams(Utility.scalePixel(context, flowerw), Utility.scalePixel(context, flowerh));
		lp5.addRule(ALIGN_PARENT_BOTTOM);
		lp5.addRule(ALIGN_PARENT_RIGHT);
		lp5.bottomMargin = Utility.scalePixel(context, -10);
		lp5.rightMargin = Utility.scalePixel(context, 35);
		l1.setImageBitmap(Bitmap.createBitmap(c, 0, 0, c.getWidth(), c.getHeight(), m5, true));
		l1.setLayoutParams(lp5);

		Matrix m6 = new Matrix();
		m6.preScale(0.85f, 0.85f);
		m6.preRotate(15);
		LayoutParams lp6 = new LayoutParams(Utility.scalePixel(context, (int) (flowerw * 0.85)),
				Utility.scalePixel(context, (int) (flowerh * 0.85)));
		lp6.addRule(ALIGN_PARENT_BOTTOM);
		lp6.addRule(ALIGN_PARENT_RIGHT);
		lp6.bottomMargin = Utility.scalePixel(context, 50);
		lp6.rightMargin = Utility.scalePixel(context, -10);
		l2.setImageBitmap(Bitmap.createBitmap(c, 0, 0, c.getWidth(), c.getHeight(), m6, true));
		l2.setLayoutParams(lp6);

		Matrix m7 = new Matrix();
		m7.preScale(0.75f, 0.75f);
		m7.preRotate(35);
		LayoutParams lp7 = new LayoutParams(Utility.scalePixel(context, (int) (flowerw * 0.75)),
				Utility.scalePixel(context, (int) (flowerh * 0.75)));
		lp7.addRule(ALIGN_PARENT_BOTTOM);
		lp7.addRule(ALIGN_PARENT_RIGHT);
		lp7.bottomMargin = Utility.scalePixel(context, 65);
		lp7.rightMargin = Utility.scalePixel(context, -10);
		l3.setImageBitmap(Bitmap.createBitmap(c, 0, 0, c.getWidth(), c.getHeight(), m7, true));
		l3.setLayoutParams(lp7);

		Matrix m8 = new Matrix();
		// The leaves aligned to the left edge use a negative x-scale, so they mirror the
		// right-side leaves, which use positive scales.
		m8.preScale(-0.9f, 0.9f);
		m8.preRotate(20);
		LayoutParams lp8 = new LayoutParams(Utility.scalePixel(context, (int) (flowerw * 0.9)),
				Utility.scalePixel(context, (int) (flowerh * 0.9)));
		lp8.addRule(ALIGN_PARENT_BOTTOM);
		lp8.addRule(ALIGN_PARENT_LEFT);
		lp8.bottomMargin = Utility.scalePixel(context, 100);
		lp8.leftMargin = Utility.scalePixel(context, -10);
		l4.setImageBitmap(Bitmap.createBitmap(c, 0, 0, c.getWidth(), c.getHeight(), m8, true));
		l4.setLayoutParams(lp8);

		Matrix m9 = new Matrix();
		m9.preScale(-0.8f, 0.8f);
		m9.preRotate(35);
		LayoutParams lp9 = new LayoutParams(Utility.scalePixel(context, (int) (flowerw * 0.8)),
				Utility.scalePixel(context, (int) (flowerh * 0.8)));
		lp9.addRule(ALIGN_PARENT_BOTTOM);
		lp9.addRule(ALIGN_PARENT_LEFT);
		lp9.bottomMargin = Utility.scalePixel(context, 110);
		lp9.leftMargin = Utility.scalePixel(context, -10);
		l5.setImageBitmap(Bitmap.createBitmap(c, 0, 0, c.getWidth(), c.getHeight(), m9, true));
		l5.setLayoutParams(lp9);

		Matrix m10 = new Matrix();
		m10.preScale(-0.65f, 0.65f);
		m10.preRotate(20);
		LayoutParams lp10 = new LayoutParams(Utility.scalePixel(context, (int) (flowerw * 0.65)),
				Utility.scalePixel(context, (int) (flowerh * 0.65)));
		lp10.addRule(ALIGN_PARENT_BOTTOM);
		lp10.addRule(ALIGN_PARENT_LEFT);
		lp10.leftMargin = Utility.scalePixel(context, 85);
		lp10.bottomMargin = Utility.scalePixel(context, -5);
		l6.setImageBitmap(Bitmap.createBitmap(c, 0, 0, c.getWidth(), c.getHeight(), m10, true));
		l6.setLayoutParams(lp10);

		Matrix m11 = new Matrix();
		m11.preScale(-0.6f, 0.6f);
		m11.preRotate(35);
		LayoutParams lp11 = new LayoutParams(Utility.scalePixel(context, (int) (flowerw * 0.6)),
				Utility.scalePixel(context, (int) (flowerh * 0.6)));
		lp11.addRule(ALIGN_PARENT_BOTTOM);
		lp11.addRule(ALIGN_PARENT_LEFT);
		lp11.bottomMargin = Utility.scalePixel(context, -5);
		lp11.leftMargin = Utility.scalePixel(context, 75);
		l7.setImageBitmap(Bitmap.createBitmap(c, 0, 0, c.getWidth(), c.getHeight(), m11, true));
		l7.setLayoutParams(lp11);

		// Children are drawn in the order they are added, so the leaves are painted over the
		// flowers where they overlap.
		addView(f1);
		addView(f2);
		addView(f3);
		addView(f4);
		addView(f5);
		addView(l1);
		addView(l2);
		addView(l3);
		addView(l4);
		addView(l5);
		addView(l6);
		addView(l7);
	}

	@Override
	public void show() {
		setAnimation(appear);
	}

	/**
	 * The listener is set on the inherited disappear animation just before it is attached,
	 * replacing any earlier listener. The images are recycled only after that animation ends.
	 */
	@Override
	public void hide() {
		disappear.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				recycle();
			}
		});
		setAnimation(disappear);
	}

	/**
	 * Only the container receives the click listener; none of the twelve child views gets it.
	 */
	@Override
	public void setFix(View.OnClickListener l) {
		setOnClickListener(l);
	}

	/**
	 * Resource 0 clears the background. The images are recycled before actionFixed is called, and
	 * the child views stay attached.
	 */
	@Override
	public void fix(PropertyActionView.PropertyActionListener l) {
		setBackgroundResource(0);
		recycle();
		l.actionFixed();
	}

	/**
	 * Both hide and fix reach this method, so it may run more than once for the same views.
	 */
	@Override
	public void recycle() {
		Utility.recycle(f1);
		Utility.recycle(f2);
		Utility.recycle(f3);
		Utility.recycle(f4);
		Utility.recycle(f5);
		Utility.recycle(l1);
		Utility.recycle(l2);
		Utility.recycle(l3);
		Utility.recycle(l4);
		Utility.recycle(l5);
		Utility.recycle(l6);
		Utility.recycle(l7);
	}
}
