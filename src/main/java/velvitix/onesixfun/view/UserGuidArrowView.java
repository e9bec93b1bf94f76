/*
 * Shows a downward-pointing arrow hint that fills its parent. initView decodes the arrow drawable
 * once and rotates it 90 degrees. playAnimation then places the arrow at one of five preset spots
 * and bobs it up and down without end.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.utils.Utility;

public class UserGuidArrowView extends RelativeLayout{
	private Activity mActivity;
	private Matrix matrix;
	private BitmapFactory.Options op;
	private ImageView mIcon;
	/**
	 * Each row is {vertical margin, left margin} in unscaled pixels and is selected by the index
	 * passed to playAnimation. Only indexes 0 to 4 exist.
	 */
	private int margins[][]={{70,10},{30,250},{60,145},{60,195},{50,190}};
	
	public UserGuidArrowView(Activity act) {
		super(act);
		mActivity = act;
		initView();
	}
	private void initView() {
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The arrow is decoded at ARGB_4444 and at the default 160 dpi density to keep the bitmap
		// small. The unrotated copy is recycled right after the rotated one is made.
		op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_4444;
		op.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT; 
		op.inScaled = true;
		
		matrix = new Matrix(); 
		matrix.postRotate((float) 90); 
        Bitmap temp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_arrow,op);  
        Bitmap dstbmp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),temp.getHeight(), matrix, true);  
        temp.recycle();  
        System.gc();
		
		mIcon = new ImageView(mActivity);
		mIcon.setImageBitmap(dstbmp);
		this.addView(mIcon);
	}
	
	public void playAnimation(int index) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Utility.scalePixel(mActivity, 45),
				Utility.scalePixel(mActivity, 98));
		params.leftMargin = Utility.scalePixel(mActivity, margins[index][1]);
		// Spots 1 and 4 measure the vertical margin from the top; the other spots measure it from
		// the bottom. For example, index 2 puts the arrow 145 from the left and 60 above the
		// bottom.
		if (index==1||index==4) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = Utility.scalePixel(mActivity, margins[index][0]);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = Utility.scalePixel(mActivity, margins[index][0]);
		}

		mIcon.setLayoutParams(params);
		// The arrow moves 10 scaled pixels down over one second, then jumps back and repeats
		// forever (-1 is an infinite repeat count).
		TranslateAnimation mAnimation = new TranslateAnimation(0,0,0,Utility.scalePixel(mActivity, 10));
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(Animation.RESTART);
		mIcon.startAnimation(mAnimation);
	}
}
