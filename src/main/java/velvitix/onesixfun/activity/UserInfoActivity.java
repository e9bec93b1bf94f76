/*
 * Shows the signed-in user's profile in editable fields, checks edits locally and submits them
 * through UserService in a background job, and opens UploadPhotoActivity to change the avatar.
 * initView pre-fills the fields from App.user. On confirm, validateInfo copies the trimmed field
 * text into the m* strings, which the job's start() then sends. When the photo screen returns
 * RESULT_OK, the avatar image is reloaded from App.user.
 */
package velvitix.onesixfun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.service.UserService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.OrangeBarView;
import velvitix.onesixfun.view.TopBarView;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseActivity
{
	
	private RelativeLayout mLayoutTopBar;
	private OrangeBarView mOrangeView;
	private RelativeLayout mOrangeBarLayout;
	/**
	 * Request code passed to startActivityForResult when opening UploadPhotoActivity.
	 */
	protected final int UPLOAD_PHOTO_RESULT = 1003;
	private Button mButtonConfirm;
	private TopBarView mTopView;
	private EditText mEditName;
	private EditText mEditEmail;
	private EditText mEditTele;
	private EditText mEditPassWord1;
	private EditText mEditPassWord2;
	private ImageView imagePhoto;
	private View layoutPhoto;
	private String mName;
	private String mEmail;
	private String mTele;
	private String mPassWord1;
	private String mPassWord2;

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.page_userinfo);
		
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView()
	{
		mOrangeBarLayout = (RelativeLayout) findViewById(R.id.userinfo_yellowbar);
		mOrangeView = new OrangeBarView(App, this);
		mOrangeView.setIcon(R.drawable.tagline_userinfo);
		mOrangeView.setTitle("个人信息");
		mOrangeBarLayout.addView(mOrangeView.getView());
				
		mButtonConfirm = (Button) findViewById(R.id.userinfo_button);
		mButtonConfirm.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Sound.Play(App, Sound.Keys.CLICK);
				updataUserInfo();
			}
		});
		
		mEditName = (EditText)findViewById(R.id.userinfo_edit_name);
		mEditName.setText(App.user.getName());
		mEditEmail = (EditText)findViewById(R.id.userinfo_edit_email);
		mEditEmail.setText(App.user.getEmail());
		mEditTele = (EditText)findViewById(R.id.userinfo_edit_tele);
		mEditTele.setText(App.user.getPhone());
		mEditPassWord1 = (EditText)findViewById(R.id.userinfo_edit_password);
		// Both password fields start with the stored password, so leaving them untouched passes
		// the match check.
		mEditPassWord1.setText(App.user.getPW());
		mEditPassWord2 = (EditText)findViewById(R.id.userinfo_edit_password2);
		mEditPassWord2.setText(App.user.getPW());
		
		mLayoutTopBar = (RelativeLayout)findViewById(R.id.userinfo_topbar);
		mTopView = new TopBarView(this);
		mTopView.setLeftButton();
		mTopView.setTitle("个人信息");
		mLayoutTopBar.addView(mTopView);
		
		imagePhoto = (ImageView)findViewById(R.id.userinfo_image_photo);
		ImageService imageService = new ImageService(App);
		imagePhoto.setTag(String.valueOf(App.user.getUid())+"69_"+App.user.getPhoto());
		Log.i("photo", App.user.getPhoto()+"");
		imageService.getUser69(App.user.getUid(), App.user.getPhoto(), imagePhoto);
		
		//设置头像点击事件
		layoutPhoto = findViewById(R.id.userinfo_layoutphoto);
		// Tapping the avatar area opens UploadPhotoActivity, and its result arrives in
		// onActivityResult.
		layoutPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				Intent in = new Intent();
				in.setClass(UserInfoActivity.this, UploadPhotoActivity.class);
				startActivityForResult(in, UPLOAD_PHOTO_RESULT);
				
			}
		});
	}

	
	
	/**
	 * 获取输入信息
	 */
	private void getEditerInfo(){
		// Values are trimmed, so whitespace-only input counts as empty.
		mName = mEditName.getText().toString().trim();
		mEmail = mEditEmail.getText().toString().trim();
		mTele = mEditTele.getText().toString().trim();
		mPassWord1 = mEditPassWord1.getText().toString().trim();
		mPassWord2 = mEditPassWord2.getText().toString().trim();
	}
	
	/**
	 * 验证输入信息
	 */
	private boolean validateInfo(){
		// Checks run in order and only the first failure is toasted. The email must be valid, and
		// the phone may be empty but otherwise must be valid. The name must be non-empty and the
		// two passwords must match. At least one of name, email, phone or password must differ
		// from App.user.
		boolean validate = true;
		getEditerInfo();
		if(!Utility.isEmail(mEmail)){
			validate = false;
			Toast.makeText(this, "请输入正确的邮件地址！", Toast.LENGTH_SHORT).show();
		}else if(!Utility.isPhone(mTele)&&(!mTele.equals("")) ){
			validate = false;
			Toast.makeText(this, "请输入正确的电话号码！", Toast.LENGTH_SHORT).show();
		}else if(mName.equals("")){
			validate = false;
			Toast.makeText(this, "请输入正确的用户名！", Toast.LENGTH_SHORT).show();
		}else if(!mPassWord1.equals(mPassWord2)){
			validate = false;
			Toast.makeText(this, "2次密码不一致！", Toast.LENGTH_SHORT).show();
		}else if(mName.equals(App.user.getName()) && mEmail.equals(App.user.getEmail()) && mTele.equals(App.user.getPhone())
				&& mPassWord1.equals(App.user.getPW())){
			validate = false;
			Toast.makeText(this, "信息无改动！", Toast.LENGTH_SHORT).show();
		}
		return validate;
	}
	
	/**
	 * 修改用户信息
	 */
	private void updataUserInfo(){
		// The job is built on every tap but started only when validateInfo passes; validateInfo
		// also refreshes the m* fields that start() reads.
		AsyncJob<BaseResponse> upDataJob = new AsyncJob<BaseResponse>(false) {
			
			@Override
			public void onError(BaseResponse response) {
				Toast.makeText(UserInfoActivity.this, "用户信息修改失败，请重试！", Toast.LENGTH_SHORT).show();
				// The response code is written to the log for diagnosis alongside the retry toast.
				Log.i("updata", String.valueOf(response.Code));
			}
			
			@Override
			public void onSuccess(BaseResponse response) {
				
				Toast.makeText(UserInfoActivity.this, "用户信息修改成功！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void preExecute() {
				Toast.makeText(UserInfoActivity.this, "提交修改信息中...", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public BaseResponse start() {
				// An empty phone is sent as null rather than as an empty string.
				return mTele.equals("")?new UserService(App).update(mName, mEmail, mPassWord1, null):
					new UserService(App).update(mName, mEmail, mPassWord1, mTele);
			}
		};
		
		if (validateInfo())
		{
			startAsyncJob(upDataJob);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
			super.onActivityResult(requestCode, resultCode, data);
			// requestCode is not checked: any RESULT_OK reloads the avatar using the current
			// App.user uid and photo values.
			if (resultCode == RESULT_OK)
			{
				ImageService imageService = new ImageService(App);
				imagePhoto.setTag(String.valueOf(App.user.getUid())+"69_"+App.user.getPhoto());
				imageService.getUser69(App.user.getUid(), App.user.getPhoto(), imagePhoto);
			}
	}


}
