/*
 * Shows one onboarding hint at a time in a styled dialog. showUserGuid opens the dialog, plays the
 * popup sound, then fills the title, description and an image picked from res by the step's index.
 * Tapping the no_say row toggles mRemember and its tick. Pressing confirm with the tick set stores
 * NOTSHOW_USERGUID with -2 through the app's userguid object before cancelling.
 */
package velvitix.onesixfun.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.UserGuid;

public class UserGuidDialog extends Dialog {

	private APP mApp;
	private Button mConfirm;
	private TextView mTitle;
	private TextView mDescription;
	private ImageView mIcon;
	private LinearLayout mNotTip;

	private boolean mRemember = false;
	/**
	 * Indexed by UserGuidStep.index, so valid indexes run from 0 to 9 and anything else throws
	 * ArrayIndexOutOfBoundsException in showUserGuid; slots 3 and 7, 4 and 8, and 5 and 9 share
	 * images.
	 */
	private int[] res = new int[] {
			R.drawable.userguid_chechin,
			R.drawable.userguid_cheinwithitem,
			R.drawable.userguid_firstproperty,
			R.drawable.userguid_item,
			R.drawable.userguid_activity,
			R.drawable.userguid_hall,
			R.drawable.userguid_property,
			R.drawable.userguid_item,
			R.drawable.userguid_activity,
			R.drawable.userguid_hall
	};
	
	public UserGuidDialog(Activity activity, APP app) {
		super(activity, R.style.dialog);
		mApp = app;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_userguid);
		initView();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.guid_title);
		mDescription = (TextView) findViewById(R.id.guid_description);
		mConfirm = (Button) findViewById(R.id.dialog_confirm);
		mIcon = (ImageView) findViewById(R.id.userguid_icon);

		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRemember) {
					// Only a ticked box is persisted, so confirming without the tick leaves the
					// stored guide setting unchanged.
					mApp.userguid.setUserGuid(UserGuid.UserGuidStep.NOTSHOW_USERGUID, -2);
				}
				UserGuidDialog.this.cancel();
			}
		});

		mNotTip = (LinearLayout) findViewById(R.id.no_say);
		mNotTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row's first child is the tick image, and it is updated from the old value
				// before mRemember flips, so true clears the tick and false shows it.
				if (mRemember) {
					((ImageView) mNotTip.getChildAt(0)).setImageDrawable(null);
				} else {
					((ImageView) mNotTip.getChildAt(0))
							.setImageResource(R.drawable.tick);
				}
				mRemember = !mRemember;
			}
		});
	}
	
	/**
	 * 用于显示相应的引导指示
	 * 
	 * @param userguidstep
	 *            引导对象，包含相应的标题，描述信息
	 */
	public void showUserGuid(UserGuid.UserGuidStep userguidstep) {
		// show() must come first because the first show runs onCreate, which assigns mTitle,
		// mDescription and mIcon; before that they are null.
		show();
		Sound.Play(mApp, Sound.Keys.POPUP);
		mTitle.setText(userguidstep.title);
		mDescription.setText(userguidstep.des);
		int r = res[userguidstep.index];
		// Android resource IDs are positive, so this check only skips a zero entry.
		if (r>0)
		{
			mIcon.setImageResource(r);
		}
		
	}
	
	/**
	 * 用于获取是否勾选了不再提示
	 */
	public boolean getRemember() {
		return mRemember;
	}
}
