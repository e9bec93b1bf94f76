/*
 * Reports the result of a property action, either a robbery or a decoration, in a popup. The
 * caller constructs it and calls showActionSuccess, which shows the dialog first so onCreate
 * builds the views, then fills the title, icon and texts from the response and the item.
 */
package velvitix.onesixfun.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.response.PropertyAction;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.orm.entity.Item;

public class ActionSuccessDialog extends Dialog {

	private TextView mTitle;
	private TextView mText1;
	private TextView mText2;
	private TextView mDescription;
	private ImageView mIcon;
	private Button mClose;
	private APP mApp;

	public ActionSuccessDialog(Activity activity, APP app) {
		super(activity, R.style.dialog);
		mApp = app;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_actionsuccess);
		initView();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mText1 = (TextView) findViewById(R.id.text1);
		mText2 = (TextView) findViewById(R.id.text2);
		mDescription = (TextView) findViewById(R.id.description);
		mIcon = (ImageView) findViewById(R.id.icon1);

		mClose = (Button) findViewById(R.id.close);
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * show() comes first because the views are found in initView during onCreate, and setting text
	 * before the first show would hit null fields. Action 1 and 3 report the cash taken from the
	 * owner named by to, action 2 reports how long the decoration lasts, and for any other value
	 * only the stamina line is filled.
	 */
	public void showActionSuccess(PropertyAction action, Item item, String to) {
		show();
		Sound.Play(mApp, Sound.Keys.POPUP);
		mText2.setText("体力-" + item.StaminaCost);
		if (action.Action == 1
				|| action.Action == 3) {
			mIcon.setImageResource(R.drawable.icon_loot);
			mTitle.setText("做完坏事，快走！");
			mText1.setText(action.Consequence + "");
			mDescription.setText("你对" + to + "的房产使用了" + item.Name
					+ ", 并且打劫了他" + action.Consequence + "块钱。");
		} else if (action.Action == 2) {
			mIcon.setImageResource(R.drawable.icon_time);
			mTitle.setText("做好事，不留名！");
			// Consequence is in seconds here; e.g. 7200 / 60 / 60 gives 2 hours.
			mText1.setText("效果持续" + action.Consequence/60/60 + "小时");
			mDescription.setText("你使用了物品为" + to + "的房产装饰上了" + item.Name
					+ ", 效果将持续"+action.Consequence/60/60+"小时");
		}
	}
}
