/*
 * Confirmation page for selling one Property received under the "property" extra. It shows the
 * property's current value, buy date and growth, and on confirm sends its Pid and the SNS flag to
 * PropertyService.sell. The SNS toggle adds a 5% bonus to the displayed price when turned on. If
 * SNS sync is not set up yet, it opens SnsSyncActivity with request code 16, and onActivityResult
 * turns the toggle on if sync is configured afterwards. Both successful outcomes finish with
 * RESULT_OK; errors keep the page open.
 */
package velvitix.onesixfun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import velvitix.onesixfun.api.response.PropertySellResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.app.Sound.Keys;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.orm.entity.Property.PropertyStatus;
import velvitix.onesixfun.service.PropertyService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.TopBarView;

public class SellPropertyActivity extends BaseActivity {

	private RelativeLayout layoutTopBar;
	private TopBarView topBarView;
	private TextView textViewPrice;
	private TextView textViewBuytime;
	private TextView textViewValueadd;
	private Button buttonComfirm;
	private Button buttonCancel;
	private RelativeLayout mSns;

	private Property mProperty;
	/**
	 * Starts off and is sent with the sell request; only the toggle listener and the return from
	 * SnsSyncActivity change it.
	 */
	private boolean mIsSns = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_propertysell);

		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry a Property under "property"; showData and sellPro read
		// it without any check.
		mProperty = (Property) bundle.getSerializable("property");
		initView();
		showData();
	}

	private void initView() {
		layoutTopBar = (RelativeLayout) findViewById(R.id.top_content);
		topBarView = new TopBarView(this);
		topBarView.setTitle("售出房产");
		topBarView.setLeftButton();
		layoutTopBar.addView(topBarView);

		textViewPrice = (TextView) findViewById(R.id.propertysell_text_price);
		textViewBuytime = (TextView) findViewById(R.id.propertysell_text_buytime);
		textViewValueadd = (TextView) findViewById(R.id.propertysell_text_valueadd);

		buttonComfirm = (Button) findViewById(R.id.comfirm_button);
		buttonComfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping confirm starts the sale at once; there is no second prompt.
				Sound.Play(App, Keys.CASHOUT);
				sellPro();
			}
		});

		buttonCancel = (Button) findViewById(R.id.cancel_button);
		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Keys.BACK);
				finish();
			}
		});

		mSns = (RelativeLayout) findViewById(R.id.sns_button);
		mSns.setOnClickListener(msgoffonClick);

	}

	private void showData() {
		// CValue and Growth go through Utility.getStringOfMoney, while BuyDate is shown exactly as
		// received.
		textViewPrice.setText(Utility.getStringOfMoney(mProperty.CValue));
		textViewBuytime.setText(mProperty.BuyDate);
		textViewValueadd.setText(Utility.getStringOfMoney(mProperty.Growth));
	}

	private void sellPro() {

		AsyncJob<PropertySellResponse> proJob = new AsyncJob<PropertySellResponse>(
				true) {

			Dialog_Loading loading;

			@Override
			public PropertySellResponse start() {
				// The SNS flag sent is whatever the toggle shows at the moment of confirming.
				return new PropertyService(App).sell(mProperty.Pid, mIsSns);
			}

			@Override
			public void onError(PropertySellResponse response) {
				// No result is set here, so backing out afterwards returns the default result to
				// the caller.
				loading.cancel();
				final AlertDialog mDialog = new AlertDialog(
						SellPropertyActivity.this, App);
				mDialog.showError("错误提示", response.ErrMsg,
						0);
			}

			@Override
			public void onSuccess(PropertySellResponse response) {
				loading.cancel();
				// The sale is refused only when the status is neither NORMAL nor FLOWER and the
				// server returned actions. In that case the local property gets those actions and
				// is returned to the caller with RESULT_OK, which shows it in place of the old one.
				if ((PropertyStatus.get(response.GStatus) != PropertyStatus.NORMAL)
						&& (PropertyStatus.get(response.GStatus) != PropertyStatus.FLOWER)
						&& (null != response.Actions)) {
					mProperty.setAction(response.Actions);
					Bundle bundle = new Bundle();
					bundle.putSerializable("property", mProperty);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					Toast.makeText(SellPropertyActivity.this, "房产被破坏，不能卖出",
							Toast.LENGTH_SHORT).show();
				} else {
					// RESULT_OK without data tells the caller that the property was sold.
					setResult(Activity.RESULT_OK);
				}
				finish();
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(SellPropertyActivity.this, "操作中...");
				loading.show();
			}
		};
		startAsyncJob(proJob);
	}

	View.OnClickListener msgoffonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Sound.Play(App, Keys.CLICK);
			if (mIsSns) {
				mIsSns = false;
				// Turning off restores the plain price text without the bonus.
				mSns.setBackgroundResource(R.drawable.button_grey);
				textViewPrice.setText(Utility.getStringOfMoney(mProperty.CValue));
			} else {
				// The toggle can switch on directly only when SNS sync is already configured.
				if (App.setting.snsSync()) {

					mIsSns = true;
					mSns.setBackgroundResource(R.drawable.button_orange);
					// The bonus is 5% of CValue truncated by the long cast: CValue 1000 gives 50,
					// and CValue 999 gives 49.95, shown as 49.
					textViewPrice.setText(Utility.getStringOfMoney(mProperty.CValue)
							+ "(+"
							+ Utility.getStringOfMoney((long) (mProperty.CValue * 0.05))
							+ ")");

				} else {

					Intent intent = new Intent();
					intent.setClass(SellPropertyActivity.this,
							SnsSyncActivity.class);
					// Request code 16 is matched in onActivityResult to finish turning the toggle
					// on.
					startActivityForResult(intent, 16);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The resultCode is ignored; only whether SNS sync is configured after returning decides,
		// so backing out of setup leaves the toggle off.
		if (requestCode == 16) {
			if (App.setting.snsSync()) {
				mIsSns = true;
				textViewPrice.setText(Utility.getStringOfMoney(mProperty.CValue)
						+ "(+"
						+ Utility.getStringOfMoney((long) (mProperty.CValue * 0.05))
						+ ")");
				mSns.setBackgroundResource(R.drawable.button_orange);
			}
		}
	}

}
