/*
 * A title bar 40 scaled pixels tall. It centres a title and has a 55-wide Button at each edge,
 * each with a 30-pixel icon ImageView laid over it. Clicks go to the Buttons; the icons only draw.
 * setLeftButton sets the left icon and listener, and its no-argument form uses a back icon that
 * plays a sound and finishes the activity. clearRightButton removes the right pair, setRightButton
 * rebuilds it when missing and shows it, and recycle frees the icon bitmaps and empties the bar.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.utils.Utility;

public class TopBarView extends RelativeLayout implements RecyclableView {

	private  final int  defaultIcon = R.drawable.topbar_back;
	
	private ImageView leftIcon;
	private TextView title;
	private Button left;
	private Button right;
	private Activity activity;
	private ImageView rightIcon;

	public TopBarView(Activity act) {
		super(act);

		this.activity = act;

		initView();
	}

	private void initView() {
		LayoutParams lpBar = new LayoutParams(LayoutParams.FILL_PARENT,
				Utility.scalePixel(activity, 40));
		lpBar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		setBackgroundResource(R.drawable.topbar);
		setLayoutParams(lpBar);

		this.title = new TextView(activity);
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);

		left = new Button(activity);
		LayoutParams left_lpb = new LayoutParams(
				Utility.scalePixel(activity, 55), LayoutParams.FILL_PARENT);
		left_lpb.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		left.setLayoutParams(left_lpb);
		left.setBackgroundResource(R.drawable.topbar_button_left);
		// The buttons go in before the icons so the icons draw over them, and the title goes in
		// last, above everything.
		addView(left);

		right = new Button(activity);
		LayoutParams right_lpb = new LayoutParams(
				Utility.scalePixel(activity, 55), LayoutParams.FILL_PARENT);
		right_lpb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		right.setLayoutParams(right_lpb);
		right.setBackgroundResource(R.drawable.topbar_button_right);
		right.setVisibility(View.GONE);
		addView(right);

		leftIcon = new ImageView(activity);
		LayoutParams left_lpi = new LayoutParams(
				Utility.scalePixel(activity, 30),
				Utility.scalePixel(activity, 30));
		left_lpi.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		left_lpi.addRule(RelativeLayout.CENTER_VERTICAL);
		// A 10-pixel inset puts the 30-wide icon at 10 to 40 inside the 55-wide button.
		left_lpi.leftMargin = Utility.scalePixel(activity, 10);
		leftIcon.setLayoutParams(left_lpi);
		addView(leftIcon);

		rightIcon = new ImageView(activity);
		LayoutParams right_lpi = new LayoutParams(
				Utility.scalePixel(activity, 30),
				Utility.scalePixel(activity, 30));
		right_lpi.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		right_lpi.addRule(RelativeLayout.CENTER_VERTICAL);
		right_lpi.rightMargin = Utility.scalePixel(activity, 10);
		rightIcon.setLayoutParams(right_lpi);
		// After this line the right button is INVISIBLE, not GONE. It keeps its slot but shows
		// nothing until setRightButton makes it VISIBLE.
		right.setVisibility(View.INVISIBLE);
		addView(rightIcon);

		LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(title, lpTitle);
	}

	public void setTitle(String t) {
		title.setText(t);
	}

	public void setLeftButton(int Icon, OnClickListener listener) {
		Bitmap b = Utility.getBitmapFromResource(activity, Icon);
		leftIcon.setImageBitmap(b);

		// The listener goes on the Button. The icon above it has no click listener, so touches on
		// the icon fall through to the button.
		left.setOnClickListener(listener);
	}

	public void setLeftButton(){
		setLeftButton(defaultIcon, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast needs the application object to be an APP. The sound is played before
				// finish is called.
				Sound.Play((APP)activity.getApplication(), Sound.Keys.BACK);
				
				activity.finish();
			}
		});
	}
	
	public void setRightButton(int Icon, OnClickListener listener) {
		// right and rightIcon are null only after clearRightButton. They are rebuilt with the same
		// parameters as in initView, but appended after the title, so they now draw above it.
		if (right == null) {
			right = new Button(activity);
			LayoutParams left_lpb = new LayoutParams(
					Utility.scalePixel(activity, 55), LayoutParams.FILL_PARENT);
			left_lpb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			right.setLayoutParams(left_lpb);
			right.setBackgroundResource(R.drawable.topbar_button_right);
			addView(right);
		}

		if (rightIcon == null) {
			rightIcon = new ImageView(activity);
			LayoutParams right_lpi = new LayoutParams(
					Utility.scalePixel(activity, 30),
					Utility.scalePixel(activity, 30));
			right_lpi.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			right_lpi.addRule(RelativeLayout.CENTER_VERTICAL);
			right_lpi.rightMargin = Utility.scalePixel(activity, 10);
			rightIcon.setLayoutParams(right_lpi);
			addView(rightIcon);
		}
		
		// An Icon of 0 or less clears both the image and the click listener, leaving an empty
		// button background on show.
		if (Icon > 0) {
			Bitmap b = Utility.getBitmapFromResource(activity, Icon);
			rightIcon.setImageBitmap(b);
			right.setOnClickListener(listener);
		} else {
			rightIcon.setImageBitmap(null);
			right.setOnClickListener(null);
		}
		// Both views are made visible on every call, undoing the INVISIBLE state set in initView.
		right.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.VISIBLE);
	}

	public void clearRightButton() {
		if (this.rightIcon != null) {
			// The bitmap is freed before its view is removed, while the ImageView still holds it.
			Utility.recycle(this.rightIcon);
		}

		removeView(this.right);
		removeView(this.rightIcon);
		// Let setRightButton rebuild the removed views
		this.right = null;
		this.rightIcon = null;
	}

	@Override
	public void recycle() {
		if (this.rightIcon != null) {
			Utility.recycle(this.rightIcon);
		}
		
		Utility.recycle(this.leftIcon);
		// This runs after both icons are freed. It detaches every child, including the title, so
		// setTitle no longer shows anything.
		removeAllViews();
	}
}
