/*
 * A full-width row of fixed height that switches between a busy state and an idle prompt. initView
 * builds a centered bold caption with id 10 and places a small progress spinner to its left by
 * naming that id. setValue then swaps the background, caption text, text color and spinner
 * visibility together. setTextView replaces only the caption and leaves the state visuals as they
 * are.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.utils.Utility;

public class LoadingView extends RelativeLayout {
    private ProgressBar mProgress;
    private TextView mText;
    private Activity activity;

    public LoadingView(Activity activity) {
        super(activity);
        // initView runs before the field is assigned, so it works from its parameter. setValue's
        // idle branch reads the field, which is set by the time the constructor returns.
        initView(activity);
        this.activity = activity;
    }

    private void initView(Activity activity) {

        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utility
                .scalePixel(activity, 50)));

        mText = new TextView(activity);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.scalePixel(activity, 14));
        mText.setTextColor(Color.BLACK);
        mText.setTypeface(null, Typeface.BOLD);
        mText.setId(10);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The caption goes in first because the spinner's LEFT_OF rule points at id 10.
        this.addView(mText, 0, lp);

        mProgress = new ProgressBar(activity, null,
                android.R.attr.progressBarStyleSmall);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.LEFT_OF, 10);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = Utility.scalePixel(activity, 10);
        this.addView(mProgress, lp);
    }

    /**
     * With Loading true, it shows the spinner on the loading background with a fixed caption. With
     * false, it hides the spinner and builds the caption from a fixed prefix followed by title.
     */
    public void setValue(boolean Loading, String title) {
        if (Loading) {
            mText.setTextColor(Color.WHITE);
            setBackgroundResource(R.drawable.news_loading);
            mProgress.setVisibility(View.VISIBLE);
            mText.setText("加载中...");
        } else {
            mText.setTextColor(Color.BLACK);
            setBackgroundResource(R.drawable.list_bg);

            // GONE rather than INVISIBLE removes the spinner from layout, so it takes up no space
            // next to the caption.
            mProgress.setVisibility(View.GONE);
            mText.setText("点击查看更早的" + title + "...");
            mText.setTextColor(activity.getResources().getColor(R.color.funorange));
        }
    }

    public void setTextView(String text) {
        mText.setText(text);
    }

}
