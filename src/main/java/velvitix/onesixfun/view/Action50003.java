/*
 * Lays out eleven image views drawn from three bitmaps, turning or mirroring some and leaving
 * others as decoded, each placed by its own relative-layout rules, then clears them over three
 * rounds. The constructor builds everything in initView. setFix sends taps on any piece or on the
 * container to one listener. fix removes a group per call based on fixCount. The third fix call
 * clears the background, releases the bitmaps and reports completion through the listener. hide
 * instead releases the bitmaps when the disappear animation finishes.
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

public class Action50003 extends PropertyActionBase {
	
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView5;
	private ImageView imageView6;
	private ImageView imageView7;
	private ImageView imageView8;
	private ImageView imageView9;
	private ImageView imageView10;
	private ImageView imageView11;

	private Context context;
	/**
	 * Starts at 1 so the first fix call matches case 1 of the switch.
	 */
	private int fixCount = 1; //找操作复位次数

	public Action50003(Context context) {
		super(context);
		this.context = context;
		// Runs last in the constructor because it reads the context field set just above.
		initView();
	}

	private void initView() {
		imageView1 = new ImageView(context);
		imageView2 = new ImageView(context);
		imageView3 = new ImageView(context);
		imageView4 = new ImageView(context);
		imageView5 = new ImageView(context);
		imageView6 = new ImageView(context);
		imageView7 = new ImageView(context);
		imageView8 = new ImageView(context);
		imageView9 = new ImageView(context);
		imageView10 = new ImageView(context);
		imageView11 = new ImageView(context);
		// bmp1 feeds pieces 1, 2, 3, 5, 6, 9 and 10, bmp2 feeds pieces 7 and 8, and bmp3 feeds
		// pieces 4 and 11. Every piece gets its own createBitmap result rather than a shared one.
		Bitmap bmp1 = Utility.getBitmapFromResource(context,
				R.drawable.action50003_1, op);
		Bitmap bmp2 = Utility.getBitmapFromResource(context,
				R.drawable.action50003_2, op);
		Bitmap bmp3 = Utility.getBitmapFromResource(context,
				R.drawable.action50003_3, op);
		Bitmap dstbmp;
		RelativeLayout.LayoutParams params;
		
		
		//-----------------------------------------------------
		Matrix matrix1 = new Matrix();
		// Negative angles turn the image counterclockwise on screen. With a 100x130 source, a -30
		// turn gives a bounding box of about 100·0.866+130·0.5 ≈ 152 wide by 100·0.5+130·0.866 ≈
		// 163 high, which the ImageView then fits into its box.
		matrix1.postRotate(-30);
		dstbmp = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth() , bmp1.getHeight() , matrix1, true); 
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 100),
				Utility.scalePixel(context, 130));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = Utility.scalePixel(context, 5);
		imageView1.setImageBitmap(dstbmp);
		imageView1.setLayoutParams(params);		
		
		//-----------------------------------------------------
		Matrix matrix2 = new Matrix();
		// This is the same -30 turn as matrix1, on its own matrix. The larger 130x160 box and the
		// top margin make this a second, bigger copy lower down the left side.
		matrix2.postRotate(-30);
		dstbmp = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth() , bmp1.getHeight() , matrix2, true); 
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 130),
				Utility.scalePixel(context, 160));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = Utility.scalePixel(context, 80);
		params.leftMargin = Utility.scalePixel(context, 10);
		imageView2.setImageBitmap(dstbmp);
		imageView2.setLayoutParams(params);			
		//-----------------------------------------------------
		Matrix matrix3 = new Matrix();
		matrix3.postRotate(-100);
		dstbmp = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth() , bmp1.getHeight() , matrix3, true); 
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 80),
				Utility.scalePixel(context, 60));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context, 100);
		params.leftMargin = Utility.scalePixel(context, 15);
		imageView3.setImageBitmap(dstbmp);
		imageView3.setLayoutParams(params);		
		
		//-----------------------------------------------------
		dstbmp = Bitmap.createBitmap(bmp3, 0, 0, bmp3.getWidth() , bmp3.getHeight() , null, true); 
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 80),
				Utility.scalePixel(context, 60));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context, 30);
		params.leftMargin = Utility.scalePixel(context, 30);
		imageView4.setImageBitmap(dstbmp);
		imageView4.setLayoutParams(params);	
		
		//-----------------------------------------------------
		dstbmp = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth() , bmp1.getHeight() , null, true); 
		// This is a tall 100x300 box. With the ImageView's default FIT_CENTER scaling, the
		// unturned bmp1 is fitted and centred inside it, leaving empty bands where bmp1's shape
		// differs from the box.
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 100),
				Utility.scalePixel(context, 300));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = Utility.scalePixel(context, 5);
		params.leftMargin = Utility.scalePixel(context, 100);
		imageView5.setImageBitmap(dstbmp);
		imageView5.setLayoutParams(params);	
		
		//-----------------------------------------------------
		Matrix matrix4 = new Matrix();
		matrix4.postRotate(-150);
		dstbmp = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth() , bmp1.getHeight() , matrix4, true); 
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 100),
				Utility.scalePixel(context, 200));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context, 0);
		params.leftMargin = Utility.scalePixel(context, 60);
		imageView6.setImageBitmap(dstbmp);
		imageView6.setLayoutParams(params);	
		
		//-----------------------------------------------------
		Matrix matrix5 = new Matrix();
		matrix5.postRotate(-10);
		dstbmp = Bitmap.createBitmap(bmp2, 0, 0, bmp2.getWidth() , bmp2.getHeight() , matrix5, true); 
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 100),
				Utility.scalePixel(context, 180));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = Utility.scalePixel(context, 20);
		params.rightMargin = Utility.scalePixel(context, 70);
		imageView7.setImageBitmap(dstbmp);
		imageView7.setLayoutParams(params);	
		
		//-----------------------------------------------------
		dstbmp = Bitmap.createBitmap(bmp2, 0, 0, bmp2.getWidth() , bmp2.getHeight() , null, true); 
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 100),
				Utility.scalePixel(context, 180));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = Utility.scalePixel(context, 120);
		params.rightMargin = Utility.scalePixel(context, 60);
		imageView8.setImageBitmap(dstbmp);
		imageView8.setLayoutParams(params);		
		
		//-----------------------------------------------------
		Matrix matrix6 = new Matrix();
		matrix6.postRotate(40);
		dstbmp = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth() , bmp1.getHeight() , matrix6, true); 
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 80),
				Utility.scalePixel(context, 100));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = Utility.scalePixel(context, 40);
		params.rightMargin = Utility.scalePixel(context, 10);
		imageView9.setImageBitmap(dstbmp);
		imageView9.setLayoutParams(params);	
		
		//-----------------------------------------------------
		Matrix matrix7 = new Matrix();
		// A 180-degree turn flips bmp1 upside down. Unlike the other angles here, it keeps the
		// source's width and height, because the rotated bounding box is unchanged.
		matrix7.postRotate(180);
		dstbmp = Bitmap.createBitmap(bmp1, 0, 0, bmp1.getWidth() , bmp1.getHeight() , matrix7, true); 
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 80),
				Utility.scalePixel(context, 100));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context, 20);
		params.rightMargin = Utility.scalePixel(context, 100);
		imageView10.setImageBitmap(dstbmp);
		imageView10.setLayoutParams(params);	
		
		//-----------------------------------------------------
		Matrix matrix8 = new Matrix();
		// This is a horizontal mirror only, with no rotation, so the output keeps bmp3's size. It
		// is the mirror image of piece 4, which uses bmp3 unchanged.
		matrix8.preScale(-1, 1);
		dstbmp = Bitmap.createBitmap(bmp3, 0, 0, bmp3.getWidth() , bmp3.getHeight() , matrix8, true); 
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 100),
				Utility.scalePixel(context, 150));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context, 10);
		params.rightMargin = Utility.scalePixel(context, 30);
		imageView11.setImageBitmap(dstbmp);
		imageView11.setLayoutParams(params);	
		
		
		// Pieces are added in number order, so where boxes overlap a higher-numbered piece draws
		// over a lower one.
		this.addView(imageView1);
		this.addView(imageView2);
		this.addView(imageView3);
		this.addView(imageView4);
		this.addView(imageView5);
		this.addView(imageView6);
		this.addView(imageView7);
		this.addView(imageView8);
		this.addView(imageView9);
		this.addView(imageView10);
		this.addView(imageView11);
	}

	@Override
	public void show() {
		// Only sets the inherited appear animation on the container. fixCount and the children are
		// left as they are.
		setAnimation(appear);
	}

	@Override
	public void hide() {
		// The end callback is attached before the animation is set, so recycling happens only
		// after the disappear animation has played out. Each hide call replaces the previous
		// listener on that shared animation object.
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
	public void setFix(View.OnClickListener listener) {
		// One listener for all eleven pieces plus the container, so a tap anywhere in the overlay
		// reaches the same handler.
		imageView1.setOnClickListener(listener);
		imageView2.setOnClickListener(listener);
		imageView3.setOnClickListener(listener);
		imageView4.setOnClickListener(listener);
		imageView5.setOnClickListener(listener);
		imageView6.setOnClickListener(listener);
		imageView7.setOnClickListener(listener);
		imageView8.setOnClickListener(listener);
		imageView9.setOnClickListener(listener);
		imageView10.setOnClickListener(listener);
		imageView11.setOnClickListener(listener);
		setOnClickListener(listener);
	}

	@Override
	public void fix(PropertyActionView.PropertyActionListener listener) {
		// Groups differ from the layout order. The first call removes pieces 1, 2, 6 and 8, the
		// second 3, 5 and 7, and the third 4, 9, 10 and 11. Across the three calls each of the
		// eleven pieces is removed exactly once.
		switch (fixCount) {
		case 1:
			removeView(imageView1);
			removeView(imageView2);
			removeView(imageView6);
			removeView(imageView8);
			break;
		case 2:
			removeView(imageView3);
			removeView(imageView5);
			removeView(imageView7);
			break;
		case 3:
			removeView(imageView4);
			removeView(imageView9);
			removeView(imageView10);
			removeView(imageView11);
			break;
		default:
			break;
		}
		// This runs after the third group's removal, so no removed piece is still attached when
		// its bitmap is released. Once fixCount passes 3, later calls only reach the default case
		// and do not notify the listener again.
		if (fixCount == 3) {
			setBackgroundResource(0);
			recycle();
			listener.actionFixed();
		}
		fixCount++;
	}

	@Override
	public void recycle() {
		// Releases each piece through Utility.recycle. It is called from the third fix round and
		// from hide's animation-end callback.
		Utility.recycle(imageView1);
		Utility.recycle(imageView2);
		Utility.recycle(imageView3);
		Utility.recycle(imageView4);
		Utility.recycle(imageView5);
		Utility.recycle(imageView6);
		Utility.recycle(imageView7);
		Utility.recycle(imageView8);
		Utility.recycle(imageView9);
		Utility.recycle(imageView10);
		Utility.recycle(imageView11);
	}
}
