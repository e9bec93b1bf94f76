/*
 * Displays one mail handed over in the launching intent, then fetches its attachments in the
 * background and shows a parcel icon if any exist. Tapping the icon opens an attachment dialog,
 * and closing it with a positive result starts a transfer job. A successful transfer clears the
 * icon and sets a flag that makes the back button return result code 100. The reply button
 * forwards the mail to SendMailActivity, and the delete button removes it and closes with
 * RESULT_OK. Both background jobs are fields built at construction, but they read mMail and
 * mMailService only when run, so onCreate must set these first.
 */
package velvitix.onesixfun.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.api.response.MailTransferResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.dialog.GetMailAttachDialog;
import velvitix.onesixfun.orm.entity.Attach;
import velvitix.onesixfun.orm.entity.Mail;
import velvitix.onesixfun.service.MailService;
import velvitix.onesixfun.view.TopBarView;
import velvitix.onesixfun.view.UserPhotoView;

public class MailDetailActivity  extends BaseActivity{
	private TopBarView mTopBarView;
	private TextView mDetail;
	private RelativeLayout mTop_Content;
	private ImageView mItemImage;
	private TextView mFromName;
	private TextView mDate;
	private UserPhotoView mPhoto;
	private Button mReview;
	private Button mDelete;
	private Mail mMail;
	private List<Attach> mAttachs;
	private MailService mMailService;
	/**
	 * Becomes true after a successful transfer and is read by the back button to report that the
	 * mail's items moved.
	 */
	private boolean mTransfer = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_maildetail);
		
		// The order is initView, then the service, then initData. initData fills views and starts
		// a job whose start() uses mMailService.
		initView();
		
		mMailService = new MailService(App);
		
		initData();
	}
	
	private void initView() {
		mTopBarView = new TopBarView(this);
		mTop_Content = (RelativeLayout) findViewById(R.id.top_content);
		mTop_Content.addView(mTopBarView);
		mTopBarView.setLeftButton(R.drawable.topbar_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Sound.Play(App, Sound.Keys.BACK);
						if(mTransfer) {
							// Result 100 is sent only after a transfer; otherwise finish leaves
							// the platform's default result.
							setResult(100);
						}
						finish();
					}
				});
		mTopBarView.setTitle("查看邮件");
		
		mDetail = (TextView)findViewById(R.id.maildetail);
		mReview = (Button)findViewById(android.R.id.button3);
		mDelete = (Button)findViewById(R.id.delete_mail);
		mPhoto = new UserPhotoView(UserPhotoView.Size.Small, this);
		RelativeLayout mPhotoContainer = (RelativeLayout) findViewById(R.id.content);
		mPhotoContainer.addView(mPhoto);
		mItemImage = (ImageView)findViewById(android.R.id.icon2);
		mFromName = (TextView)findViewById(android.R.id.text1);
		mDate = (TextView)findViewById(android.R.id.text2);
		
		mReview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The reply screen receives the whole mail under the key "data".
				bundle.putSerializable("data", mMail);
				intent.putExtras(bundle);
				intent.setClass(MailDetailActivity.this, SendMailActivity.class);
				startActivity(intent);
			}
		});
		
		mDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				
				startAsyncJob(deleteMailJob);
			}
		});
	}
	
	private void initData() {
		Bundle data = this.getIntent().getExtras();
		// Expects a Mail under "mail"; without extras, getSerializable cannot be reached and this
		// line fails.
		this.mMail = (Mail) data.getSerializable("mail");
		mDetail.setText(mMail.Message);
		mFromName.setText(mMail.FromName);
		mDate.setText(mMail.CreateTime);
		mPhoto.setValue(mMail.FromUid, mMail.Photo, 0);
		
		startAsyncJob(loadAttachJob);
	}
	
	private void initAttach() {
		// Shows the parcel icon only when attachments exist; otherwise the icon's images are
		// cleared and it is hidden.
		if (this.mAttachs != null && this.mAttachs.size() > 0)
		{						
			mItemImage.setVisibility(View.VISIBLE);
			mItemImage.setBackgroundResource(R.drawable.itembg);
			mItemImage.setImageResource(R.drawable.mailparcel);
			mItemImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Sound.Play(App, Sound.Keys.CLICK);
					
					final GetMailAttachDialog mDialog = new GetMailAttachDialog(MailDetailActivity.this,App);
					mDialog.showAttachs(mAttachs);
					mDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
						public void onCancel(DialogInterface dialog) {
							// The dialog's result is checked when it is cancelled, so the transfer
							// starts only if the dialog closed with a positive result.
							if(mDialog.getResult())
							{
								AsyncJob<MailTransferResponse> attachJob = new AsyncJob<MailTransferResponse>(true){
									@Override
									public void onError(MailTransferResponse object) {
										AlertDialog mDialog = new AlertDialog(MailDetailActivity.this, App);
										mDialog.showError("提示", object.ErrMsg, 0);
									}
									@Override
									public void onSuccess(
											MailTransferResponse object) {
										// Once the items are moved, the attachment list is dropped
										// and both icon images are cleared.
										mAttachs = null;
										mItemImage.setBackgroundDrawable(null);
										mItemImage.setImageDrawable(null);
										mTransfer = true;
										Toast.makeText(MailDetailActivity.this, 
												"邮件里的物品已经放到物品管理", Toast.LENGTH_SHORT).show();
									}
									@Override
									public void preExecute() {

									}
									@Override
									public MailTransferResponse start() {
										return mMailService.transfer(mMail.Mid);
									}
									
								};
								startAsyncJob(attachJob);
							}
						}
					});
				}
			});
		}
		else {
			
			mItemImage.setBackgroundDrawable(null);
			mItemImage.setImageDrawable(null);
			mItemImage.setVisibility(View.GONE);
		}
	}
	
	private AsyncJob<ListResponse<Attach>> loadAttachJob = new AsyncJob<ListResponse<Attach>>(true){
		@Override
		public void onError(ListResponse<Attach> object) {
			AlertDialog mDialog = new AlertDialog(MailDetailActivity.this, App);
			mDialog.showError("提示", object.ErrMsg, 0);
		}
		@Override
		public void onSuccess(ListResponse<Attach> object) {
			// A null or empty list skips initAttach entirely and leaves mAttachs as it was.
			if(object.List != null && object.List.size() > 0) {
				mAttachs =  object.List;
				initAttach();
			}
		}
		@Override
		public void preExecute() {
			
		}
		@Override
		public ListResponse<Attach> start() {
			// mMail is read here at run time, not when this field is built, because the field
			// exists before onCreate sets mMail.
			return mMailService.getAttachs(mMail.Mid);
		}
	};
	
	private AsyncJob<BaseResponse> deleteMailJob = new AsyncJob<BaseResponse>(true){
		Dialog_Loading mLoading;
		@Override
		public void onError(BaseResponse object) {
			mLoading.cancel();
			AlertDialog mDialog = new AlertDialog(MailDetailActivity.this, App);
			mDialog.showError("提示", object.ErrMsg, 0);
		}
		@Override
		public void onSuccess(BaseResponse object) {
			// Success only decides whether the toast appears; the screen closes with RESULT_OK
			// either way.
			if(object.Success) {
				Toast.makeText(MailDetailActivity.this, "删除邮件成功！", Toast.LENGTH_SHORT).show();
			}
			setResult(RESULT_OK);
			finish();
			mLoading.cancel();
		}
		@Override
		public void preExecute() {
            mLoading = new Dialog_Loading(MailDetailActivity.this,"正在删除邮件...");
            mLoading.show();
		}
		@Override
		public BaseResponse start() {
			// The mail id is sent with a trailing semicolon appended.
			return mMailService.delete(mMail.Mid+";");
		}	
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		// The photo view is released after the base stop handling.
		mPhoto.recycle();
	}
}
