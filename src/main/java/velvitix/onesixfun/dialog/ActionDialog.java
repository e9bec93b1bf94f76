/*
 * Shows one inventory item in a dialog with its icon, name and description, and lets the player
 * either use it or open a review box with a counter of remaining characters out of 140. The dialog
 * only records the choice: clicking use sets mIsUse and cancels, and the caller then reads
 * getIsUse, getReviewMsg and getItem to act on it. Views exist only after onCreate has run
 * initView, so getters that touch views need the dialog to have been shown. The user's level and
 * stamina, held on APP, decide which controls are enabled.
 */
package velvitix.onesixfun.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.API;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.service.ImageService;

/**
 * item的action Dialog
 * 
 */
public class ActionDialog extends Dialog {
	private Button buttonUse;
	private Button buttonReview;
	private Button buttonClose;
	private Item mItem;
	private boolean mIsUse = false;
	/**
	 * Drives the review toggle: true means the next click shows the review area, false means it
	 * hides it, and it flips after every click.
	 */
	private boolean mOpen = true;
	private ImageView imageIcon;
	private TextView textViewTitle;
	private TextView textViewInfo;
	private TextView mTips;
	private EditText mReviewEdit;
	private RelativeLayout mReviewContent;
	private TextView mReviewMsg;
	private TextView double_text1;
	private TextView double_text2;
	private ImageView double_icon1;
	private ImageView double_icon2;
	private APP mApp;
	private ImageService mImageService;

	/**
	 * Builds the dialog on an Activity window, while the other constructor uses the APP context
	 * instead; both only store the item and create an ImageService, since views are looked up
	 * later in initView.
	 */
	public ActionDialog(APP app, Activity act, Item item) {
		super(act, R.style.dialog);
		mItem = item;
		mApp = app;
		mImageService = new ImageService(app);
	}

	public ActionDialog(APP app, Item item) {
		super(app, R.style.dialog);
		mItem = item;
		mApp = app;
		mImageService = new ImageService(app);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_action);

		initView();
	}

	private void initView() {
		imageIcon = (ImageView) this
				.findViewById(R.id.itemequipdialog_image_icon);
		// The icon view is tagged with the same key that is passed to ImageService to fetch the
		// item's image.
		imageIcon.setTag("item" + mItem.ItmNum);
		mImageService.getItemIcon("item" + mItem.ItmNum, imageIcon);
		textViewTitle = (TextView) this
				.findViewById(R.id.itemequipdialog_TextView_title);
		textViewTitle.setText(mItem.Name);
		textViewInfo = (TextView) this
				.findViewById(R.id.itemequipdialog_TextView_info);
		textViewInfo.setText(mItem.Desc);

		mReviewEdit = (EditText) this.findViewById(android.R.id.edit);
		// The watcher field is initialised when the object is constructed, so it is ready here; it
		// updates mReviewMsg as the user types.
		mReviewEdit.addTextChangedListener(watcher);

		mReviewContent = (RelativeLayout) this
				.findViewById(R.id.review_content);
		mReviewMsg = (TextView) this.findViewById(R.id.review_msg);

		mTips = (TextView) this.findViewById(R.id.tips);

		buttonReview = (Button) this.findViewById(R.id.itemequip_button_review);
		buttonReview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Because mOpen starts true, the first click reveals the review area and the
				// second hides it again.
				if (mOpen) {
					mReviewContent.setVisibility(View.VISIBLE);
				} else {
					mReviewContent.setVisibility(View.GONE);
				}

				Sound.Play(mApp, Sound.Keys.CLICK);
				mOpen = !mOpen;

			}
		});

		buttonClose = (Button) this.findViewById(R.id.checkindialog_button_close);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.Play(mApp, Sound.Keys.BACK);
				cancel();
			}
		});

		buttonUse = (Button) this.findViewById(R.id.itemequip_button_use);
		// A user below the item's required level gets a disabled review button and a tip naming
		// the required level; the use listener is only attached in the else branch.
		if (mApp.user.getLvl() < mItem.RqrLvl) {
			buttonReview.setBackgroundResource(R.drawable.button_disable);
			buttonReview.setEnabled(false);
			buttonReview.setBackgroundResource(R.drawable.button_disable);
			buttonReview.setEnabled(false);
			mTips.setVisibility(View.VISIBLE);
			mTips.setText("物品要求用户最低等级为" + mItem.RqrLvl + ",您的等级过低");
		} else {

			if (mItem.Act != API.APIItemAction.BUILD.act
					&& mItem.Act != API.APIItemAction.ACTION.act) {
				buttonUse.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						mIsUse = true;

						Sound.Play(mApp, Sound.Keys.CLICK);

						cancel();

					}
				});
			}

			// Use marks the dialog as used and cancels it, so whoever handles the cancel can check
			// getIsUse to tell it apart from a plain close.
			buttonUse.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					mIsUse = true;
					cancel();
				}
			});
		}

		double_text1 = (TextView) this.findViewById(R.id.item_double_text1);
		double_text2 = (TextView) this.findViewById(R.id.item_double_text2);
		double_icon1 = (ImageView) this.findViewById(R.id.item_double_icon1);
		double_icon2 = (ImageView) this.findViewById(R.id.item_double_icon2);

		// ACTION items fill two effect lines: FLOWER items show a duration in hours plus stamina
		// cost, and every other property action shows the share of rent taken plus stamina cost.
		if (mItem.Act == API.APIItemAction.ACTION.act) {

			if (mItem.PropAct == API.APIPropertyAction.FLOWER.action) {
				mReviewEdit.setHint("");
				double_text1.setText("可持续 " + mItem.Consequence + " 小时");
				double_text2.setText("体力 -" + mItem.StaminaCost);
				double_icon1.setImageResource(R.drawable.icon_time);
				double_icon2.setImageResource(R.drawable.icon_stamina);
			} else {
				mReviewEdit.setHint("做坏事，不留名");
				// Consequence is a fraction here; e.g. 0.25 * 100.0 = 25.0, cast to 25 and shown
				// as 25%.
				double_text1.setText("偷取 " + (int) (mItem.Consequence * 100.0) + "% 租金");
				double_text2.setText("体力 -" + mItem.StaminaCost);
				double_icon1.setImageResource(R.drawable.icon_loot);
				double_icon2.setImageResource(R.drawable.icon_stamina);
			}
		}

		// With no stamina left the use button is greyed and disabled after all the branches above
		// have run.
		if (mApp.user.getStamina() <= 0) {
			buttonUse.setTextColor(getContext().getResources().getColor(R.color.graybutton));
			buttonUse.setPressed(true);
			buttonUse.setEnabled(false);
		}
	}

	/**
	 * Returns false until the use button has been clicked.
	 */
	public Boolean getIsUse() {
		return mIsUse;
	}

	/**
	 * mReviewEdit is only assigned in initView, so this needs onCreate to have run.
	 */
	public String getReviewMsg() {
		return mReviewEdit.getText().toString();
	}

	public Item getItem() {
		return mItem;
	}

	/**
	 * Shows how many of 140 characters remain, never below zero: 100 typed gives 140 - 100 = 40,
	 * and 150 typed gives 0.
	 */
	TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.toString().length() >= 140)
				mReviewMsg.setText("可输入字数：0");
			else
				mReviewMsg.setText("可输入字数：" + (140 - s.length()));
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};
}
