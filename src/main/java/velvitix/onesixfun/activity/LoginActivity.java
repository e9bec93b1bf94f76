/*
 * One screen serves both login and registration, switched in place by a flag. prepare builds one
 * reusable job per action. Each job reads the trimmed form fields only when it runs, shows a
 * loading dialog first, then closes it. On success it opens MainActivity and finishes this screen.
 * The switch listener swaps which job the confirm button starts, so the flag, the button labels
 * and the bound listener must always change together.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;

import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.UserBaseResponse;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.service.UserService;

public class LoginActivity extends BaseActivity {
	private EditText editText_Name;
	private EditText editText_Email;
	private EditText editText_Password;
	private Button button_confirm;
	private Button button_switch;
	private TextView helpText;
	private LinearLayout namelayout;
	/**
	 * False means login mode, which matches the login listener bound at the end of prepare.
	 */
	private boolean newUser = false;
	/**
	 * Shared by both jobs. Each preExecute replaces it, and the result handlers close whichever
	 * dialog was made last.
	 */
	private Dialog_Loading loading;
	private AsyncJob<UserBaseResponse> loginJob;
	private AsyncJob<BaseResponse> registerJob;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base class already sees false if it reads the flag
		// during its own onCreate.
		finishOnUnauth = false;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_login);

		prepare();
	}

	public void prepare() {
		editText_Name = (EditText) findViewById(R.id.editText_Name);
		editText_Email = (EditText) findViewById(R.id.editText_Email);
		editText_Password = (EditText) findViewById(R.id.editText_Password);
		helpText = (TextView) findViewById(R.id.helptext);
		button_confirm = (Button) findViewById(R.id.button_confirm);
		button_switch = (Button) findViewById(R.id.button_switch);
		namelayout = (LinearLayout) findViewById(R.id.login_LinearLayout1);
		
		registerJob = new AsyncJob<BaseResponse>(false) {

			@Override
			public void onError(BaseResponse object) {
				loading.cancel();
				// String concatenation turns a null message into the text "null" instead of
				// passing null to the toast.
				Toast.makeText(LoginActivity.this, ""+object.ErrMsg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(BaseResponse object) {
				loading.dismiss();
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			}
			@Override
			public void preExecute() {
				loading = new Dialog_Loading(LoginActivity.this, "注册中...");
				loading.show();
			}
			@Override
			public BaseResponse start() {
				// The fields are read on each run, not when the job is built, so values typed
				// after switching modes are the ones sent.
				return new UserService(App).register(editText_Name.getText().toString().trim(), 
						editText_Email.getText().toString().trim(), 
						editText_Password.getText().toString().trim());
			}
			
		};
				
		loginJob = new AsyncJob<UserBaseResponse>(false) {
			
			@Override
			public void onError(UserBaseResponse object) {
				loading.cancel();
				Toast.makeText(LoginActivity.this, object.ErrMsg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(UserBaseResponse object) {
				loading.cancel();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Achievements are attached only when the list is non-empty. Otherwise
				// MainActivity receives no extras, the same as after registering.
				if(object.NewAchievements != null && object.NewAchievements.size() > 0) {
					bundle.putSerializable("achievements", (Serializable)object.NewAchievements);
					intent.putExtras(bundle);
				}
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			}
			@Override
			public void preExecute() {
				loading = new Dialog_Loading(LoginActivity.this, "登陆中...");
				loading.show();
			}
			@Override
			public UserBaseResponse start() {
				return new UserService(App).login(editText_Email.getText().toString().trim(),
						editText_Password.getText().toString().trim());
			}
		};

		// The screen starts in login mode; switchClick rebinds this button whenever the mode
		// flips.
		button_confirm.setOnClickListener(loginClick);
		button_switch.setOnClickListener(switchClick);
	}

	private View.OnClickListener registerClick = new View.OnClickListener() {
		public void onClick(View v) {
			startAsyncJob(registerJob);
		}
	};

	private View.OnClickListener loginClick = new View.OnClickListener() {
		public void onClick(View v) {
			startAsyncJob(loginJob);
		}
	};

	private View.OnClickListener switchClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (newUser) {
				button_confirm.setText("登陆");
				button_confirm.setOnClickListener(loginClick);
				helpText.setText("还没有账号？10秒钟立即注册！");
				button_switch.setText("马上加入");
				namelayout.setVisibility(View.GONE);
				// Email and password are cleared on every switch, while the name field keeps its
				// text even when its row is hidden.
				editText_Email.setText("");
				editText_Password.setText("");
				// The flag is flipped last, after the labels and listener already describe the new
				// mode.
				newUser = !newUser;
			} else {
				button_confirm.setText("注册");
				button_confirm.setOnClickListener(registerClick);
				helpText.setText("已经是16Fun的用户了？那就赶快回去看看你的房产吧！");
				button_switch.setText("登陆");
				// The name row is shown only in registration mode, since only register sends a
				// name.
				namelayout.setVisibility(View.VISIBLE);
				editText_Email.setText("");
				editText_Password.setText("");
				newUser = !newUser;
			}
		}
	};
	
	/**
	 * 关闭整个应用
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back ends the whole process at once instead of returning to an earlier screen, and
	    	// the key is consumed.
	    	android.os.Process.killProcess(android.os.Process.myPid()); 
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
