/*
 * A rounded translucent badge. A 30-pixel scaled icon sits at the left, a small white label sits
 * to its right at the top, and a larger white text sits under the label. RelativeLayout rules find
 * siblings by id, so the icon and the label get fixed ids before the rules that point to them are
 * used. recycle frees the icon bitmap through Utility.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.utils.Utility;

public class SilverIconView extends RelativeLayout implements RecyclableView {

	private TextView label;
	private ImageView icon;
	private TextView text;

	/**
	 * Fixed ids used only by the RIGHT_OF and BELOW rules inside this badge, so they need only
	 * differ from each other among its children.
	 */
	private final int id_icon = 11;
	private final int id_lable = 12;

	public SilverIconView(Context context, int iconResouseID, String lable,
			String txt) {
		super(context);

		setBackgroundResource(R.drawable.round_dark_translucent);
		setPadding(Utility.scalePixel(context, 3),
				Utility.scalePixel(context, 3), Utility.scalePixel(context, 3),
				Utility.scalePixel(context, 3));

		int wh = Utility.scalePixel(context, 30);
		LayoutParams lpIcon = new LayoutParams(wh, wh);
		lpIcon.addRule(ALIGN_PARENT_LEFT);

		icon = new ImageView(context);
		icon.setLayoutParams(lpIcon);
		icon.setId(id_icon);
		// The bitmap is loaded once here and is the one that recycle later frees.
		Bitmap b = Utility.getBitmapFromResource(context, iconResouseID);
		icon.setImageBitmap(b);
		addView(icon);

		int leftMargin = Utility.scalePixel(context, 3);
		LayoutParams lpLable = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpLable.addRule(ALIGN_PARENT_TOP);
		lpLable.addRule(RIGHT_OF, id_icon);
		lpLable.leftMargin = leftMargin;

		this.label = new TextView(context);
		label.setId(id_lable);
		label.setTextColor(Color.WHITE);
		label.setTextSize(8);
		label.setLayoutParams(lpLable);
		label.setText(lable);
		addView(label);

		LayoutParams lpText = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The text goes under the label and right of the icon. It has no id because no rule refers
		// to it.
		lpText.addRule(BELOW, id_lable);
		lpText.addRule(RIGHT_OF, id_icon);
		lpText.leftMargin = leftMargin;

		this.text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTextSize(14);
		text.setLayoutParams(lpText);
		text.setText(txt);
		addView(text);
	}

	/**
	 * Only changes the label text; the layout rules set in the constructor still apply.
	 */
	public void setLable(String lable) {
		label.setText(lable);
	}

	public void setText(String text) {
		this.text.setText(text);
	}

	@Override
	public void recycle() {
		Utility.recycle(this.icon);
	}
}
