/*
 * Shows two property background choices, ticks the one currently stored in App.setting and changes
 * it through the server. defalutBGOntick decides which row is current, and showTick draws the tick
 * once at creation. Each row's click does one of three things: nothing for the row already ticked,
 * a call to setBg, or opening ShopActivity when App.user.getFeatured() lacks "60010". setBg sends
 * the new value in an AsyncJob and closes the screen with result code 19 on success.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.view.TopBarView;

public class PropertyBGActivity extends BaseActivity {

	/**
	 * 顶部标题栏
	 */
	private RelativeLayout layoutTopBar;
	private TopBarView topBarView;

	/** 默认背景 */
	private View layoutDefalut;
	private ImageView imageDefalut;

	/** 远方风景 */
	private View layoutFaraway;
	private ImageView imageFaraWay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_propertybg);
		initView();
		showTick();
	}

	private void initView() {
		layoutTopBar = (RelativeLayout) findViewById(R.id.pbg_layout_topBar);
		topBarView = new TopBarView(PropertyBGActivity.this);
		topBarView.setLeftButton();
		topBarView.setTitle("房产背景");
		layoutTopBar.addView(topBarView);

		layoutDefalut = findViewById(R.id.pbg_layout_defalut);
		layoutDefalut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				// Only reached when the stored background is "60010"; tapping the already ticked
				// default row sends nothing.
				if (!defalutBGOntick())
					setBg("");
			}
		});

		layoutFaraway = findViewById(R.id.pbg_layout_faraway);
		layoutFaraway.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				if (defalutBGOntick()) {
					// The null check must come first so contains is never called on a null value.
					if (App.user.getFeatured() != null
							&& App.user.getFeatured().contains("60010")) {
						setBg("60010");
					} else {
						Intent intent = new Intent();
						intent.setClass(PropertyBGActivity.this,
								ShopActivity.class);
						// Request code 18; this path changes no setting itself.
						startActivityForResult(intent, 18);
					}
				}
			}
		});

		imageDefalut = (ImageView) findViewById(R.id.pbg_image_defalut);
		imageFaraWay = (ImageView) findViewById(R.id.pbg_image_faraway);
	}

	private void showTick() {
		if (defalutBGOntick()) {
			imageDefalut.setImageResource(R.drawable.tick);
			imageFaraWay.setImageDrawable(null);
		} else {
			imageFaraWay.setImageResource(R.drawable.tick);
			imageDefalut.setImageDrawable(null);
		}
	}

	private void setBg(final String itemNum) {
		AsyncJob<BaseResponse> setBgJob = new AsyncJob<BaseResponse>(true) {
			Dialog_Loading loading;

			@Override
			public void onError(BaseResponse result) {
				loading.cancel();
				new AlertDialog(PropertyBGActivity.this, App).showError("出错了!",
						result.ErrMsg, R.drawable.exclamation);
			}

			@Override
			public void onSuccess(BaseResponse result) {
				loading.cancel();
				// The screen closes instead of refreshing, so showTick never runs again for this
				// instance.
				setResult(19);
				finish();
			}

			@Override
			public void preExecute() {
				loading = new Dialog_Loading(PropertyBGActivity.this, "加载中...");
				loading.show();
			}

			@Override
			public BaseResponse start() {
				return App.setting.setPropertyBG(itemNum);
			}
		};
		this.startAsyncJob(setBgJob);
	}

	/**
	 * Example: a stored null or any other text gives true; only the exact string "60010" gives
	 * false.
	 */
	private boolean defalutBGOntick() {
		if (App.setting.getPropertyBG() == null
				|| !App.setting.getPropertyBG().equals(String.valueOf("60010"))) {
			return true;
		} else {
			return false;
		}
	}
}
