/*
 * Placeholder for empty content: inflates a layout with a tip text and one button. Callers set the
 * tip and make the button either start an Intent or run their own listener; getView returns the
 * inflated layout.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;

/**
 * the class represents empty content
 * 
 */
public class EmptyView extends BaseView {

	private View content;
	private LayoutInflater inflater;
	private Button buttonEnter;
	private TextView textViewTips;

	private Activity mActivity;
	private APP mApp;

	public EmptyView(APP app, Activity activity) {
		super(app);
		mApp = app;
		inflater = LayoutInflater.from(activity);
		mActivity = activity;
		// Inflated without a parent, so the caller attaches getView() where needed; initView must
		// run after this to find the child views.
		content = inflater.inflate(R.layout.view_empty, null);
		initView();
	}

	@Override
	public View getView() {
		return content;
	}

	@Override
	public void initView() {
		textViewTips = (TextView) content.findViewById(R.id.textView_tips);
		buttonEnter = (Button) content.findViewById(R.id.button_tips);
	}

	public void setText(String text) {
		textViewTips.setText(text);
	}

	/**
	 * Plays the click sound and then starts the captured Intent from the stored activity.
	 */
	public void setButton(final Intent intent, String buttonName) {
		buttonEnter.setText(buttonName);
		buttonEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(mApp, Sound.Keys.CLICK);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * Uses the caller's listener as given, so no click sound is played by this view.
	 */
	public void setButton(View.OnClickListener listener, String buttonName) {
		buttonEnter.setText(buttonName);
		buttonEnter.setOnClickListener(listener);
	}
}
