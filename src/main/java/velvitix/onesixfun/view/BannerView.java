/*
 * Draws a banner bar from the banner background image, with a single bold white 18sp title placed
 * at the left edge and centred vertically; setTitle changes its text.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.utils.Utility;

public class BannerView extends RelativeLayout {
	
	private TextView mTitle;
	
	public BannerView(Activity a) {
		super(a);

		this.initView(a);
	}
	
	private void initView(Activity a) {
		this.setBackgroundResource(R.drawable.banner);
		
		this.mTitle = new TextView(a);
		this.mTitle.setTextSize(18);
		this.mTitle.setTextColor(Color.WHITE);
		this.mTitle.setTypeface(null, Typeface.BOLD);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The left margin of 10 goes through Utility.scalePixel with the activity rather than
		// being used as a raw value.
		titleParams.leftMargin = Utility.scalePixel(a, 10);
		this.addView(this.mTitle, titleParams);
	}
	
	public void setTitle(String title) {
		// The constructor always builds the title first, so the null check only matters for calls
		// made before that.
		if (this.mTitle != null) this.mTitle.setText(title);
	}

}
