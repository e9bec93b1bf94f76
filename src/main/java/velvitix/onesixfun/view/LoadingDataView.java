/*
 * Builds a self-contained loading panel: a background drawable with even padding, a 30 by 30
 * progress spinner centered in the panel, and a bold white caption placed just below the spinner.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.utils.Utility;

public class LoadingDataView extends RelativeLayout {

    public LoadingDataView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.round_dark_translucent);
        int p = Utility.scalePixel(context, 10);
        setPadding(p, p, p, p);

        ProgressBar mProgress = new ProgressBar(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utility.scalePixel(
                context, 30), Utility.scalePixel(context, 30));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.topMargin = Utility.scalePixel(context, 5);
        // The caption's BELOW rule names this same id 101. If one is changed without the other,
        // the caption loses its anchor and is laid out as if the rule were absent.
        mProgress.setId(101);
        this.addView(mProgress, lp);

        TextView mText = new TextView(context);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, 101);
        lp.topMargin = Utility.scalePixel(context, 10);
        mText.setText("加载中...");
        mText.setTextSize(12);
        mText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        mText.setTextColor(Color.WHITE);
        this.addView(mText, lp);
    }
}
