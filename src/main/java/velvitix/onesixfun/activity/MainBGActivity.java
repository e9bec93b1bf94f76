/*
 * Lets the user choose between two main-page backgrounds: the default one and the one saved as
 * "60011". defalutBGOntick() reads the current value from App.setting. That result drives which
 * row shows the tick in showTick() and which row responds to a click. A valid choice goes through
 * setBg(), which saves the value in an AsyncJob behind a loading dialog and closes the screen on
 * success. When App.user.getFeatured() is null, the second row opens ShopActivity instead.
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

public class MainBGActivity extends BaseActivity {
	private RelativeLayout layoutTopBar;
    private TopBarView topBarView;
	private View layoutDefalut;
	private View layoutArctic;

	private ImageView imageDefalut;
	private ImageView imageArctic;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_mainbg);
        initView();
        // showTick() must run after initView(), because it writes to the image views that
        // initView() looks up.
        showTick();
    }

	private void initView() {
		layoutTopBar = (RelativeLayout) this.findViewById(R.id.mbg_layout_topBar);
        topBarView = new TopBarView(this);        
        topBarView.setLeftButton();
        topBarView.setTitle("主页背景");
        layoutTopBar.addView(topBarView);
        
        layoutDefalut=this.findViewById(R.id.mbg_layout_defalut);
        layoutDefalut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
	            Sound.Play(App, Sound.Keys.CLICK);
	            // Responds only while the second background is current. Saving "" counts as the
	            // default, because defalutBGOntick() treats any value other than "60011" as the
	            // default.
	            if (!defalutBGOntick()) {
	            	setBg("");
				}
			}
		});
        
        layoutArctic=this.findViewById(R.id.mbg_layout_south);
        layoutArctic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
	            Sound.Play(App, Sound.Keys.CLICK);
	            // Responds only while the default is current. If the featured list exists but
	            // lacks "60011", the click does nothing.
	            if(defalutBGOntick()){
	            	if (App.user.getFeatured()!=null) {
		            	if (App.user.getFeatured().contains("60011")) {
		            		setBg("60011");
						}
					}else{
						// With no featured list at all, the user is sent to ShopActivity and this
						// screen closes.
						Intent intent = new Intent();
						intent.setClass(MainBGActivity.this, ShopActivity.class);
						startActivity(intent);
						MainBGActivity.this.finish();
					}
	            }
			}
		});
        
        imageDefalut=(ImageView)this.findViewById(R.id.mbg_image_defalut);
        imageArctic=(ImageView)this.findViewById(R.id.mbg_image_south);
	}
	
	private void showTick(){
		if (defalutBGOntick()) {
			imageDefalut.setImageResource(R.drawable.tick);
			imageArctic.setImageDrawable(null);
		}else{
			imageArctic.setImageResource(R.drawable.tick);
			imageDefalut.setImageDrawable(null);
		}
	}
	
	private void setBg(final String itemNum) {
		AsyncJob<BaseResponse> setBgJob = new AsyncJob<BaseResponse>(true) {
			Dialog_Loading loading;
			@Override
			public void onError(BaseResponse result) {
				loading.cancel();
				new AlertDialog(MainBGActivity.this,App).showError("出错了!", result.ErrMsg, R.drawable.exclamation);
			}

			@Override
			public void onSuccess(BaseResponse result) {
				loading.cancel();
				MainBGActivity.this.finish();
			}

			@Override
			public void preExecute() {
				// The dialog is created in preExecute(), which the callbacks below rely on, since
				// both of them cancel it.
				loading= new Dialog_Loading(MainBGActivity.this, "加载中...");
				loading.show();
			}

			@Override
			public BaseResponse start() {
				// The BaseResponse returned here decides whether onSuccess or onError runs.
				return App.setting.setMainBG(itemNum);
			}
		};
		startAsyncJob(setBgJob);
	}
	
	private boolean defalutBGOntick(){
		// Gives true for null, for "" and for any other value, and false only for exactly "60011".
		return App.setting.getMainBG()==null ||!App.setting.getMainBG().equals(String.valueOf("60011"));
	}
}
