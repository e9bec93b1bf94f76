/*
 * Builds a property-card overlay that places three copies of one bitmap at the top left, the top
 * right and the bottom centre, each with scaled size and margins. show and hide run the inherited
 * appear and disappear animations, and hide recycles the images once disappearing ends. setFix
 * gives the same click listener to all three images and the container. Each fix call removes one
 * image: bottom first, then top right, then top left. On the third call it clears the background,
 * recycles and reports actionFixed.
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

/**
 * 道具卡动画，我怂了
 * 
 */
public class Action50001 extends PropertyActionBase {

	// 左上我怂了
	private ImageView v1;

	// 右上我怂了
	private ImageView v2;

	// 下方我怂了
	private ImageView v3;

	// 修复次数
	private int fixCount = 1;

	/**
	 * Kept for initView, which the constructor calls right after the base class is set up.
	 */
	private Context context;

	public Action50001(Context c) {
		super(c);
		this.context = c;
		initView();
	}

	private void initView() {

		v1 = new ImageView(context);
		v2 = new ImageView(context);
		v3 = new ImageView(context);

		// One bitmap, decoded with the inherited options, is shared by all three image views.
		Bitmap bitmap = Utility.getBitmapFromResource(context,
				R.drawable.action50001, op);

		// Sizes and margins go through scalePixel, so the top-left copy is 150 by 200 units, the
		// top-right one 80 by 100 and the bottom one 100 by 135.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Utility.scalePixel(context, 150),
				Utility.scalePixel(context, 200));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = Utility.scalePixel(context, 10);
		params.leftMargin = Utility.scalePixel(context, 10);
		v1.setImageBitmap(bitmap);
		v1.setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				Utility.scalePixel(context, 80),
				Utility.scalePixel(context, 100));
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params1.topMargin = Utility.scalePixel(context, 40);
		params1.rightMargin = Utility.scalePixel(context, 10);
		v2.setImageBitmap(bitmap);
		v2.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				Utility.scalePixel(context, 100),
				Utility.scalePixel(context, 135));
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.bottomMargin = Utility.scalePixel(context, 10);
		v3.setImageBitmap(bitmap);
		v3.setLayoutParams(params2);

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
		// The listener is set before the animation starts so that recycle runs only after the
		// images have finished fading out.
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
		setAnimation(disappear);
	}

	@Override
	public void setFix(View.OnClickListener l) {
		v1.setOnClickListener(l);
		v2.setOnClickListener(l);
		v3.setOnClickListener(l);
		setOnClickListener(l);
	}

	/**
	 * 每单击一次，依次移除一个我怂了图标，全部移除后，会回调成功修复接口
	 */
	@Override
	public void fix(PropertyActionView.PropertyActionListener l) {
		// Trace: fixCount 1 removes v3, 2 removes v2 and 3 removes v1. From a fourth call on no
		// case matches, so nothing more is removed.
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
		}
		// This runs after the switch, so the last image is already gone before the listener is
		// told. It fires only once, because fixCount keeps rising past 3.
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
