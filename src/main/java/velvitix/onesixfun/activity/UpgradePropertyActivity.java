/*
 * Shows what upgrading one property costs and lets the user confirm the upgrade. The property
 * arrives in the starting Intent and is read first, because the views and price lines depend on
 * it. showDetailForUpgrade fills the material slots and equipment slots, computes the discount and
 * runs checkUpgrade, which sets the message and mCanUpgrade. The sharing toggle, the item picker
 * and the sync screen change mIsSns or the equipment, then recompute the discount and recheck.
 * Confirming runs updateJob, which copies the server's new values into the property and returns it
 * to the caller.
 */
package velvitix.onesixfun.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.PropertyUpgradeResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.service.ItemService;
import velvitix.onesixfun.service.PropertyService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.TopBarView;

/**
 * 升级房产
 */
public class UpgradePropertyActivity extends BaseActivity {

	private TopBarView topBarView;

	private TextView mTextCharge;
	private TextView mTextDiscount;
	private TextView mTextTotal;
	private TextView mTextCash;
	private RelativeLayout layoutTopBar;
	private Button buttonComfrim;
	private Button buttonCancel;
	private ImageView image11;
	private ImageView image12;
	private ImageView image13;
	private ImageView image14;
	private Button button11;
	private Button button12;
	private Button button13;
	private Button button14;
	private ImageView image21;
	private ImageView image22;
	private ImageView image23;
	private RelativeLayout mSns;
	/**
	 * Starts true and is only ever cleared, by showMaterial when a required material is missing or
	 * short; checkUpgrade reads it.
	 */
	private boolean mEnoughMarterials = true;
	/**
	 * Non-empty "itemNum|requiredQty" entries in slot order; the same list is also sent to the
	 * upgrade request.
	 */
	private List<String> mItemsForUpgrade = new ArrayList<String>();
	private ImageService mImageService;
	private Property mProperty;
	/**
	 * Rebuilt from zero by calculateDiscount each time, so repeated recalculation never stacks
	 * discounts.
	 */
	private float mDiscount = 0;
	private boolean mIsSns = false;
	private boolean mCanUpgrade = true;
	/**
	 * Set together with mCanUpgrade by checkUpgrade; the confirm button shows it in a dialog when
	 * upgrading is refused.
	 */
	private String mErrorMsg;
	/**
	 * Stays null when the property lists no materials, because the count lookup is skipped then.
	 */
	private List<Item> mItemList;
	private TextView mTextMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_propertyupgrade);

		// Must run before initView, which reads mProperty.CTU.
		getData();
		initView();
		// Created before showDetailForUpgrade, which loads slot icons through it.
		mImageService = new ImageService(App);

		showDetailForUpgrade();

	}

	/**
	 * Requires the starting Intent to carry a serializable Property under "property".
	 */
	private void getData() {
		Bundle bun = this.getIntent().getExtras();
		mProperty = (Property) bun.getSerializable("property");
	}

	private void initView() {
		layoutTopBar = (RelativeLayout) findViewById(R.id.top_content);

		topBarView = new TopBarView(this);
		topBarView.setTitle("升级房产");
		topBarView.setLeftButton();
		layoutTopBar.addView(topBarView);

		mTextCharge = (TextView) findViewById(R.id.propertyupgrage_text_charge);
		mTextCharge.setText(Utility.getStringOfMoney(mProperty.CTU));
		mTextDiscount = (TextView) findViewById(R.id.propertyupgrage_text_discount);
		mTextTotal = (TextView) findViewById(R.id.propertyupgrage_text_total);
		mTextCash = (TextView) findViewById(R.id.propertyupgrage_text_cash);
		mTextMsg = (TextView) findViewById(R.id.propertyupgrage_text_info);

		buttonComfrim = (Button) findViewById(R.id.comfirm_button);
		buttonComfrim.setOnClickListener(comfimListener);

		buttonCancel = (Button) findViewById(R.id.cancel_button);
		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.BACK);
				finish();
			}
		});

		mSns = (RelativeLayout) findViewById(R.id.sns_button);
		mSns.setOnClickListener(msgoffonClick);

		button11 = (Button) findViewById(R.id.pupdata_button_slot11);
		button12 = (Button) findViewById(R.id.pupdata_button_slot12);
		button13 = (Button) findViewById(R.id.pupdata_button_slot13);
		button14 = (Button) findViewById(R.id.pupdata_button_slot14);

		image11 = (ImageView) findViewById(R.id.pupdata_image_slot11);
		image12 = (ImageView) findViewById(R.id.pupdata_slot12);
		image13 = (ImageView) findViewById(R.id.pupdata_slot13);
		image14 = (ImageView) findViewById(R.id.pupdata_slot14);

		image21 = (ImageView) findViewById(R.id.pupdata_slot21);
		// All three equipment slots open the same item picker; which slot was tapped is not passed
		// on.
		image21.setOnClickListener(slotListener);
		image22 = (ImageView) findViewById(R.id.pupdata_slot22);
		image22.setOnClickListener(slotListener);
		image23 = (ImageView) findViewById(R.id.pupdata_slot23);
		image23.setOnClickListener(slotListener);

	}

	private void showDetailForUpgrade() {
		String temp = mProperty.ItemForUpgrade;
		// Each entry has the form "itemNum|requiredQty". showMaterial reads the non-empty entries
		// by slot index.
		ItemForUpgrade = temp.split(";");

		// Skips empty pieces, so "12|3;;" yields only "12|3".
		for (String string : ItemForUpgrade) {
			if (string.length() > 0) {
				mItemsForUpgrade.add(string);
			}
		}

		// Only looks up owned counts when materials exist, so showMaterial never reads a null
		// mItemList.
		if (mItemsForUpgrade.size() > 0) {
			ItemService its = new ItemService(App);
			ListResponse<Item> gir = its.getItemCounts(mItemsForUpgrade.toArray(new String[0]));
			mItemList = gir.List;
			showMaterial(0, image11, button11);
			showMaterial(1, image12, button12);
			showMaterial(2, image13, button13);
			showMaterial(3, image14, button14);
		}

		// When the user has no equipment list, the equipment slots keep their layout images.
		if (App.user.getEquip() != null) {
			showItem(0, image21);
			showItem(1, image22);
			showItem(2, image23);
		}
		
		calculateDiscount();

		mTextCash.setText(String.valueOf(Utility.getStringOfMoney(App.user
				.getCash())));
		mTextCharge.setText(Utility.getStringOfMoney(mProperty.CTU));
		mTextDiscount.setText(Utility.getStringOfMoney((long) mDiscount));
		// Total is the charge minus the discount, e.g. 10000 - 2500 shows 7500.
		mTextTotal.setText(Utility.getStringOfMoney((int) (mProperty.CTU
				- mDiscount)));

		checkUpgrade();
	}

	/**
	 * Each equipped item with EqTo 3 adds CTU times its UpDis, and sharing adds 15%. E.g. CTU
	 * 10000, one such item with UpDis 0.1: 1000 + 1500 = 2500.
	 */
	private void calculateDiscount() {
		mDiscount = 0;

		if (App.user.getEquip() != null && App.user.getEquip().size() > 0) {
			for (Item item : App.user.getEquip()) {
				if (item.EqTo == 3) {
					mDiscount += mProperty.CTU * item.UpDis;
				}
			}
		}
		
		if (mIsSns) {
			mDiscount += mProperty.CTU * 0.15;
		}

	}

	/**
	 * Turns sharing off if it is on. It turns sharing on only if sync is already set up; otherwise
	 * it opens the sync screen, and onActivityResult handles the return.
	 */
	OnClickListener msgoffonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

			Sound.Play(App, Sound.Keys.CLICK);
			if (mIsSns) {
				mIsSns = false;
				calculateDiscount();
				mTextCharge
						.setText(Utility.getStringOfMoney(mProperty.CTU));
				mTextDiscount.setText(Utility
						.getStringOfMoney((long) mDiscount));
				mTextTotal.setText(Utility.getStringOfMoney((int) (mProperty.CTU
						- mDiscount)));
				mSns.setBackgroundResource(R.drawable.button_grey);

			} else if (App.setting.snsSync()) {
				mIsSns = true;
				calculateDiscount();
				mTextCharge
						.setText(Utility.getStringOfMoney(mProperty.CTU));
				mTextDiscount.setText(Utility
						.getStringOfMoney((long) mDiscount));
				mTextTotal.setText(Utility.getStringOfMoney((int) (mProperty.CTU
						- mDiscount)));
				mSns.setBackgroundResource(R.drawable.button_orange);
			} else {
				Intent listIntent = new Intent();
				listIntent.setClass(UpgradePropertyActivity.this,
						SnsSyncActivity.class);
				UpgradePropertyActivity.this.startActivityForResult(listIntent,
						16);
			}

			// The discount may have changed, so whether upgrading is allowed is checked again
			// against the new total.
			checkUpgrade();

		}
	};
	/**
	 * Raw result of splitting mProperty.ItemForUpgrade. Entry n of mItemsForUpgrade feeds material
	 * slot n.
	 */
	String[] ItemForUpgrade = null;

	/**
	 * Fills material slot index from entry index. E.g. "12|3" with 2 owned shows "2/3" in red and
	 * blocks the upgrade.
	 */
	private void showMaterial(int index, ImageView icon, Button text) {
		if (mItemsForUpgrade.size() > index) {
			String[] tempItem = mItemsForUpgrade.get(index).split("\\|");

			int ItemNum = Integer.parseInt(tempItem[0]);

			icon.setTag("item" + ItemNum);
			mImageService.getItemIcon("item" + ItemNum, icon);

			Item material = null;
			// Scans the whole list, so if the item number appears twice the last match wins.
			for (Item i : mItemList) {
				if (i.ItmNum == ItemNum) {
					material = i;
				}
			}

			text.setText((material != null ? material.Qty : 0) + "/"
					+ tempItem[1]);

			// An item absent from the count list counts as 0 owned.
			if (material != null) {
				if (material.Qty < Integer.parseInt(tempItem[1])) {
					text.setTextColor(Color.RED);
					mEnoughMarterials = false;
				}
			} else {
				text.setTextColor(Color.RED);
				mEnoughMarterials = false;
			}
		} else {
			// Unused slots hide their count; the icon is not touched.
			text.setVisibility(View.GONE);
		}
	}

	private void showItem(int index, ImageView icon) {
		if (App.user.getEquip().size() > index) {

			int itemNum = App.user.getEquip().get(index).ItmNum;
			icon.setTag("item" + itemNum);
			mImageService.getItemIcon("item" + itemNum, icon);
		} else {
			// Clears a slot left over from a previous equipment list.
			icon.setImageDrawable(null);
		}
	}

	/**
	 * Opens the picker in equip mode for the property-upgrade target; the result returns with
	 * request code 15.
	 */
	private OnClickListener slotListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			Intent listIntent = new Intent();

			Bundle bun = new Bundle();

			bun.putInt("act", API.APIItemAction.EQUIP.act);
			bun.putInt("eqto", API.APIItemEquipTo.PROPERTY_UPGRADE.eqTo);
			listIntent.putExtras(bun);

			listIntent.setClass(UpgradePropertyActivity.this,
					ItemSelectActivity.class);

			UpgradePropertyActivity.this.startActivityForResult(listIntent,
					15);

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 16) {
			// Turns sharing on only if sync now succeeded; otherwise nothing changes.
			if (App.setting.snsSync()) {
				mIsSns = true;
				calculateDiscount();
				mTextCharge
						.setText(Utility.getStringOfMoney(mProperty.CTU));
				mTextDiscount.setText(Utility
						.getStringOfMoney((long) mDiscount));
				mTextTotal.setText(Utility.getStringOfMoney((int) (mProperty.CTU
						- mDiscount)));
				mSns.setBackgroundResource(R.drawable.button_orange);
				checkUpgrade();
			}

		} else if (requestCode == 15
				&& App.user.getEquip() != null) {
			showItem(0, image21);
			showItem(1, image22);
			showItem(2, image23);
			calculateDiscount();
			mTextDiscount.setText(Utility
					.getStringOfMoney((long) mDiscount));
			mTextTotal.setText(Utility.getStringOfMoney((int) (mProperty.CTU
					- mDiscount)));
			checkUpgrade();
		}
	}

	/**
	 * Checks run in order and the first failure wins. E.g. a maxed property (CTU 0) reports that
	 * even when cash is short.
	 */
	private void checkUpgrade() {
		if (mProperty.CTU == 0) {
			mErrorMsg = "该房产已经升到最高等级";
			mCanUpgrade = false;
		} else if (mProperty.CTU - mDiscount > App.user.getCash()) {
			mErrorMsg = "现金不足";
			mCanUpgrade = false;
		} else if (mProperty.CLevel == App.user.getMPL()) {
			mErrorMsg = "您的等级过低，不能再升级此处房产";
			mCanUpgrade = false;
		} else if (!mEnoughMarterials) {
			mErrorMsg = "升级房产所需材料不足";
			mCanUpgrade = false;
		} else {
			mErrorMsg = "该房产的租金将被自动收取！";
			mCanUpgrade = true;
		}
		mTextMsg.setText(mErrorMsg);
	}

	private OnClickListener comfimListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			// Relies on the result of the last checkUpgrade rather than checking again.
			if (mCanUpgrade) {
				startAsyncJob(updateJob);
			} else {
				AlertDialog mDialog = new AlertDialog(
						UpgradePropertyActivity.this, App);
				mDialog.show();
				mDialog.showError("提示", mErrorMsg, 0);
			}

		}
	};

	AsyncJob<PropertyUpgradeResponse> updateJob = new AsyncJob<PropertyUpgradeResponse>(
			false) {

		Dialog_Loading loading;

		@Override
		public void preExecute() {
			loading = new Dialog_Loading(UpgradePropertyActivity.this, "处理中...");
			loading.show();
		}

		@Override
		public PropertyUpgradeResponse start() {
			PropertyService pService = new PropertyService(App);
			// Sends the property id, the required materials, the owned counts and whether the
			// sharing discount applies.
			return pService.upgrade(mProperty.Pid, mItemsForUpgrade, mItemList,
					mIsSns);
		}

		@Override
		public void onSuccess(PropertyUpgradeResponse result) {
			// Copies the upgraded values into the same Property object that is passed back to the
			// caller.
			loading.cancel();

			mProperty.MRent = result.MRent;
			mProperty.RentTick = result.RentTick;
			mProperty.CLevel = result.CLevel;
			mProperty.CTU = result.CTU;
			mProperty.Growth = result.Growth;
			// CValue accumulates the growth on top of its previous value, unlike the fields
			// replaced above.
			mProperty.CValue += result.Growth;
			mProperty.Asset = result.Asset;
			mProperty.ItemForUpgrade = result.ItemForUpgrade;
			// Stored in seconds, marking the rent as just collected.
			mProperty.LastCollectTime = Calendar.getInstance()
					.getTimeInMillis() / 1000;
			
			boolean canback = true;
			Intent intent = null;
			// If the returned status is neither NORMAL nor FLOWER and actions came back, the
			// actions are stored, a toast is shown and no result is set. The caller then receives
			// RESULT_CANCELED.
			if (Property.PropertyStatus.get(result.GStatus) != Property.PropertyStatus.NORMAL
					&& Property.PropertyStatus.get(result.GStatus) != Property.PropertyStatus.FLOWER
					&& result.Actions != null) {
				mProperty.setAction(result.Actions);
				Toast.makeText(UpgradePropertyActivity.this, "房产被破坏，不能进行升级", Toast.LENGTH_SHORT).show();
				canback = false;
			} else {
				Bundle bun = new Bundle();
				bun.putSerializable("property", mProperty);
				intent = new Intent();
				intent.putExtras(bun);
			}

			if (canback) {
				setResult(Activity.RESULT_OK, intent);
			}

			finish();
		}

		@Override
		public void onError(PropertyUpgradeResponse result) {
			AlertDialog mDialog = new AlertDialog(UpgradePropertyActivity.this,
					App);
			mDialog.show();
			mDialog.showError("提示", result.ErrMsg, 0);
			loading.cancel();
		}

	};

}
