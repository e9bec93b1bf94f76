/*
 * Builds a decorative overlay of eleven image views, all cut from one drawable, each turned or
 * mirrored and pinned to its own place by relative-layout rules, then lets them be cleared in
 * three rounds. The constructor runs initView once. setFix routes one click listener to every
 * piece and to the container. Each fix call removes a group chosen by fixCount. On the third call
 * the pieces' bitmaps are released and the caller's listener is told the action is fixed. hide
 * releases them instead once the disappear animation ends.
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

public class Action50002 extends PropertyActionBase {
	
	/**
	 * The pieces are separate fields because setFix, fix and recycle each address them one by one
	 * after initView has created them.
	 */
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

	/**
	 * Stored because initView runs after super returns and reads this field to create every view
	 * and to scale sizes through Utility.scalePixel.
	 */
	private Context context;
	private int fixCount = 1; //找操作复位次数	

	public Action50002(Context context) {
		super(context);
		this.context = context;
		// Called after the context field is set, since every ImageView and size in initView
		// depends on it.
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
		// All eleven pieces come from this one decoded bitmap. Each block below derives its own
		// transformed copy with createBitmap, with filtering on, and bmp itself is never set on a
		// view.
		Bitmap bmp = Utility.getBitmapFromResource(context, R.drawable.action50002, op);
		RelativeLayout.LayoutParams params;
		Bitmap dstbmp;
		
		
		//-----------------------------------------------------
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 120),
				Utility.scalePixel(context, 120));
		// -45+360 is 315 degrees, the same turn as -45. For angles that are not multiples of 90,
		// createBitmap grows the output to the rotated bounding box. For example, a 100x100 source
		// turned 45 degrees comes out about 141x141, and the ImageView then fits that into its
		// 120x120 box.
		Matrix matrix1 = new Matrix();
		matrix1.postRotate(-45+360);
		dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() , bmp.getHeight() , matrix1, true); 
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = Utility.scalePixel(context, 10);
		params.leftMargin = Utility.scalePixel(context, 20);
		imageView1.setImageBitmap(dstbmp); 
		imageView1.setLayoutParams(params);
		
		//------------------------------------------------------
		Matrix matrix2 = new Matrix();
		matrix2.postRotate(20);
		matrix2.preScale(-1, 1);
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 100),
				Utility.scalePixel(context, 135));
		dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() , bmp.getHeight() , matrix2, true); 
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.topMargin = Utility.scalePixel(context, 40);
		params.rightMargin = Utility.scalePixel(context, 10);
		imageView2.setImageBitmap(dstbmp); 
		imageView2.setLayoutParams(params);
		
		//------------------------------------------------------
		Matrix matrix3 = new Matrix();
		matrix3.preScale(-1, 1);
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 90),
				Utility.scalePixel(context, 125));
		// Although it follows preScale, this rotation still acts on the already flipped image, the
		// same order as matrix2.
		matrix3.postRotate(-40+360);
		dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() , bmp.getHeight() , matrix3, true); 
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// CENTER_HORIZONTAL centres the piece across the parent, so only the top margin is set to
		// place it.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = Utility.scalePixel(context, 75);
		imageView3.setImageBitmap(dstbmp); 
		imageView3.setLayoutParams(params);
		
		//------------------------------------------------------
		Matrix  matrix4 = new Matrix();
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 100),
				Utility.scalePixel(context, 100));
		matrix4.postRotate(219);
		dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() , bmp.getHeight() , matrix4, true); 
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context, 10);
		params.leftMargin = Utility.scalePixel(context, 100);
		imageView4.setImageBitmap(dstbmp); 
		imageView4.setLayoutParams(params);
			
		//------------------------------------------------------
		Matrix matrix5 = new Matrix();
		matrix5.preScale(-1, 1);
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 80),
				Utility.scalePixel(context, 80));
		matrix5.postRotate(90);
		dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() , bmp.getHeight() , matrix5, true); 
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = Utility.scalePixel(context, 30);
		params.rightMargin = Utility.scalePixel(context, 40);
		imageView5.setImageBitmap(dstbmp); 
		imageView5.setLayoutParams(params);	
		
		//-----------------------------------------------------
		Matrix matrix6 = new Matrix();
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 70),
				Utility.scalePixel(context, 70));
		matrix6.preScale(-1, 1);
		matrix6.postRotate(80);
		dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() , bmp.getHeight() , matrix6, true); 
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.rightMargin = Utility.scalePixel(context, 10);
		params.bottomMargin = Utility.scalePixel(context, 120);
		imageView6.setImageBitmap(dstbmp); 
		imageView6.setLayoutParams(params);		
		
		//-----------------------------------------------------
		Matrix matrix7 = new Matrix();
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 70),
				Utility.scalePixel(context, 70));
		matrix7.postRotate(270);
		dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() , bmp.getHeight() , matrix7, true); 
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context, 40);
		params.leftMargin = Utility.scalePixel(context, 20);
		imageView7.setImageBitmap(dstbmp); 
		imageView7.setLayoutParams(params);	
		
		//-----------------------------------------------------
		Matrix matrix8 = new Matrix();
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 80),
				Utility.scalePixel(context, 80));
		matrix8.postRotate(300);
		dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() , bmp.getHeight() , matrix8, true); 
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = Utility.scalePixel(context, 150);
		params.leftMargin = Utility.scalePixel(context, 30);
		imageView8.setImageBitmap(dstbmp); 
		imageView8.setLayoutParams(params);	
		
		//-----------------------------------------------------
		Matrix matrix9 = new Matrix();
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 50),
				Utility.scalePixel(context, 50));
		matrix9.postRotate(345);
		dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() , bmp.getHeight() , matrix9, true); 
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = Utility.scalePixel(context, 130);
		params.leftMargin = Utility.scalePixel(context, 110);
		imageView9.setImageBitmap(dstbmp); 
		imageView9.setLayoutParams(params);	
		
		//-----------------------------------------------------
		Matrix matrix10 = new Matrix();
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 40),
				Utility.scalePixel(context, 40));
		matrix10.preScale(-1, 1);
		matrix10.postRotate(15);
		dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() , bmp.getHeight() , matrix10, true); 
		// CENTER_VERTICAL combined with ALIGN_PARENT_RIGHT pins this piece halfway down the right
		// edge, inset by the scaled right margin.
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = Utility.scalePixel(context, 120);
		imageView10.setImageBitmap(dstbmp); 
		imageView10.setLayoutParams(params);	
		
		//-----------------------------------------------------
		Matrix matrix11 = new Matrix();
		params = new RelativeLayout.LayoutParams(Utility.scalePixel(context, 40),
				Utility.scalePixel(context, 40));
		matrix11.postRotate(190);
		dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() , bmp.getHeight() , matrix11, true); 
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = Utility.scalePixel(context, 88);
		imageView11.setImageBitmap(dstbmp); 
		imageView11.setLayoutParams(params);	
		
		// Views are added in number order, and where they overlap a later child draws over an
		// earlier one, so imageView11 sits on top.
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
		// Only hands the inherited appear animation to this container. Nothing is re-added or
		// reset, so fixCount keeps its value across show calls.
		setAnimation(appear);
	}

	@Override
	public void hide() {
		// The listener is installed before setAnimation so that the bitmaps are released only when
		// the animation ends, leaving the pieces visible while it plays. Each hide replaces any
		// earlier listener on the shared disappear animation.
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
		// The same listener goes to all eleven pieces and to the container itself, so a tap on a
		// piece or on bare container area reaches one handler.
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
		// Each call removes one group. The first call removes pieces 1, 4, 6 and 8, the second 2,
		// 5 and 9, and the third 3, 7, 10 and 11. After three calls all eleven are gone, each
		// removed exactly once.
		switch (fixCount) {
		case 1:
			removeView(imageView1);
			removeView(imageView4);
			removeView(imageView6);
			removeView(imageView8);
			break;
		case 2:
			removeView(imageView2);
			removeView(imageView5);
			removeView(imageView9);
			break;
		case 3:
			removeView(imageView3);
			removeView(imageView7);
			removeView(imageView10);
			removeView(imageView11);
			break;
		default:
			break;
		}
		// This check sits after the switch so that the last group is removed before the bitmaps
		// are recycled and the listener is notified. setBackgroundResource(0) clears any
		// background. Because fixCount then rises to 4, later calls fall to the default case and
		// never call actionFixed again.
		if (fixCount == 3) {
			setBackgroundResource(0);
			recycle();
			listener.actionFixed();
		}
		fixCount++;
	}

	@Override
	public void recycle() {
		// Releases each piece through Utility.recycle. It is reached from fix on the third round
		// and from hide when the disappear animation ends.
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
