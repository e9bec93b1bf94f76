/*
 * Shows the outcome of a check-in: points and cash rolled up with RollNumberAnimator, any items
 * received in a list, and the bonus icons earned. onCreate runs initview, which reads the latest
 * LocationCheckinResponse from mApp.user and builds the views, then loads the scale animation and
 * runs action, which reveals and animates the bonus buttons. The confirm and close buttons both
 * play the check-in sound and cancel the dialog, and onStop releases the list adapter when one was
 * created.
 */
package velvitix.onesixfun.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.adapter.CheckinDialogAdapter;
import velvitix.onesixfun.api.response.LocationCheckinResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.view.RollNumberAnimator;

public class CheckinDialog extends Dialog {

	private Button checkinresultbg_button_ok;
	private Button checkinresultbg_button_close;
	private Button checkinresultbg_button_ibonus;
	private Button checkinresultbg_button_sbonus;
	private Button checkinresultbg_button_dbonus;
	private TextView checkinresultbg_textView_Point;
	private TextView checkinresultbg_textView_Expend;
	
	private APP mApp;
	private LocationCheckinResponse response;
	private Activity mContext;
	private Animation button_tbonus_Scale;
	
	private ListView listView;
	private CheckinDialogAdapter adapter;
	private RollNumberAnimator pointAnimationa;
	private RollNumberAnimator cashAnimation;

	public CheckinDialog(Activity context, APP app) {
		super(context, R.style.dialog);
		mApp = app;
		mContext = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_checkin);
		initview();
		// The animation has to be loaded before action(), which starts it; one Animation instance
		// is shared by every bonus button that is shown.
		button_tbonus_Scale = AnimationUtils.loadAnimation(mContext,
				R.anim.chenakin_action);
		action();
	}

	/**
	 * 初始化
	 */
	private void initview() {
		
		Sound.Play(mApp, Sound.Keys.CASHOUT);
		
		// The response must already be stored on the user before the dialog is created, since
		// every value below is read from it.
		response = mApp.user.getLocationCheckinResponse();

		checkinresultbg_button_ok = (Button) this
				.findViewById(R.id.checkindialog_button_comfire);
		checkinresultbg_button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(mApp, Sound.Keys.CHECKIN);
				CheckinDialog.this.cancel();
			}
		});

		checkinresultbg_button_close = (Button) this
				.findViewById(R.id.checkindialog_button_close);
		checkinresultbg_button_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(mApp, Sound.Keys.CHECKIN);
				CheckinDialog.this.cancel();
			}
		});

		checkinresultbg_button_dbonus = (Button) this
				.findViewById(R.id.checkindialog_Button_icon1);
		checkinresultbg_button_ibonus = (Button) this
				.findViewById(R.id.checkindialog_Button_icon2);
		checkinresultbg_button_sbonus = (Button) this
				.findViewById(R.id.checkindialog_Button_icon3);

		checkinresultbg_textView_Point = (TextView) this
				.findViewById(R.id.checkindialog_TextView_point);
		
		pointAnimationa = new RollNumberAnimator(checkinresultbg_textView_Point, false, true);
		pointAnimationa.roll(
				response.Point, String.valueOf(response.Point));
		
		checkinresultbg_textView_Expend = (TextView) this
				.findViewById(R.id.checkindialog_TextView_cash);
		cashAnimation = new RollNumberAnimator(
				checkinresultbg_textView_Expend, false, true);
		cashAnimation.roll(response.Cash, String.valueOf(response.Cash));

		// The list and its adapter are only set up when the response carries at least one item;
		// otherwise adapter stays null.
		if (response.Items != null && response.Items.size() > 0) {
			listView = (ListView) this.findViewById(R.id.checkinDialog_List);
			adapter = new CheckinDialogAdapter(mApp,mContext);
			adapter.setData(response.Items);
			listView.setAdapter(adapter);
			listView.setDividerHeight(0);
		}
	}

	/**
	 * 显示奖励图标动画
	 */
	private void action() {

		// Each flag shows its own button independently, so anywhere from zero to three bonus icons
		// may appear.
		if (response.DBonus) {
			checkinresultbg_button_dbonus.setVisibility(View.VISIBLE);
			checkinresultbg_button_dbonus.startAnimation(button_tbonus_Scale);
		}
		if (response.IBonus) {
			checkinresultbg_button_ibonus.setVisibility(View.VISIBLE);
			checkinresultbg_button_ibonus.startAnimation(button_tbonus_Scale);
		}
		if (response.SBonus) {
			checkinresultbg_button_sbonus.setVisibility(View.VISIBLE);
			checkinresultbg_button_sbonus.startAnimation(button_tbonus_Scale);
		}
	}
	
	@Override
	protected void onStop() {
		// adapter is null when the response had no items, hence the check before recycling.
		if(adapter!=null)
		      adapter.recycle();
		super.onStop();
	}
}
