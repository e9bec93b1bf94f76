/*
 * Shows the user's mailbox as a list. On creation a job loads the inbox, the refresh button
 * prepends new mail, and tapping a row opens the detail screen for a result. The two bottom
 * buttons switch a delete mode on and off through a slide animation. mData is the list the adapter
 * shows, so every job and result handler edits it and then notifies the adapter. mDelete,
 * mWhichButton and mAnimation carry state from a button press to the end of the animation that
 * acts on it.
 */
package velvitix.onesixfun.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import velvitix.onesixfun.adapter.MailAdapter;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.ConfirmDialog;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.orm.entity.Mail;
import velvitix.onesixfun.service.MailService;
import velvitix.onesixfun.view.TopBarView;

/**
 * @ClassName: MailListActivity
 * 
 */
public class MailListActivity extends BaseActivity {

	/**
	 * Request code for the detail screen; onActivityResult reacts only to results carrying it.
	 */
	private static final int MAILDETAIL_CODE = 102;

	private MailService mService;

	private MailAdapter mAdapter;

	private TopBarView mTopBarView;

	private ListView mListView;

	private RelativeLayout mSendMail;

	private RelativeLayout mDeleteMail;

	private TextView mLeftText;

	private TextView mRightText;

	/**
	 * True while the list shows delete selection; it is flipped only when the out animation ends.
	 */
	private boolean mDelete = false;

	/**
	 * 0 after the left (send) button, 1 after the right (delete) button; onAnimationEnd reads it
	 * to decide what the press meant.
	 */
	private int mWhichButton = 0;

	/**
	 * Picks left or right slide animations and is toggled after each run, so entering and leaving
	 * delete mode slide in opposite directions.
	 */
	private boolean mAnimation = true;

	/**
	 * Index of the last tapped row, used when the detail screen returns code 100.
	 */
	private int mPosition = -1;

	private RelativeLayout mTop_Content;

	private RelativeLayout mTopNull_Content;

	private Animation mInAnimation;

	private Animation mOutAnimation;

	private List<Mail> mData;

	/**
	 * Mail last tapped; it is removed from the list when the detail screen returns RESULT_OK.
	 */
	private Mail mMail;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.page_maillist);
		initView();
		mService = new MailService(App);
		mAdapter = new MailAdapter(this, App);
		// The service and adapter are created before the job starts because the job's start and
		// onSuccess use both.
		startAsyncJob(initMailJob);
	}

	private void initView() {
		mTop_Content = (RelativeLayout) findViewById(R.id.top_content);
		mTopNull_Content = (RelativeLayout) findViewById(R.id.animation);
		mTopBarView = new TopBarView(this);
		mTopBarView.setTitle("邮局");
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTop_Content.addView(mTopBarView, mParams);
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setDividerHeight(0);
		mSendMail = (RelativeLayout) findViewById(R.id.sendmail);
		mDeleteMail = (RelativeLayout) findViewById(R.id.deletemail);
		mLeftText = (TextView) findViewById(android.R.id.text2);
		mRightText = (TextView) findViewById(android.R.id.text1);
		mTopBarView.setLeftButton();
		mTopBarView.setRightButton(R.drawable.topbar_refresh,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Sound.Play(App, Sound.Keys.CLICK);
						startAsyncJob(refreshMailJob);
					}
				});

		mSendMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				mWhichButton = 0;
				// In delete mode the left button acts as cancel: the animation end leaves delete
				// mode instead of opening the compose screen.
				if (mDelete) {
					startAnimation();
				} else {
					Intent intent = new Intent();
					intent.setClass(MailListActivity.this,
							SendMailActivity.class);
					startActivity(intent);
				}
			}
		});

		mDeleteMail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);
				mWhichButton = 1;
				startAnimation();
			}
		});

		mListView.setOnItemClickListener(clickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK drops the opened mail from the list. Code 100 clears the attachments of the
		// row at mPosition. Any other result only redraws the list.
		if (requestCode == MAILDETAIL_CODE) {
			if (resultCode == RESULT_OK) {
				mData.remove(mMail);
			} else if (resultCode == 100) {
				mData.get(mPosition).Attaches = null;
			}
			mAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads a 100 ms out/in pair. Every state change happens when the out animation ends, after
	 * which the in animation plays, so labels and mode change while the bar is hidden.
	 */
	private void startAnimation() {
		mInAnimation = AnimationUtils.loadAnimation(this,
				mAnimation ? R.anim.push_left_in : R.anim.push_right_in);
		mOutAnimation = AnimationUtils.loadAnimation(this,
				mAnimation ? R.anim.push_left_out : R.anim.push_right_out);
		mInAnimation.setDuration(100);
		mOutAnimation.setDuration(100);

		mOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// For the delete button the labels swap: entering delete mode shows 确认 / 取 消, and
				// leaving restores 删 除 / 写 信.
				if (mWhichButton == 1) {
					mRightText.setText(mDelete ? "删 除" : "确认");
					mLeftText.setText(mDelete ? "写 信" : "取 消");
				}
				if (mDelete) {
					if (mWhichButton == 0) {
						mAdapter.setShowDelete(false);
						mLeftText.setText(mDelete ? "写 信" : "取 消");
						mRightText.setText("删 除");
					} else if (mWhichButton == 1) {
						// Deletion runs only if something is selected. If any selected mail still
						// has attachments, a confirm dialog is shown instead, and the job starts
						// only if the dialog reports success when it closes. For example,
						// selecting two mails where one has one attachment sets type to 1 and
						// shows the dialog.
						if (mAdapter.getDelete().length() > 0) {
							int type = 0;
							for (int i = 0; i < mAdapter.getSelectData().size(); i++) {
								if (mAdapter.getSelectData().get(i).Attaches != null
										&& mAdapter.getSelectData().get(i).Attaches
												.size() > 0) {
									type = 1;
									break;
								}
							}
							if (type == 1) {
								final ConfirmDialog deleteDialog = new ConfirmDialog(
										MailListActivity.this, App);
								deleteDialog.showMessage("删除邮件？",
										"您有未查收附件的邮件，点击确定将其删除");
								deleteDialog
										.setOnCancelListener(new DialogInterface.OnCancelListener() {

											@Override
											public void onCancel(
													DialogInterface dialog) {
												if (deleteDialog.getSuccess())
													startAsyncJob(deleteMailJob);
											}
										});
							}
							if (type == 0)
								startAsyncJob(deleteMailJob);
						}
						// Selection mode ends here, whether or not deletion went ahead.
						mAdapter.setShowDelete(false);
					}
					mDelete = false;
				} else {
					if (mWhichButton == 1)
						mAdapter.setShowDelete(true);
					mDelete = true;
				}
				// Plays the in animation after the state change and flips the direction for the
				// next run.
				mTopNull_Content.setAnimation(mInAnimation);
				mAnimation = !mAnimation;
			}
		});
		mTopNull_Content.setAnimation(mOutAnimation);
	}

	/**
	 * start fetches the inbox. If that succeeds and the user's mail badge is above zero, it also
	 * fetches new mail and puts it at the front. A failed fetch of new mail leaves the inbox
	 * result unchanged.
	 */
	private AsyncJob<ListResponse<Mail>> initMailJob = new AsyncJob<ListResponse<Mail>>(
			true) {

		Dialog_Loading mLoading;

		@Override
		public void onError(ListResponse<Mail> response) {
			mLoading.cancel();
			AlertDialog mDialog = new AlertDialog(MailListActivity.this, App);
			mDialog.showError("提示", response.ErrMsg, 0);
		}

		@Override
		public void onSuccess(ListResponse<Mail> response) {
			// The adapter is attached only on success, so after a failure the list has no adapter
			// and mData stays null.
			if (response.Success) {
				mData = response.List;
				mAdapter.setData(mData);
				mListView.setAdapter(mAdapter);
			}
			mLoading.cancel();
		}

		@Override
		public void preExecute() {
			mLoading = new Dialog_Loading(MailListActivity.this, "正在加载邮件...");
			mLoading.show();
		}

		@Override
		public ListResponse<Mail> start() {
			ListResponse<Mail> response = mService.inbox();
			if (response.Success && App.user.getMailBadge() > 0) {
				ListResponse<Mail> newmail = mService.refresh();
				if (newmail.Success) {
					response.List.addAll(0, newmail.List);
				}
			}
			return response;
		}
	};

	private AsyncJob<ListResponse<Mail>> refreshMailJob = new AsyncJob<ListResponse<Mail>>(
			true) {

		Dialog_Loading mLoading;

		@Override
		public void onError(ListResponse<Mail> response) {
			mLoading.cancel();
			AlertDialog mDialog = new AlertDialog(MailListActivity.this, App);
			mDialog.showError("提示", response.ErrMsg, 0);
		}

		@Override
		public void onSuccess(ListResponse<Mail> response) {
			if (response.Success) {
				// mData is null if the first load failed; fetched mail is then not kept, and the
				// adapter is given null.
				if (mData != null && response.List != null) {
					mData.addAll(0, response.List);
				}
				mAdapter.setData(mData);
				mAdapter.notifyDataSetChanged();
			}
			mLoading.cancel();
		}

		@Override
		public void preExecute() {
			mLoading = new Dialog_Loading(MailListActivity.this, "正在刷新邮件...");
			mLoading.show();
		}

		@Override
		public ListResponse<Mail> start() {
			return mService.refresh();
		}
	};

	private AsyncJob<BaseResponse> deleteMailJob = new AsyncJob<BaseResponse>(
			true) {

		Dialog_Loading mLoading;

		@Override
		public void onError(BaseResponse response) {
			mLoading.cancel();
			AlertDialog mDialog = new AlertDialog(MailListActivity.this, App);
			mDialog.showError("提示", response.ErrMsg, 0);
		}

		@Override
		public void onSuccess(BaseResponse response) {
			if (response.Success) {
				// Removes the selected mails from the list, then clears the selection so the next
				// delete mode starts empty.
				List<Mail> list = mAdapter.getSelectData();
				mData.removeAll(list);
				mAdapter.setShowDelete(false);
				mAdapter.clearSelect();
				mAdapter.notifyDataSetChanged();
			}
			mLoading.cancel();
		}

		@Override
		public void preExecute() {
			mLoading = new Dialog_Loading(MailListActivity.this, "正在删除邮件...");
			mLoading.show();
		}

		@Override
		public BaseResponse start() {
			// Sends the adapter's delete value, which the caller checked is non-empty before
			// starting this job.
			return mService.delete(mAdapter.getDelete());
		}
	};

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Sound.Play(App, Sound.Keys.CLICK);
			mMail = mData.get(position);
			mPosition = position;
			// A mail with Status 0 is reported opened through the service and set to 1 locally, so
			// its row is redrawn before the detail screen starts.
			if (mMail.Status == 0) {
				mService.open(mMail.Mid);
				mData.get(position).Status = 1;
				mAdapter.notifyDataSetChanged();
			}
			Intent intent = new Intent();
			intent.setClass(MailListActivity.this, MailDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("mail", mMail);
			intent.putExtras(bundle);
			startActivityForResult(intent, MAILDETAIL_CODE);
		}
	};

}
