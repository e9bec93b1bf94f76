/*
 * Shows the price, check-in count, owner count and trend of one property and lets the user buy it.
 * onCreate reads the int extra "type": 105 fills the screen from App.user's last location, and 106
 * fills it from a Property passed in the "property" extra. Either path sets mLocationId, which
 * buyPro later sends with the mIsSns flag to PropertyService.buy on a background job. The SNS
 * toggle and onActivityResult share mIsSns and rewrite the expense text so it shows a 5% deduction
 * beside the price. On success a type 106 caller gets the bought Property back as RESULT_OK, while
 * any other type opens PropertyActivity instead.
 */
package velvitix.onesixfun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.Sound.Keys;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.service.PropertyService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.TopBarView;

/**
 * 购买房产页
 * 
 */
public class BuyPropertyActivity extends BaseActivity {
	
	private RelativeLayout layoutTopBar;
	private ImageView imageUpdown;
	private RelativeLayout mSns;
	private TextView textViewExpense;
	private TextView textViewCtotal;
	private TextView textViewPtotal;
	private TextView textViewPlast;
	private Button buttonCancel;
	private Button buttonComfirm;

	private TopBarView topBarView;
	/**
	 * Launch mode from the "type" extra; only 105 and 106 change anything, and the SNS listener,
	 * the purchase result and onActivityResult all branch on it.
	 */
	private int mType;

	private boolean mIsSns = false; // 是否需要SNS同步
	private int mLocationId = 0; // 所在地点ID
	private Property mProperty; // 房产信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_propertybuy);
		initView();

		// getExtras() is used without a null check, so the caller must pass a bundle holding
		// "type"; for any other type nothing is filled in and mLocationId stays 0.
		mType = getIntent().getExtras().getInt("type");
		if (mType == 105) {
			showDataFromMain();
		}

		if (mType == 106) {
			showDataFromList();
		}

	}

	private void initView() {
		
		layoutTopBar = (RelativeLayout) findViewById(R.id.top_content);
		topBarView = new TopBarView(this);
		topBarView.setTitle("购买房产");
		topBarView.setLeftButton();
		layoutTopBar.addView(topBarView);

		imageUpdown = (ImageView) findViewById(R.id.propertybuy_image_updown);
		mSns = (RelativeLayout) findViewById(R.id.sns_button);
		textViewExpense = (TextView) findViewById(R.id.propertybuy_text_expense);
		textViewCtotal = (TextView) findViewById(R.id.propertybuy_text_checktotal);
		textViewPtotal = (TextView) findViewById(R.id.propertybuy_text_ptotal);
		textViewPlast = (TextView) findViewById(R.id.propertybuy_text_total);
		// Remaining purchases are getMP() minus getCProp(); for example 5 and 3 give "您还可以购买2处房产".
		textViewPlast.setText("您还可以购买"
				+ String.valueOf(App.user.getMP() - App.user.getCProp()) + "处房产");
		buttonCancel = (Button) findViewById(R.id.cancel_button);
		buttonCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//btnsound
				Sound.Play(App, Keys.CLICK);
						
				finish();
			}
			
		});
		buttonComfirm = (Button) findViewById(R.id.comfirm_button);
		
		// When no purchases remain, the confirm button is greyed and gets no listener, and the SNS
		// toggle is not wired either, so neither reacts to taps.
		if (App.user.getMP() - App.user.getCProp() == 0) {
			 buttonComfirm.setBackgroundResource(R.drawable.button_grey);
		} 
		else {
			buttonComfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//btnsound
					Sound.Play(App, Keys.CLICK);
					
					buyPro();
				}
			});

			mSns.setOnClickListener(msgoffonClick);
		}

	}

	/**
	 * Turning SNS off restores the plain price. Turning it on works only when the global sync
	 * setting is already on; the price is then followed by 5% of it in brackets with a minus, e.g.
	 * a value of 1000 shows as the money strings "1000(-50)". With the setting off,
	 * SnsSyncActivity opens with request code 16, and onActivityResult completes the switch.
	 */
	OnClickListener msgoffonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mIsSns) {

				mIsSns = false;
				mSns.setBackgroundResource(R.drawable.button_grey);

				if (mType == 105) {
					textViewExpense.setText(Utility.getStringOfMoney(App.user
							.getLastLocationValue()));
				}

				if (mType == 106) {
					textViewExpense.setText(Utility.getStringOfMoney(mProperty.CValue));
				}
			}

			else {
				// 已开启SNS同步时直接切换
				if (App.setting.snsSync()) {
					mIsSns = true;
					mSns.setBackgroundResource(R.drawable.button_orange);

					if (mType == 105) {
						textViewExpense.setText(Utility
								.getStringOfMoney(App.user.getLastLocationValue())
								+ "(-"
								+ Utility.getStringOfMoney(((long) (App.user
										.getLastLocationValue() * 0.05)))
								+ ")");
					}
					if (mType == 106) {
						textViewExpense.setText(Utility
								.getStringOfMoney(mProperty.CValue)
								+ "(-"
								+ Utility.getStringOfMoney(((long) (mProperty.CValue * 0.05)))
								+ ")");
					}
				} else {
					// 跳转至SNS同步设置界面
					Intent intent = new Intent();
					intent.setClass(BuyPropertyActivity.this,
							SnsSyncActivity.class);
					startActivityForResult(intent, 16);
				}
			}

		}
	};



	private void showDataFromMain() {

		// In type 105 the location to buy is the user's last location, and buyPro sends this id.
		mLocationId = App.user.getLastLocationId();

		// 显示
		textViewExpense.setText(Utility.getStringOfMoney(App.user
				.getLastLocationValue()));
		textViewCtotal.setText(String.valueOf(App.user
				.getLastLocationTotalCheckin()));
		textViewPtotal.setText(String.valueOf(App.user.getTotalOwner()));
		int trend = App.user.getTrend();

		setImage(trend);
	}

	private void showDataFromList() {

		mProperty = (Property) getIntent().getExtras().getSerializable(
				"property");

		textViewExpense.setText(Utility
				.getStringOfMoney(mProperty.CValue));
		textViewCtotal.setText(String.valueOf(mProperty.TotalCheckin));
		textViewPtotal.setText(String.valueOf(mProperty.TotalOwner));
		mLocationId = mProperty.Lid;

		setImage(mProperty.Trend);
	}

	/**
	 * Trend codes 0, 1 and 2 each pick an image; any other value leaves the image as the layout
	 * set it.
	 */
	private void setImage(int trend) {
		switch (trend) {
		case 1:
			imageUpdown.setImageResource(R.drawable.trend1);
			break;
		case 2:
			imageUpdown.setImageResource(R.drawable.trend2);
			break;
		case 0:
			imageUpdown.setImageResource(R.drawable.trend0);
			break;
		}
	}

	/**
	 * 购买房产
	 */
	private void buyPro() {
		// preExecute creates the loading dialog that both onSuccess and onError cancel, so those
		// callbacks depend on preExecute having run first. start sends mLocationId and the current
		// mIsSns to the purchase call.
		AsyncJob<Property> proJob = new AsyncJob<Property>(true) {
			Dialog_Loading loading;

			@Override
			public Property start() {
				PropertyService propertyService = new PropertyService(App);

				return propertyService.buy(mLocationId, mIsSns);
			}

			@Override
			public void onSuccess(Property result) {
				loading.cancel();

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// BuyPropertyListActivity opens this screen as type 106 and gets the bought
				// Property under "property" with RESULT_OK. Other types open PropertyActivity with
				// "newProp" set to true. Both paths close this screen.
				if (mType == 106) {
					bundle.putSerializable("property",result);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					bundle.putBoolean("newProp", true);
					intent.putExtras(bundle);
					intent.setClass(BuyPropertyActivity.this,
							PropertyActivity.class);
					startActivity(intent);
					finish();
				}

			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(BuyPropertyActivity.this, "操作中...");
				loading.show();
			}

			@Override
			public void onError(Property property) {
				loading.cancel();

				AlertDialog mDialog = new AlertDialog(BuyPropertyActivity.this,
						App);
				mDialog.show();
				// The message shown is the ErrMsg carried by the failed response.
				mDialog.showError("错误提示",property.ErrMsg,0);

			}
		};

		startAsyncJob(proJob);
	}

	@Override
	protected void onActivityResult(int RequestCode, int resultCode, Intent data) {
		super.onActivityResult(RequestCode, resultCode, data);

		// Request 16 is the SnsSyncActivity launch from the toggle. The result code is ignored and
		// the setting is read again, so if sync is still off the toggle stays off and the price is
		// unchanged.
		if (RequestCode == 16) {
			if (App.setting.snsSync()) {
				mIsSns = true;
				mSns.setBackgroundResource(R.drawable.button_orange);

				if (mType == 105) {
					textViewExpense.setText(Utility.getStringOfMoney(App.user.getLastLocationValue())
							+ "(-" + Utility.getStringOfMoney(((long) (App.user.getLastLocationValue() * 0.05)))
							+ ")");
				}

				if (mType == 106) {
					textViewExpense.setText(Utility.getStringOfMoney(mProperty.CValue)
							+ "(-" + Utility.getStringOfMoney(((long) (mProperty.CValue * 0.05)))
							+ ")");
				}
			}
		}
	}

}
