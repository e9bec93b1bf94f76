/*
 * Base for property-editing controls: it sets up a 600 ms fade-in and fade-out pair and shared
 * bitmap decode options, and fills its parent. Subclasses supply the show, hide, fix and recycle
 * behaviour, and can use these public fields for their animations and images.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

/**
 * 属性值修改控件的基类，
 * 
 * 提供渐显/渐隐动画和位图解码选项
 */
public abstract class PropertyActionBase extends RelativeLayout {
	public AlphaAnimation appear;
	public AlphaAnimation disappear;
	public BitmapFactory.Options op;
	

	public PropertyActionBase(Context context) {
		super(context);
		// Both fades run between 25% and full opacity, so the view never becomes fully invisible
		// during them.
		appear = new AlphaAnimation(0.25f, 1f);
		appear.setDuration(600);
		disappear = new AlphaAnimation(1f, 0.25f);
		disappear.setDuration(600);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		
		// Decoding at ARGB_4444 with scaling toward a target density of 160 gives every subclass
		// the same image size and quality setting.
		op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_4444;	
		op.inTargetDensity = 160;
		op.inScaled = true;
	}

	public abstract void setFix(View.OnClickListener listener);

	public abstract void fix(PropertyActionView.PropertyActionListener listener);

	public abstract void recycle();

	public abstract void show();

	public abstract void hide();

}
