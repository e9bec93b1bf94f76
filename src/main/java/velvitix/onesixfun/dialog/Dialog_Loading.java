package velvitix.onesixfun.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;

/**
 * The waiting popup shown while a job talks to the server. The message is fixed at construction
 * and may be empty.
 */
public class Dialog_Loading extends Dialog {

	private String mMessage;

	public Dialog_Loading(Activity activity, String message) {
		super(activity, R.style.loadingDialogStyle);
		mMessage = message;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		((TextView) findViewById(R.id.loadingDialog_ProgressText)).setText(mMessage);
	}
}
