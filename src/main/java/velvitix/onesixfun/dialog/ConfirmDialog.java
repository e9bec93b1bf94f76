/*
 * Shows a two-button popup whose answer is read after it closes. Confirm sets a success flag and
 * then cancels, the other button only cancels, and showMessage clears the flag before each
 * showing.
 */
package velvitix.onesixfun.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;

/**
 * Confirm/cancel popup. Both buttons end in cancel(), so callers listen with an
 * OnCancelListener; getSuccess tells whether the user confirmed.
 */
public class ConfirmDialog extends Dialog {

	private TextView mTitle;
	private TextView mDescription;
	private APP mApp;
	private boolean mSuccess = false;

	public ConfirmDialog(Activity activity, APP app) {
		super(activity, R.style.dialog);
		mApp = app;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		initView();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.dialog_title);
		mDescription = (TextView) findViewById(R.id.dialog_description);
		((Button) findViewById(R.id.dialog_confirm)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set before cancel() so that a cancel listener already sees true.
				mSuccess = true;
				cancel();
			}
		});
		((Button) findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
	}

	public void showMessage(String title, String message) {
		mSuccess = false;
		// show() comes first because the first showing runs onCreate, which looks up the text
		// views that the next lines fill.
		this.show();
		Sound.Play(mApp, Sound.Keys.POPUP);
		mTitle.setText(title);
		mDescription.setText(message);
	}

	public boolean getSuccess() {
		return mSuccess;
	}
}
