/*
 * Creates a RelativeLayout that fills its parent's width and wraps its content's height. Its four
 * paddings are given in density-independent units and converted to pixels with Utility.scalePixel.
 */
package velvitix.onesixfun.utils;

import android.content.Context;
import android.widget.RelativeLayout;

public class ViewHelper {
	public static RelativeLayout getRL(Context context,int lp,int tp,int rp,int bp){
		RelativeLayout parent =  new RelativeLayout(context);
		RelativeLayout.LayoutParams parentlp = 
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		parent.setPadding(Utility.scalePixel(context, lp), Utility.scalePixel(context, tp), Utility.scalePixel(context, rp), Utility.scalePixel(context, bp));
		((RelativeLayout) parent).setLayoutParams( parentlp);
		return parent;
	}
}
