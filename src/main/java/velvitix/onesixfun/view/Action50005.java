/*
 * Builds a static bouquet of twelve ImageViews: five copies of the flower bitmap and seven of the
 * leaf bitmap. Each copy is pinned near a bottom corner of the container by RelativeLayout rules
 * and margins, and all but the first flower are made by Bitmap.createBitmap through their own
 * scale and rotation matrix. A single fix call clears the background, recycles every view and
 * reports actionFixed. setFix puts the click listener on the container alone. show and hide play
 * the inherited appear and disappear animations, and hide recycles all views when its animation
 * ends.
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

//鲜花
public class Action50005 extends PropertyActionBase{

	private Context context;
	private ImageView flowerView1;
	private ImageView flowerView2;
	private ImageView flowerView3;
	private ImageView flowerView4;
	private ImageView flowerView5;
	
	private ImageView leafView1;
	private ImageView leafView2;
	private ImageView leafView3;
	private ImageView leafView4;
	private ImageView leafView5;
	private ImageView leafView6;
	private ImageView leafView7;
	
	/**
	 * Base size of a flower in the units passed to scalePixel, which the leaves reuse. Each scaled
	 * copy multiplies and truncates before scaling: 82*0.85 = 69.7 becomes 69, and 86*0.85 = 73.1
	 * becomes 73.
	 */
	private int flowerw=82;
	private int flowerh=86;
	
	public Action50005(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	private void initView(){
		flowerView1=new ImageView(context);
		flowerView2=new ImageView(context);
		flowerView3=new ImageView(context);
		flowerView4=new ImageView(context);
		flowerView5=new ImageView(context);
		leafView1=new ImageView(context);
		leafView2=new ImageView(context);
		leafView3=new ImageView(context);
		leafView4=new ImageView(context);
		leafView5=new ImageView(context);
		leafView6=new ImageView(context);
		leafView7=new ImageView(context);
		Bitmap flower=Utility.getBitmapFromResource(context,R.drawable.action50005,op);
		Bitmap leaf=Utility.getBitmapFromResource(context,R.drawable.action_leaf,op);
		// flowerView1 is the only flower shown from the decoded bitmap as is, at full base size in
		// the bottom left corner.
		RelativeLayout.LayoutParams flowerParams1=new RelativeLayout.LayoutParams(Utility.scalePixel(context, flowerw), Utility.scalePixel(context, flowerh));
		flowerParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		flowerParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		flowerParams1.bottomMargin=Utility.scalePixel(context, 5);
		flowerView1.setImageBitmap(flower);
		flowerView1.setLayoutParams(flowerParams1);
		
		Matrix flowerMatrix2=new Matrix();
		// preRotate is concatenated before the scale, so each point is first rotated 70 degrees
		// and then scaled by 0.85 with the y axis negated, which turns the rotated flower upside
		// down.
		flowerMatrix2.preScale((float)0.85, -(float)0.85);
		flowerMatrix2.preRotate(70);
		RelativeLayout.LayoutParams flowerParams2=new RelativeLayout.LayoutParams(Utility.scalePixel(context, (int)(flowerw*0.85)), Utility.scalePixel(context, (int)(flowerh*0.85)));
		flowerParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		flowerParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		flowerParams2.leftMargin=Utility.scalePixel(context, -5);
		flowerParams2.bottomMargin=Utility.scalePixel(context, 65);
		// createBitmap with filter true returns a new bitmap sized to the bounds of the
		// transformed source, so a rotated flower is larger than the original rectangle. The
		// layout params then limit the view to 69x73 units.
		flowerView2.setImageBitmap(Bitmap.createBitmap(flower,0,0,flower.getWidth(),flower.getHeight(),flowerMatrix2,true));
		flowerView2.setLayoutParams(flowerParams2);
		
		Matrix flowerMatrix3=new Matrix();
		flowerMatrix3.preScale((float)0.75, -(float)0.75);
		// Rotating by -180 maps (x, y) to (-x, -y), and the scale (0.75, -0.75) then gives
		// (-0.75x, 0.75y). The net effect is a plain left-right mirror at 75 percent, not an
		// upside-down flower.
		flowerMatrix3.preRotate(-180);
		RelativeLayout.LayoutParams flowerParams3=new RelativeLayout.LayoutParams(Utility.scalePixel(context, (int)(flowerw*0.75)), Utility.scalePixel(context, (int)(flowerh*0.75)));
		flowerParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		flowerParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		flowerParams3.bottomMargin=Utility.scalePixel(context, 100);
		// A negative margin moves the view past the parent's edge, so this flower hangs partly
		// beyond the right side. Several other flowers and leaves use the same negative margins.
		flowerParams3.rightMargin=Utility.scalePixel(context, -5);
		flowerView3.setImageBitmap(Bitmap.createBitmap(flower,0,0,flower.getWidth(),flower.getHeight(),flowerMatrix3,true));
		flowerView3.setLayoutParams(flowerParams3);
		
		Matrix flowerMatrix4=new Matrix();
		flowerMatrix4.preScale((float)0.7, (float)0.7);
		flowerMatrix4.preRotate(-70);
		RelativeLayout.LayoutParams flowerParams4=new RelativeLayout.LayoutParams(Utility.scalePixel(context, (int)(flowerw*0.7)), Utility.scalePixel(context, (int)(flowerh*0.7)));
		flowerParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		flowerParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		flowerParams4.bottomMargin=Utility.scalePixel(context, -5);
		flowerParams4.rightMargin=Utility.scalePixel(context, -5);
		flowerView4.setImageBitmap(Bitmap.createBitmap(flower,0,0,flower.getWidth(),flower.getHeight(),flowerMatrix4,true));
		flowerView4.setLayoutParams(flowerParams4);
		
		Matrix flowerMatrix5=new Matrix();
		// The -1 x scale mirrors the flower left to right at full size after the -60 degree turn.
		// Its 170-unit left margin moves it along the bottom edge, away from the left corner.
		flowerMatrix5.preScale((float)-1, 1);
		flowerMatrix5.preRotate(-60);
		RelativeLayout.LayoutParams flowerParams5=new RelativeLayout.LayoutParams(Utility.scalePixel(context, flowerw), Utility.scalePixel(context, flowerh));
		flowerParams5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		flowerParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		flowerParams5.bottomMargin=Utility.scalePixel(context, -5);
		flowerParams5.leftMargin=Utility.scalePixel(context, 170);
		flowerView5.setImageBitmap(Bitmap.createBitmap(flower,0,0,flower.getWidth(),flower.getHeight(),flowerMatrix5,true));
		flowerView5.setLayoutParams(flowerParams5);
		
		Matrix leafMatrix1=new Matrix();
		// The leaf views also use the flower base size, so leafView1 gets 82x86 units. It is only
		// turned 20 degrees, with no scaling.
		leafMatrix1.preRotate(20);
		RelativeLayout.LayoutParams leafParams1=new RelativeLayout.LayoutParams(Utility.scalePixel(context, flowerw), Utility.scalePixel(context, flowerh));
		leafParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		leafParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		leafParams1.bottomMargin=Utility.scalePixel(context, -10);
		leafParams1.rightMargin=Utility.scalePixel(context, 35);
		leafView1.setImageBitmap(Bitmap.createBitmap(leaf,0,0,leaf.getWidth(),leaf.getHeight(),leafMatrix1,true));
		leafView1.setLayoutParams(leafParams1);
		
		Matrix leafMatrix2=new Matrix();
		leafMatrix2.preScale((float)0.85, (float)0.85);
		leafMatrix2.preRotate(15);
		RelativeLayout.LayoutParams leafParams2=new RelativeLayout.LayoutParams(Utility.scalePixel(context, (int)(flowerw*0.85)), Utility.scalePixel(context, (int)(flowerh*0.85)));
		leafParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		leafParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		leafParams2.bottomMargin=Utility.scalePixel(context, 50);
		leafParams2.rightMargin=Utility.scalePixel(context, -10);
		leafView2.setImageBitmap(Bitmap.createBitmap(leaf,0,0,leaf.getWidth(),leaf.getHeight(),leafMatrix2,true));
		leafView2.setLayoutParams(leafParams2);
		
		Matrix leafMatrix3=new Matrix();
		leafMatrix3.preScale((float)0.75, (float)0.75);
		leafMatrix3.preRotate(35);
		RelativeLayout.LayoutParams leafParams3=new RelativeLayout.LayoutParams(Utility.scalePixel(context, (int)(flowerw*0.75)), Utility.scalePixel(context, (int)(flowerh*0.75)));
		leafParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		leafParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		leafParams3.bottomMargin=Utility.scalePixel(context, 65);
		leafParams3.rightMargin=Utility.scalePixel(context, -10);
		leafView3.setImageBitmap(Bitmap.createBitmap(leaf,0,0,leaf.getWidth(),leaf.getHeight(),leafMatrix3,true));
		leafView3.setLayoutParams(leafParams3);
		
		Matrix leafMatrix4=new Matrix();
		// Leaves 4 to 7 are aligned to the left side and get a negative x scale, which mirrors
		// them left to right relative to leaves 1 to 3 on the right side.
		leafMatrix4.preScale((float)-0.9, (float)0.9);
		leafMatrix4.preRotate(20);
		RelativeLayout.LayoutParams leafParams4=new RelativeLayout.LayoutParams(Utility.scalePixel(context, (int)(flowerw*0.9)), Utility.scalePixel(context, (int)(flowerh*0.9)));
		leafParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		leafParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leafParams4.bottomMargin=Utility.scalePixel(context, 100);
		leafParams4.leftMargin=Utility.scalePixel(context, -10);
		leafView4.setImageBitmap(Bitmap.createBitmap(leaf,0,0,leaf.getWidth(),leaf.getHeight(),leafMatrix4,true));
		leafView4.setLayoutParams(leafParams4);
		
		Matrix leafMatrix5=new Matrix();
		leafMatrix5.preScale((float)-0.8, (float)0.8);
		leafMatrix5.preRotate(35);
		RelativeLayout.LayoutParams leafParams5=new RelativeLayout.LayoutParams(Utility.scalePixel(context, (int)(flowerw*0.8)), Utility.scalePixel(context, (int)(flowerh*0.8)));
		leafParams5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		leafParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leafParams5.bottomMargin=Utility.scalePixel(context, 110);
		leafParams5.leftMargin=Utility.scalePixel(context, -10);
		leafView5.setImageBitmap(Bitmap.createBitmap(leaf,0,0,leaf.getWidth(),leaf.getHeight(),leafMatrix5,true));
		leafView5.setLayoutParams(leafParams5);
		
		Matrix leafMatrix6=new Matrix();
		leafMatrix6.preScale((float)-0.65, (float)0.65);
		leafMatrix6.preRotate(20);
		RelativeLayout.LayoutParams leafParams6=new RelativeLayout.LayoutParams(Utility.scalePixel(context, (int)(flowerw*0.65)), Utility.scalePixel(context, (int)(flowerh*0.65)));
		leafParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		leafParams6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Leaves 6 and 7 are the smallest, at 0.65 and 0.6 of the base size. They sit at the
		// bottom, 85 and 75 units in from the left edge.
		leafParams6.leftMargin=Utility.scalePixel(context, 85);
		leafParams6.bottomMargin=Utility.scalePixel(context, -5);
		leafView6.setImageBitmap(Bitmap.createBitmap(leaf,0,0,leaf.getWidth(),leaf.getHeight(),leafMatrix6,true));
		leafView6.setLayoutParams(leafParams6);
		
		Matrix leafMatrix7=new Matrix();
		leafMatrix7.preScale((float)-0.6, (float)0.6);
		leafMatrix7.preRotate(35);
		RelativeLayout.LayoutParams leafParams7=new RelativeLayout.LayoutParams(Utility.scalePixel(context, (int)(flowerw*0.6)), Utility.scalePixel(context, (int)(flowerh*0.6)));
		leafParams7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		leafParams7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leafParams7.bottomMargin=Utility.scalePixel(context, -5);
		leafParams7.leftMargin=Utility.scalePixel(context, 75);
		leafView7.setImageBitmap(Bitmap.createBitmap(leaf,0,0,leaf.getWidth(),leaf.getHeight(),leafMatrix7,true));
		leafView7.setLayoutParams(leafParams7);
		
		// Children are drawn in the order added, so the leaves are painted over the flowers
		// wherever they overlap. Reordering these calls changes the layering.
		this.addView(flowerView1);
		this.addView(flowerView2);
		this.addView(flowerView3);
		this.addView(flowerView4);
		this.addView(flowerView5);
		this.addView(leafView1);
		this.addView(leafView2);
		this.addView(leafView3);
		this.addView(leafView4);
		this.addView(leafView5);
		this.addView(leafView6);
		this.addView(leafView7);
	}
	
	@Override
	public void show() {
		this.setAnimation(appear);
	}
	
	@Override
	public void hide() {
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
		this.setAnimation(disappear);
	}
	
	@Override
	public void setFix(View.OnClickListener l) {
		// Only the container gets the listener; the twelve child views are given none here.
		this.setOnClickListener(l);
	}
	
	@Override
	public void fix(PropertyActionView.PropertyActionListener l) {
		// One call finishes the action. No counter is kept, so every call recycles and reports
		// actionFixed again.
		this.setBackgroundResource(0);
		recycle();
		l.actionFixed();
	}
	
	@Override
	public void recycle() {
		// Each view except flowerView1 shows a bitmap made by createBitmap in initView.
		// flowerView1 shows the decoded flower bitmap itself, and no view shows the decoded leaf
		// bitmap.
		Utility.recycle(flowerView1);
		Utility.recycle(flowerView2);
		Utility.recycle(flowerView3);
		Utility.recycle(flowerView4);
		Utility.recycle(flowerView5);
		Utility.recycle(leafView1);
		Utility.recycle(leafView2);
		Utility.recycle(leafView3);
		Utility.recycle(leafView4);
		Utility.recycle(leafView5);
		Utility.recycle(leafView6);
		Utility.recycle(leafView7);
	}
}
