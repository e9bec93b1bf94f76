/*
 * Shows three image views and clears them one per fix call, so the action needs three fixes to
 * finish. v1 and v3 show the first bitmap and v2 shows the second. fixCount tracks the step: the
 * calls remove v3, then v2, then v1. Only the third call also clears the background, recycles the
 * images and notifies the listener.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.utils.Utility;

public class Action50015 extends PropertyActionBase {

	private ImageView v1;

	private ImageView v2;

	private ImageView v3;
	
	/**
	 * One-based step counter. It is incremented after every fix call, including calls past the
	 * third.
	 */
	private int fixCount = 1;

	private Context context;

	public Action50015(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		v1 = new ImageView(context);
		v2 = new ImageView(context);
		v3 = new ImageView(context);

		Bitmap b1 = Utility.getBitmapFromResource(context, R.drawable.action50015_1, op);
		Bitmap b2 = Utility.getBitmapFromResource(context, R.drawable.action50015_2, op);

		LayoutParams lp1 = new LayoutParams(Utility.scalePixel(context, 150), Utility.scalePixel(context, 200));
		lp1.addRule(ALIGN_PARENT_TOP);
		lp1.addRule(ALIGN_PARENT_LEFT);
		lp1.topMargin = Utility.scalePixel(context, 25);
		lp1.leftMargin = Utility.scalePixel(context, 25);
		v1.setImageBitmap(b1);
		v1.setLayoutParams(lp1);

		LayoutParams lp2 = new LayoutParams(Utility.scalePixel(context, 100), Utility.scalePixel(context, 130));
		lp2.addRule(ALIGN_PARENT_TOP);
		lp2.addRule(ALIGN_PARENT_RIGHT);
		lp2.topMargin = Utility.scalePixel(context, 60);
		lp2.rightMargin = Utility.scalePixel(context, 10);
		v2.setImageBitmap(b2);
		v2.setLayoutParams(lp2);

		LayoutParams lp3 = new LayoutParams(Utility.scalePixel(context, 100), Utility.scalePixel(context, 135));
		lp3.addRule(ALIGN_PARENT_BOTTOM);
		lp3.addRule(CENTER_HORIZONTAL);
		lp3.bottomMargin = Utility.scalePixel(context, 25);
		// v3 reuses b1, so v1 and v3 hold the same Bitmap object.
		v3.setImageBitmap(b1);
		v3.setLayoutParams(lp3);

		addView(v1);
		addView(v2);
		addView(v3);
	}

	@Override
	public void show() {
		setAnimation(appear);
	}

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

	@Override
	public void setFix(View.OnClickListener l) {
		v1.setOnClickListener(l);
		v2.setOnClickListener(l);
		v3.setOnClickListener(l);
		setOnClickListener(l);
	}

	@Override
	public void fix(PropertyActionView.PropertyActionListener l) {
		// Calls after the third fall to default and remove nothing.
		switch (fixCount) {
		case 1:
			removeView(v3);
			break;
		case 2:
			removeView(v2);
			break;
		case 3:
			removeView(v1);
			break;
		default:
			break;
		}
		// Teardown and actionFixed happen on the third call. Later calls leave fixCount above 3,
		// so this branch is not taken again.
		if (fixCount == 3) {
			setBackgroundResource(0);
			recycle();
			l.actionFixed();
		}
		fixCount++;
	}

	@Override
	public void recycle() {
		Utility.recycle(v1);
		Utility.recycle(v2);
		Utility.recycle(v3);
	}
}
