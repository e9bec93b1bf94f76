/*
 * Scatters forty small image views along the bottom of the container, using three bitmaps that are
 * decoded once and shared among the views. Each view takes its size and margins from one row of
 * param, and its index picks the bitmap and the size column. The images list keeps every view so
 * that setFix and recycle can reach all of them. fix detaches the views, clears the background,
 * recycles the images and notifies the listener.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.utils.Utility;

public class Action50009 extends PropertyActionBase {

	/**
	 * Holds every sprite in creation order. It is never cleared, so recycle still reaches the
	 * views after fix has detached them.
	 */
	private List<ImageView> images = new ArrayList<ImageView>();

	private Context context;

	public Action50009(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		Bitmap b50009_1 = Utility.getBitmapFromResource(context, R.drawable.action50009_1, op);
		Bitmap b50009_2 = Utility.getBitmapFromResource(context, R.drawable.action50009_2, op);
		Bitmap b50009_3 = Utility.getBitmapFromResource(context, R.drawable.action50009_3, op);
		
		// Each row is {size for indices 0–14, size for indices 15–39, bottom margin, left margin}.
		// The loop reads rows 0 to 39, so the table needs at least 40 rows.
		int[][] param = new int[][] {
				{ 30, 30, 100, 3  }, { 20, 20,	2, 	1  },
				{ 40, 40, 30, 	10 },{ 35, 35, 	25, 80 },
				{ 30, 30, 30, 	150}, { 30, 30, 15, 180 },
				{ 80, 60, 10, 	210}, { 30, 30, 50, 280 },
				{ 30, 30, 2, 	310}, { 30, 30, 70, 300 },
				{ 30, 30, 100, 	3 }, { 30, 30, 55, 25 },
				{ 30, 30, 60, 	40}, { 20, 20, 2, 1 },
				{ 60, 40, 35, 	15}, { 50, 50, 16, 88 },
				{ 30, 30, 65, 	60}, { 30, 30, 70, 70 },
				{ 30, 30, 25, 	123}, { 60, 40, 15, 196 },
				{ 35, 18, 16, 	222}, { 40, 25, 30, 250 },
				{ 50, 30, 90,	315}, { 60, 40, 55, 300 },
				{ 30, 30, 100, 	3 }, { 30, 30, 6, 6 },
				{ 20, 20, 80, 	10}, { 14, 14, 44, 50 },
				{ 30, 30, 25, 	123}, { 25, 25, 15, 196 },
				{ 22, 22, 40, 	222}, { 30, 30, 30, 220 },
				{ 30, 30, 40, 	190}, { 11, 11, 30, 250 },
				{ 33, 33, 66, 	315}, { 22, 22, 90, 260 },
				{ 30, 30, 30, 	220}, { 60, 60, 50, 220 },
				{ 30, 30, 68, 	220}, { 30, 30, 62, 200 }
		};
		
		// 添加40个精灵
		for (int i = 0; i < 40; i++) {
			ImageView v = new ImageView(context);
			images.add(v);
			
			// Every view is square. For example, row 6 {80, 60, 10, 210} gives an 80 × 80 box with
			// the first bitmap, 10 up from the bottom and 210 in from the left.
			if (i >= 0 && i < 15) {
				LayoutParams lp = new LayoutParams(Utility.scalePixel(context, param[i][0]),
						Utility.scalePixel(context, param[i][0]));
				v.setImageBitmap(b50009_1);
				lp.addRule(ALIGN_PARENT_BOTTOM);
				lp.addRule(ALIGN_PARENT_LEFT);
				lp.bottomMargin = Utility.scalePixel(context, param[i][2]);
				lp.leftMargin = Utility.scalePixel(context, param[i][3]);
				v.setLayoutParams(lp);
			} else if (i >= 15 && i < 30) {
				// From index 15 the second column sets the size. Row 19 {60, 40, 15, 196} gives a
				// 40 × 40 box, and its 60 is unused.
				LayoutParams lp = new LayoutParams(Utility.scalePixel(context, param[i][1]),
						Utility.scalePixel(context, param[i][1]));
				v.setImageBitmap(b50009_2);
				lp.addRule(ALIGN_PARENT_BOTTOM);
				lp.addRule(ALIGN_PARENT_LEFT);
				lp.bottomMargin = Utility.scalePixel(context, param[i][2]);
				lp.leftMargin = Utility.scalePixel(context, param[i][3]);
				v.setLayoutParams(lp);
			} else {
				// Indices 30–39 use the third bitmap, sized from the second column in the same
				// way.
				LayoutParams lp = new LayoutParams(Utility.scalePixel(context, param[i][1]),
						Utility.scalePixel(context, param[i][1]));
				v.setImageBitmap(b50009_3);
				lp.addRule(ALIGN_PARENT_BOTTOM);
				lp.addRule(ALIGN_PARENT_LEFT);
				lp.bottomMargin = Utility.scalePixel(context, param[i][2]);
				lp.leftMargin = Utility.scalePixel(context, param[i][3]);
				v.setLayoutParams(lp);
			}
			addView(v);

		}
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

	/**
	 * Each sprite and the container get the same listener, so a tap on any of them triggers it.
	 */
	@Override
	public void setFix(View.OnClickListener l) {
		for (ImageView o : images) {
			o.setOnClickListener(l);
		}
		setOnClickListener(l);
	}

	@Override
	public void fix(PropertyActionView.PropertyActionListener l) {
		// Every sprite is detached before recycle runs on them.
		removeAllViews();
		setBackgroundResource(0);
		recycle();
		l.actionFixed();
	}

	@Override
	public void recycle() {
		for (ImageView o : images) {
			Utility.recycle(o);
		}
	}
	
}
