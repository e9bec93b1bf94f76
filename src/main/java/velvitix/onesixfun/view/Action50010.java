/*
 * Frames the bottom of the container with three fixed image views: a tall one against the left
 * edge, a tall one against the right edge and a wide one centred between them. Each bitmap is
 * decoded once in initView and shown by exactly one view. setFix wires all three views and the
 * container to one click listener. A single fix call removes all three views, clears the
 * background, recycles the images and notifies the listener.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.utils.Utility;

public class Action50010 extends PropertyActionBase {

	private ImageView v1;

	private ImageView v2;

	private ImageView v3;

	private Context context;

	public Action50010(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		v1 = new ImageView(context);
		v2 = new ImageView(context);
		v3 = new ImageView(context);

		Bitmap b1 = Utility.getBitmapFromResource(context, R.drawable.action50010_1, op);
		Bitmap b2 = Utility.getBitmapFromResource(context, R.drawable.action50010_2, op);
		Bitmap b3 = Utility.getBitmapFromResource(context, R.drawable.action50010_3, op);

		LayoutParams lp1 = new LayoutParams(Utility.scalePixel(context, 87), Utility.scalePixel(context, 325));
		lp1.addRule(ALIGN_PARENT_BOTTOM);
		lp1.addRule(ALIGN_PARENT_LEFT);
		v1.setImageBitmap(b1);
		v1.setLayoutParams(lp1);

		LayoutParams lp2 = new LayoutParams(Utility.scalePixel(context, 91), Utility.scalePixel(context, 292));
		lp2.addRule(ALIGN_PARENT_BOTTOM);
		lp2.addRule(ALIGN_PARENT_RIGHT);
		// v2 on the right shows the third bitmap and v3 in the middle shows the second, so the
		// resource order does not follow the view order.
		v2.setImageBitmap(b3);
		v2.setLayoutParams(lp2);

		// The 320-wide box is centred by a rule rather than placed by a margin, so it stays
		// centred whatever the container's width.
		LayoutParams lp3 = new LayoutParams(Utility.scalePixel(context, 320), Utility.scalePixel(context, 86));
		lp3.addRule(ALIGN_PARENT_BOTTOM);
		lp3.addRule(CENTER_HORIZONTAL);
		v3.setImageBitmap(b2);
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
		// The views are detached before recycle runs, so the images are no longer shown when they
		// are recycled.
		removeView(v1);
		removeView(v2);
		removeView(v3);
		setBackgroundResource(0);
		recycle();
		l.actionFixed();
	}

	@Override
	public void recycle() {
		Utility.recycle(v1);
		Utility.recycle(v2);
		Utility.recycle(v3);
	}
}
