/*
 * Start-up screen that attempts a login through UserService and then routes: to MainActivity on
 * success, or to LoginActivity on error. It finishes itself in both cases so it does not stay on
 * the back stack. It also clears BaseActivity's finishOnUnauth flag before the job starts.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.service.UserService;

public class DefaultActivity extends BaseActivity{

	private AsyncJob<BaseResponse> loginJob;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set before the job is created and started, so the flag already holds when the login
		// result arrives.
		finishOnUnauth = false;
		
		setContentView(R.layout.page_default16fun);
		
		createJob();
		startAsyncJob(loginJob);
	}
	
	private void createJob(){
		loginJob = new AsyncJob<BaseResponse>
		(true) {
			
			@Override 
			public void onError(BaseResponse response) {				
				Intent intent = new Intent();
				intent.setClass(DefaultActivity.this, LoginActivity.class);
				startActivity(intent);
				
				DefaultActivity.this.finish();
			}

			@Override
			public void onSuccess(BaseResponse response) {				
				Intent intent = new Intent();
				intent.setClass(DefaultActivity.this, MainActivity.class);
				startActivity(intent);
				
				DefaultActivity.this.finish();
			}
			
			@Override
			public void preExecute() {
			}

			@Override
			public BaseResponse start() {
				return new UserService(App).login();
			}	
			
		};
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Consumes the back key so the user cannot leave while the login is pending.
			return true;
		} else{
			return super.onKeyDown(keyCode,event);
		}
	}
}
