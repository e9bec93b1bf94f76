/*
 * Lets the user link accounts on four social networks and shows which ones are linked. Each
 * network's row opens a SnsLoginDialog carrying that network's id. When the dialog closes with
 * success, loginSns passes the name and password to the matching App.setting setter on an
 * AsyncJob. A tick image next to each network is visible whenever App.setting holds a username for
 * it, and the ticks are refreshed in onResume and again after each successful save. The back
 * button returns RESULT_OK to the caller before finishing.
 */
package velvitix.onesixfun.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.dialog.SnsLoginDialog;
import velvitix.onesixfun.view.OrangeBarView;
import velvitix.onesixfun.view.TopBarView;

public class SnsSyncActivity extends BaseActivity {
	private RelativeLayout layoutTopBar;
	private TopBarView topBarView;
	private RelativeLayout onrangeBar;

    private View buttonKaixin;
    private View buttonSina;
    private View buttonRenren;
    private View buttonJiepan;
    /**
     * The tick fields are assigned in showTick, not in initView, so they are set only once
     * onResume has run; loginSns's onSuccess depends on that.
     */
    private ImageView imageKaixinTick;
    private ImageView imageSinaTick;
    private ImageView imageRenrenTick;
    private ImageView imageJiepanTick;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_snssync);
		initView();		
	}
	
	// SNS ids: 100 Sina, 101 Renren, 102 Kaixin001, 104 Jiepang
	private void initView(){
		layoutTopBar = (RelativeLayout) findViewById(R.id.topBar);
		topBarView = new TopBarView(this);
		topBarView.setLeftButton(R.drawable.topbar_back, new lListener());
		topBarView.setTitle("同步社区");
		layoutTopBar.addView(topBarView);
		
		onrangeBar= (RelativeLayout) findViewById(R.id.snssync_onrangebar);
		OrangeBarView orange = new OrangeBarView(App, this);
		orange.setTitle("所有信息");
		orange.setIcon(R.drawable.tagline_sns);
		onrangeBar.addView(orange.getView());
		
        buttonSina = findViewById(R.id.sns_layoutsina);
        buttonSina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
    			Sound.Play(App,Sound.Keys.POPUP);
    			// 100 is passed both to the dialog and, on success, to loginSns. Each of the four
    			// listeners repeats this block with its own id.
    			final SnsLoginDialog loginDialog = new SnsLoginDialog(SnsSyncActivity.this, 100, App);
    			loginDialog.show();
    			loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				
    				@Override
    				public void onCancel(DialogInterface dialog) {
    					// isSucesss has three states. Null means the dialog closed without a
    					// submit and nothing happens. False means the name or password was
    					// incomplete, and a toast asks for both. True starts the login.
    					if(loginDialog.isSucesss() == null){
    						return;
    					}
    					if(loginDialog.isSucesss()){
    						loginSns(loginDialog.getName(), loginDialog.getPassword(),
    								100);
    					}
    					else{
    						Toast.makeText(SnsSyncActivity.this, "请填入完整的用户名及密码！",
    								Toast.LENGTH_SHORT).show();
    					}
    				}
    			});
            	
            }
        });

        buttonKaixin = findViewById(R.id.sns_layoutkaixin);
        buttonKaixin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
    			Sound.Play(App,Sound.Keys.POPUP);
    			// Same flow as the Sina row, with id 102 for both the dialog and loginSns.
    			final SnsLoginDialog loginDialog = new SnsLoginDialog(SnsSyncActivity.this, 102,App);
    			loginDialog.show();
    			loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				
    				@Override
    				public void onCancel(DialogInterface dialog) {
    					if(loginDialog.isSucesss() == null){
    						return;
    					}
    					if(loginDialog.isSucesss()){
    						loginSns(loginDialog.getName(), loginDialog.getPassword(),
    								102);
    					}
    					else{
    						Toast.makeText(SnsSyncActivity.this, "请填入完整的用户名及密码！",
    								Toast.LENGTH_SHORT).show();
    					}
    				}
    			});

            }
        });

        buttonRenren = findViewById(R.id.sns_layoutrenren);
        buttonRenren.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
    			Sound.Play(App,Sound.Keys.POPUP);
    			// Same flow, with id 101.
    			final SnsLoginDialog loginDialog = new SnsLoginDialog(SnsSyncActivity.this, 101,App);
    			loginDialog.show();
    			loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				
    				@Override
    				public void onCancel(DialogInterface dialog) {
    					if(loginDialog.isSucesss() == null){
    						return;
    					}
    					if(loginDialog.isSucesss()){
    						loginSns(loginDialog.getName(), loginDialog.getPassword(),
    								101);
    					}
    					else{
    						Toast.makeText(SnsSyncActivity.this, "请填入完整的用户名及密码！",
    								Toast.LENGTH_SHORT).show();
    					}
    				}
    			});
            }
        });
        
        buttonJiepan = findViewById(R.id.sns_layoutjiepan);
        buttonJiepan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
    			Sound.Play(App,Sound.Keys.POPUP);
    			// Same flow, with id 104.
    			final SnsLoginDialog loginDialog = new SnsLoginDialog(SnsSyncActivity.this, 104,App);
    			loginDialog.show();
    			loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				
    				@Override
    				public void onCancel(DialogInterface dialog) {
    					if(loginDialog.isSucesss() == null){
    						return;
    					}
    					if(loginDialog.isSucesss()){
    						loginSns(loginDialog.getName(), loginDialog.getPassword(),
    								104);
    					}
    					else{
    						Toast.makeText(SnsSyncActivity.this, "请填入完整的用户名及密码！",
    								Toast.LENGTH_SHORT).show();
    					}
    				}
    			});
            }
        });
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Running showTick on every resume means the ticks reflect App.setting each time this
		// screen returns to the foreground.
		showTick();
	}
	
	private void showTick(){
		imageKaixinTick = (ImageView) findViewById(R.id.sns_image_kaixin);
		imageSinaTick = (ImageView) findViewById(R.id.sns_image_sina);
		imageRenrenTick = (ImageView) findViewById(R.id.sns_image_renren);	
		imageJiepanTick = (ImageView) findViewById(R.id.sns_image_jiepan);	
		
		// A non-null username from App.setting counts as linked, whatever its content.
		if(App.setting.getKaixin001UN() != null){
			imageKaixinTick.setVisibility(View.VISIBLE);
		}else{
			imageKaixinTick.setVisibility(View.GONE);
		}
		
		if(App.setting.getRenrenUN() != null){
			imageRenrenTick.setVisibility(View.VISIBLE);
		}else{
			imageRenrenTick.setVisibility(View.GONE);
		}
		
		if(App.setting.getSinaUN() != null){
			imageSinaTick.setVisibility(View.VISIBLE);
		}else{
			imageSinaTick.setVisibility(View.GONE);
		}
		
		if(App.setting.getJiepangUN() != null){
			imageJiepanTick.setVisibility(View.VISIBLE);
		}else{
			imageJiepanTick.setVisibility(View.GONE);
		}
	}
	private void loginSns(final String name, final String password,
			final int sns) {
		AsyncJob<BaseResponse> async = new AsyncJob<BaseResponse>(
				false) {
			Dialog_Loading loading;

			@Override
			public BaseResponse start() {
				// ret stays null when sns matches none of the four ids, and start then returns
				// that null.
				BaseResponse ret = null;
				// The id chooses which App.setting setter receives the credentials; the mapping
				// matches the ids the four row listeners pass.
				if (sns == 102) {
					ret = App.setting.setKaixin001(name,
							password);
				} else if (sns == 101) {
					ret = App.setting.setRenRen(name,
							password);
				} else if (sns == 100) {
					ret = App.setting.setSina(name,
							password);
				}else if(sns == 104){
					ret = App.setting.setJiepang(name, password);
				}
				return ret;
			}

			@Override
			public void onError(BaseResponse data) {
				loading.cancel();
				Toast.makeText(SnsSyncActivity.this, "用户密码错误，信息保存失败！",
						Toast.LENGTH_SHORT).show();
				// The response code is logged under the tag "updata"; the user sees only the fixed
				// failure toast.
				Log.i("updata", String.valueOf(data.Code));
			}

			@Override
			public void onSuccess(BaseResponse data) {
				loading.cancel();
				Toast.makeText(SnsSyncActivity.this, "用户信息保存成功！",
						Toast.LENGTH_SHORT).show();
				
				// All four ticks are recomputed, not only the one for the network just saved,
				// using the same rule as showTick.
				if(App.setting.getKaixin001UN() != null){
					imageKaixinTick.setVisibility(View.VISIBLE);
				}else{
					imageKaixinTick.setVisibility(View.GONE);
				}
				
				if(App.setting.getRenrenUN() != null){
					imageRenrenTick.setVisibility(View.VISIBLE);
				}else{
					imageRenrenTick.setVisibility(View.GONE);
				}
				
				if(App.setting.getSinaUN() != null){
					imageSinaTick.setVisibility(View.VISIBLE);
				}else{
					imageSinaTick.setVisibility(View.GONE);
				}
				
				if(App.setting.getJiepangUN() != null){
					imageJiepanTick.setVisibility(View.VISIBLE);
				}else{
					imageJiepanTick.setVisibility(View.GONE);
				}
			}

			public void preExecute() {
				// onError and onSuccess cancel the loading dialog created here and assume it
				// exists.
				loading = new Dialog_Loading(SnsSyncActivity.this, "验证密码中...");
				loading.show();
			}
		};
		startAsyncJob(async);
	}
	class lListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Sound.Play(App,Sound.Keys.BACK);
			// RESULT_OK is set on every back press, whether or not any account was saved.
			SnsSyncActivity.this.setResult(RESULT_OK);
			finish();
		}
		
	}
}
