/*
 * Shows one activity post in a screen built entirely in code: the post itself, the users who gave
 * it "geili", and its comments, with controls to toggle geili, comment or reply, and to page in
 * older comments. onCreate builds the views, then initData reads "activityid" from the intent
 * extras and starts initJob. When that job succeeds it stores the reply in mResponse, fills the
 * parallel mUids/mPhotos lists, and calls setData to render. Each job's start calls
 * ActivityService, and its onSuccess or onError applies the result to mResponse and the views.
 * onStop recycles the rendered views and onResume rebuilds them from mResponse, while finish
 * reports the updated geili and comment state back to the caller.
 */
package velvitix.onesixfun.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velvitix.onesixfun.api.response.ActivityDetailResponse;
import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.service.ActivityService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.ActivityDetailView;
import velvitix.onesixfun.view.CommentItemView;
import velvitix.onesixfun.view.LoadingDataView;
import velvitix.onesixfun.view.LoadingView;
import velvitix.onesixfun.view.TopBarView;
import velvitix.onesixfun.view.UserPhotoView;
import velvitix.onesixfun.view.UserPhotoView.Size;

public class UpdateDetailActivity extends BaseActivity {
	/**
	 * Fixed view ids that let RelativeLayout rules such as BELOW, ABOVE and RIGHT_OF refer to
	 * sibling views. Changing one means changing every addRule that names it.
	 */
	private static final int TOPBAR_ID = 11;
	private static final int CHECKED_ID = 13;
	private static final int REVIEW_CONTAINER_ID = 15;
	private static final int TIPS_ID = 16;
	private static final int EDIT_CONTAINER_ID = 17;
	private final int COMMENT_COUNT_ID = 19;

	private ActivityService mService;

	private RelativeLayout mBody;

	private ImageView mCover;
	private ImageView mCheck;

	private ActivityDetailView mItemView;
	private TextView mCount;
	private TextView tip;
	private TextView mGeiliText;
	private TextView mCommentNum;

	private Button mGeiliButton;
	private Button mCommentButton;
	private Button mClose;
	private Button mSendComment;
	private LinearLayout mGeiliList;
	private LinearLayout mCommentList;

	private ActivityDetailResponse mResponse;

	/**
	 * mUids and mPhotos are parallel lists: index i in each describes the same user, so every add
	 * or remove touches both at the same index. When the current user has given geili, initJob and
	 * geiliJob keep that user at index 0.
	 */
	private List<Integer> mUids;
	private List<Integer> mPhotos;
	private List<CommentItemView> mCommentViews;
	private List<UserPhotoView> mGeiliPHotos;
	private EditText mEditText;

	private RelativeLayout mLoadingContainer;

	private RelativeLayout mReviewContent;

	private LoadingView mLoadingView;

	/**
	 * Target of a reply. Set when a comment's reply button is tapped, then read by reviewJob in
	 * both start and onSuccess.
	 */
	private int toUserId = 0;
	private String toUserName = null;
	/**
	 * True while the compose panel is in reply mode; the send button then starts reviewJob instead
	 * of commentJob.
	 */
	private boolean mReview = false;
	private int activityid = 0;
	/**
	 * Set when a send starts and cleared by the job's onSuccess or onError, so a second tap cannot
	 * start an overlapping request.
	 */
	private boolean mSending = false;
	/**
	 * Whether the server holds more comments than are listed. It controls whether showComments
	 * appends the "load more" row.
	 */
	private boolean mMoreComment = true;
	/**
	 * Guards the "load more" row so only one moreComment request is pending at a time.
	 */
	private boolean mLoading = false;
	private SimpleDateFormat mFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Toggled by the tick box and passed as the last argument of ActivityService.reply. It is
	 * reset to true each time a reply is opened.
	 */
	private boolean mSendToUser = true;

	/**
	 * CommentId of the comment whose reply button is showing, or 0 when none is showing.
	 */
	private int mCurrentID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData attaches a listener to mGeiliButton and the
		// jobs it starts write into the views created here.
		initView();
		initData();
	}

	private void initView() {
		mBody = new RelativeLayout(this);
		mBody.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mBody.setBackgroundResource(R.drawable.yellowb);

		TopBarView topBarView = new TopBarView(this);
		topBarView.setLeftButton();
		topBarView.setId(TOPBAR_ID);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, Utility.scalePixel(this,
		        40));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBody.addView(topBarView, params);

		// The scroll view and mCover share these params, so the translucent cover overlays exactly
		// the scroll area between the top bar and the bottom.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params1.addRule(RelativeLayout.BELOW, TOPBAR_ID);
		params1.addRule(RelativeLayout.ABOVE, REVIEW_CONTAINER_ID);
		ScrollView mContent = new ScrollView(this);
		mContent.setVerticalScrollBarEnabled(false);
		mBody.addView(mContent, params1);

		// Being clickable and focusable, the visible cover swallows taps on the content beneath
		// while the compose panel is open.
		mCover = new ImageView(this);
		mCover.setBackgroundResource(R.drawable.translucent_background);
		mCover.setClickable(true);
		mCover.setFocusable(true);
		mBody.addView(mCover, params1);
		mCover.setVisibility(View.GONE);

		LinearLayout mContainer = new LinearLayout(this);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mContent.addView(mContainer, p);

		LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mItemView = new ActivityDetailView(this, App);
		mContainer.addView(mItemView, linLayoutParams);

		RelativeLayout geiliContainer = new RelativeLayout(this);
		geiliContainer.setBackgroundResource(R.drawable.banner);
		LinearLayout.LayoutParams linLayoutParams1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Utility.scalePixel(
		        this, 40));
		mContainer.addView(geiliContainer, linLayoutParams1);

		mGeiliText = new TextView(this);
		mGeiliText.setTextSize(14f);
		mGeiliText.setTextColor(Color.WHITE);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		params2.leftMargin = Utility.scalePixel(this, 10);
		geiliContainer.addView(mGeiliText, params2);

		mGeiliButton = new Button(this);
		// Hidden until initJob succeeds, because its label depends on response.iGeili.
		mGeiliButton.setVisibility(View.GONE);
		mGeiliButton.setTextSize(18f);
		mGeiliButton.setTextColor(Color.WHITE);
		mGeiliButton.setTypeface(null, Typeface.BOLD);
		mGeiliButton.setBackgroundResource(R.drawable.button_orange);
		mGeiliButton.setText("给力");
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 100), Utility.scalePixel(
		        this, 30));
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);
		params3.rightMargin = Utility.scalePixel(this, 10);
		geiliContainer.addView(mGeiliButton, params3);

		mGeiliList = new LinearLayout(this);
		mGeiliList.setBackgroundResource(R.drawable.list_bg);
		mGeiliList.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams linLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Utility.scalePixel(
		        this, 77));
		mGeiliList.setPadding(0, Utility.scalePixel(this, 10), 0, Utility.scalePixel(this, 10));
		mContainer.addView(mGeiliList, linLayoutParams2);

		RelativeLayout commentContainer = new RelativeLayout(this);
		commentContainer.setBackgroundResource(R.drawable.banner);
		LinearLayout.LayoutParams linLayoutParams3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Utility
		        .scalePixel(this, 40));
		mContainer.addView(commentContainer, linLayoutParams3);

		mCommentNum = new TextView(this);
		mCommentNum.setTextSize(14f);
		mCommentNum.setTextColor(Color.WHITE);

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params4.addRule(RelativeLayout.CENTER_VERTICAL);
		params4.leftMargin = Utility.scalePixel(this, 10);
		commentContainer.addView(mCommentNum, params4);

		mCommentList = new LinearLayout(this);
		mCommentList.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linLayoutParams4 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mContainer.addView(mCommentList, linLayoutParams4);

		mCommentButton = new Button(this);
		mCommentButton.setTextSize(18f);
		mCommentButton.setTextColor(Color.WHITE);
		mCommentButton.setTypeface(null, Typeface.BOLD);
		mCommentButton.setBackgroundResource(R.drawable.button_orange);
		mCommentButton.setText("评论");
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 100), Utility.scalePixel(
		        this, 30));
		params5.addRule(RelativeLayout.CENTER_VERTICAL);
		params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params5.rightMargin = Utility.scalePixel(this, 10);
		commentContainer.addView(mCommentButton, params5);

		// Compose panel, 320 by 200 scaled units and pinned to the bottom. It stays hidden until
		// the comment button or a comment's reply button is tapped.
		mReviewContent = new RelativeLayout(this);
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 320), Utility.scalePixel(
		        this, 200));
		params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		int padding = Utility.scalePixel(this, 10);
		mReviewContent.setPadding(padding, padding, padding, padding);
		mReviewContent.setBackgroundResource(R.drawable.banner);
		mBody.addView(mReviewContent, params6);
		mReviewContent.setVisibility(View.GONE);

		TextView tips = new TextView(this);
		tips.setTextSize(12);
		tips.setId(TIPS_ID);
		tips.setTextColor(Color.WHITE);
		tips.setText("评论内容");
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params7.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int margin = Utility.scalePixel(this, 10);
		params7.setMargins(margin, margin, margin, margin);
		mReviewContent.addView(tips, params7);

		mClose = new Button(this);
		mClose.setTextColor(getResources().getColor(R.color.funorange));
		mClose.setText("X");
		mClose.setTextSize(20f);
		mClose.setBackgroundResource(R.drawable.dialog_button);
		mClose.setGravity(Gravity.CENTER);
		mClose.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 30), Utility.scalePixel(
		        this, 30));
		params8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params8.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params8.setMargins(0, Utility.scalePixel(this, 5), margin, 0);
		mReviewContent.addView(mClose, params8);

		RelativeLayout editContainer = new RelativeLayout(this);
		editContainer.setId(EDIT_CONTAINER_ID);
		editContainer.setBackgroundResource(R.drawable.text_box);
		editContainer.setPadding(margin, margin, margin, margin);
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 300), Utility.scalePixel(
		        this, 100));
		params9.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params9.addRule(RelativeLayout.BELOW, TIPS_ID);
		mReviewContent.addView(editContainer, params9);
		mEditText = new EditText(this);
		mEditText.setTextSize(12f);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEditText.setGravity(Gravity.TOP);
		mEditText.setBackgroundResource(getResources().getColor(android.R.color.transparent));
		// Caps input at 140 characters, the same limit the watcher counts down from.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 280), Utility.scalePixel(
		        this, 80));
		params10.addRule(RelativeLayout.CENTER_IN_PARENT);
		editContainer.addView(mEditText, params10);

		mCheck = new ImageView(this);
		mCheck.setId(CHECKED_ID);
		mCheck.setVisibility(View.GONE);
		mCheck.setBackgroundResource(R.drawable.itembg);
		RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 25), Utility.scalePixel(
		        this, 25));
		params11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params11.addRule(RelativeLayout.BELOW, EDIT_CONTAINER_ID);
		params11.setMargins(Utility.scalePixel(this, 10), Utility.scalePixel(this, 5), 0, 0);
		mReviewContent.addView(mCheck, params11);
		mCheck.setImageResource(R.drawable.tick);
		// Flips mSendToUser and shows or clears the tick image to match.
		mCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSendToUser) {
					mSendToUser = false;
					mCheck.setImageDrawable(null);
				} else {
					mSendToUser = true;
					mCheck.setImageResource(R.drawable.tick);
				}

			}
		});

		tip = new TextView(this);
		tip.setTextSize(10f);
		tip.setTextColor(Color.WHITE);
		tip.setText("通知楼主");
		RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params12.addRule(RelativeLayout.BELOW, EDIT_CONTAINER_ID);
		params12.addRule(RelativeLayout.RIGHT_OF, CHECKED_ID);
		params12.setMargins(margin, margin, margin, 0);
		mReviewContent.addView(tip, params12);

		mCount = new TextView(this);
		mCount.setId(COMMENT_COUNT_ID);
		mCount.setTextSize(10f);
		mCount.setTextColor(Color.WHITE);
		mCount.setText("可输入字数:140");
		RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params13.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params13.addRule(RelativeLayout.BELOW, EDIT_CONTAINER_ID);
		params13.setMargins(0, margin, margin, 0);
		mReviewContent.addView(mCount, params13);

		mSendComment = new Button(this);
		mSendComment.setTextSize(18f);
		mSendComment.setTextColor(Color.WHITE);
		mSendComment.setTypeface(null, Typeface.BOLD);
		mSendComment.setBackgroundResource(R.drawable.button_orange);
		mSendComment.setText("评论");
		RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 100), Utility.scalePixel(
		        this, 30));
		params14.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params14.addRule(RelativeLayout.BELOW, COMMENT_COUNT_ID);
		params14.bottomMargin = Utility.scalePixel(this, 10);
		mReviewContent.addView(mSendComment, params14);
		mSendComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refuses to send while a send is pending or the text is empty. Otherwise it hides
				// the panel and starts the reply or comment job, chosen by mReview. The text is
				// left in mEditText because both jobs read it in start and again in onSuccess.
				if (mSending) {
					new AlertDialog(UpdateDetailActivity.this, App).showError("提示", "正在发送评论,请耐心等待", 0);
				} else if (mEditText.getText().toString().length() <= 0) {
					new AlertDialog(UpdateDetailActivity.this, App).showError("提示", "请填写评论内容", 0);
				} else {
					mSending = true;
					mCover.setVisibility(View.GONE);
					mReviewContent.setVisibility(View.GONE);
					mSendComment.setText("正在发送...");
					if (mReview) {
						startAsyncJob(reviewJob);
					} else {
						startAsyncJob(commentJob);
					}
				}
			}
		});

		// The watcher is an instance field, so its initializer has already run when onCreate
		// reaches this line.
		mEditText.addTextChangedListener(watcher);

		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard using the editor's window token before hiding the panel and
				// cover.
				hideInputMethod();
				mCover.setVisibility(View.GONE);
				mReviewContent.setVisibility(View.GONE);
				// A send in flight keeps its text; its reply clears it.
				if (!mSending) {
					mEditText.setText("");
				}
				mCommentButton.setText("评论");

			}
		});

		// A plain comment clears mReview and hides the tick box and its label, which apply only to
		// replies.
		mCommentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sound.Play(App, Sound.Keys.CLICK);

				mReview = false;
				mCheck.setVisibility(View.GONE);
				tip.setVisibility(View.GONE);
				mReviewContent.setVisibility(View.VISIBLE);
				mCover.setVisibility(View.VISIBLE);
			}
		});

		setContentView(mBody);
	}

	/**
	 * Keeps the remaining-character counter in step with the editor. For example, 25 typed
	 * characters show 115, and 140 or more show 0.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().length() >= 140) {
				mCount.setText("可输入字数：0");
			} else {
				mCount.setText("可输入字数：" + (140 - s.length()));
			}
		}
	};

	/**
	 * Without a nonzero "activityid" no job starts and the geili button gets no listener, so
	 * setData later finds mResponse null and renders nothing.
	 */
	private void initData() {
		mGeiliPHotos = new ArrayList<UserPhotoView>();
		mCommentViews = new ArrayList<CommentItemView>();
		mService = new ActivityService(App);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getInt("activityid") != 0) {
			activityid = bundle.getInt("activityid");
			startAsyncJob(initJob);

			// Hiding the button blocks repeat taps until geiliJob answers; both its onSuccess and
			// onError show it again.
			mGeiliButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mGeiliButton.setVisibility(View.GONE);
					startAsyncJob(geiliJob);
				}
			});
		}
	}

	/** Labels the geili button with what a tap would do next: undo or give. */
	private void showGeiliButton(boolean iGeili) {
		if (iGeili) {
			mGeiliButton.setText("不给力");
			mGeiliButton.setBackgroundResource(R.drawable.button_red);
		} else {
			mGeiliButton.setText("给力");
			mGeiliButton.setBackgroundResource(R.drawable.button_orange);
		}
	}

	/**
	 * Rebuilds the avatar row from mUids and mPhotos, showing at most the first five, while the
	 * label counts the whole list. For example, 7 uids give 5 avatars and a count of 7. Each
	 * avatar is tracked in mGeiliPHotos so recycle can release it.
	 */
	private void showGeiliUsers() {
		mGeiliList.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = Utility.scalePixel(this, 10);
		if (mUids != null) {
			int count = 0;
			if (mUids.size() < 5) {
				count = mUids.size();
			} else {
				count = 5;
			}
			for (int i = 0; i < count; i++) {
				UserPhotoView view = new UserPhotoView(Size.Small, this);
				view.setValue(mUids.get(i), mPhotos.get(i), 0);
				view.setOnClickListener(new GotoHandler(mUids.get(i), mPhotos.get(i), ""));
				mGeiliList.addView(view, params);
				mGeiliPHotos.add(view);
			}
		} else {
			// With no list yet, the current user alone is shown if mResponse says they gave geili,
			// and the lists are created so later toggles can update them.
			mUids = new ArrayList<Integer>();
			mPhotos = new ArrayList<Integer>();
			if (mResponse.iGeili != null && mResponse.iGeili) {
				mUids.add(App.user.getUid());
				mPhotos.add(App.user.getPhoto());
				UserPhotoView view = new UserPhotoView(Size.Small, this);
				view.setValue(App.user.getUid(), App.user.getPhoto(), 0);
				view.setOnClickListener(new GotoHandler(App.user.getUid(), App.user.getUid(), ""));
				mGeiliList.addView(view, params);
				mGeiliPHotos.add(view);
			}
		}
		mGeiliText.setText(mUids.size() + "个人觉得这条动态给力");
	}

	/**
	 * Opens UserDetailActivity for the tapped avatar, passing a Friend built from the stored uid,
	 * photo and name. A tap on the current user's own avatar only plays the click sound.
	 */
	class GotoHandler implements View.OnClickListener {
		int Uid = 0;
		int Photo = 0;
		String Name = null;

		GotoHandler(int uid, int photo, String name) {
			Uid = uid;
			Photo = photo;
			Name = name;
		}

		@Override
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			if (Uid != App.user.getUid()) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				Friend friend = new Friend();
				friend.Fid = Uid;
				friend.Name = Name;
				friend.Photo = Photo;
				bundle.putSerializable("friend", friend);
				intent.putExtras(bundle);
				intent.setClass(UpdateDetailActivity.this, UserDetailActivity.class);
				startActivity(intent);
			}
		}

	}

	/**
	 * Rebuilds the comment rows from mResponse.Comments and, when mMoreComment is set, appends the
	 * "load more" row as the last child. Each row's reply button switches the compose panel into
	 * reply mode addressed to that comment's author.
	 */
	private void showComments() {
		mCommentList.removeAllViews();
		if (mResponse.Comments == null || mResponse.Comments.size() <= 0) {
		} else {
			for (final ActivityDetailResponse.Comment item : mResponse.Comments) {
				CommentItemView view = new CommentItemView(this, App);
				view.setValue(item.UserId, item.Photo, item.UserName, item.Comment, item.CreateTime);
				view.setButtonClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mReview = true;
						toUserId = item.UserId;
						toUserName = item.UserName;
						mReviewContent.setVisibility(View.VISIBLE);
						mCommentButton.setText("发送评论");
						mCover.setVisibility(View.VISIBLE);
						mCheck.setVisibility(View.VISIBLE);
						mSendToUser = true;
						mCheck.setImageResource(R.drawable.tick);
						mCheck.setVisibility(View.VISIBLE);
						tip.setVisibility(View.VISIBLE);
					}
				});
				view.setOnClickListener(new showReplyButton(view, item.CommentId));
				mCommentList.addView(view);
				mCommentViews.add(view);
			}

			if (mMoreComment) {
				// The single LoadingView is reused across rebuilds. setValue(false, ...) resets it
				// to its idle state each time it is re-added.
				if (mLoadingView == null)
					mLoadingView = new LoadingView(this);
				mLoadingView.setValue(false, "评论");
				mLoadingView.setBackgroundResource(R.drawable.list_bg);
				mLoadingView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// mLoading is cleared by moreComment's onSuccess and onError, which
						// re-enables this row.
						if (!mLoading) {
							mLoading = true;
							mLoadingView.setValue(true, "评论");
							if (mMoreComment) {
								startAsyncJob(moreComment);
							}
						}
					}
				});
				mCommentList.addView(mLoadingView);
			}

		}
	}

	/**
	 * Re-renders from the cached mResponse to pair with the recycle in onStop. On the first resume
	 * mResponse is still null, so nothing is drawn until initJob finishes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setData();
	}

	/**
	 * mMoreComment is true only when the server's total Comment exceeds the number of loaded
	 * comments. For example, a total of 25 with 10 loaded gives true; a null list gives false.
	 */
	private void setData() {
		if (mResponse != null) {
			mCommentNum.setText(mResponse.Comment + "个人评论过这个动态");
			mItemView.setValue(mResponse, true);

			if (mResponse.Comments != null) {
				if (mResponse.Comment > mResponse.Comments.size()) {
					mMoreComment = true;
				} else {
					mMoreComment = false;
				}
			} else {
				mMoreComment = false;
			}

			showGeiliUsers();
			showComments();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the rendered views' resources when the screen is hidden; onResume rebuilds
		// them.
		recycle();
	}

	/**
	 * Returns the possibly changed geili flag, geili count and comment count under
	 * App.ACTIVITY_DETAIL_RESULTCODE so the caller can refresh its copy. Nothing is set if the
	 * detail never loaded.
	 */
	@Override
	public void finish() {
		if (mResponse != null) {
			Intent intent = new Intent();
			intent.putExtra("iGeili", mResponse.iGeili != null && mResponse.iGeili);
			intent.putExtra("Geili", mResponse.Geili);
			intent.putExtra("Comment", mResponse.Comment);
			intent.putExtra("activityid", activityid);
			setResult(App.ACTIVITY_DETAIL_RESULTCODE, intent);
		}
		super.finish();
	}

	/**
	 * Releases every tracked view and clears the tracking lists, so the next setData starts from
	 * empty lists.
	 */
	private void recycle() {
		mItemView.recycle();

		for (UserPhotoView view : mGeiliPHotos) {
			view.recycle();
		}
		mGeiliPHotos.clear();
		for (CommentItemView item : mCommentViews) {
			item.recycle();
		}
		mCommentViews.clear();
	}

	/**
	 * Loads the post detail. preExecute covers the whole body with a clickable translucent layer
	 * and a loading view to block input, and both outcomes remove that layer.
	 */
	private AsyncJob<ActivityDetailResponse> initJob = new AsyncJob<ActivityDetailResponse>(true) {
		LoadingDataView loading;

		@Override
		public void preExecute() {
			mLoadingContainer = new RelativeLayout(UpdateDetailActivity.this);
			mLoadingContainer.setClickable(true);
			mLoadingContainer.setFocusable(true);
			mLoadingContainer.setBackgroundResource(R.drawable.translucent_background);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mBody.addView(mLoadingContainer, params);

			loading = new LoadingDataView(UpdateDetailActivity.this);
			LayoutParams params1 = new LayoutParams(Utility.scalePixel(UpdateDetailActivity.this, 100), Utility.scalePixel(
			        UpdateDetailActivity.this, 100));
			params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params1.topMargin = Utility.scalePixel(UpdateDetailActivity.this, 50);
			mLoadingContainer.addView(loading, params1);
		}

		@Override
		public void onError(ActivityDetailResponse response) {
			mBody.removeView(mLoadingContainer);
			AlertDialog mDialog = new AlertDialog(UpdateDetailActivity.this, App);
			mDialog.showError("提示", response.ErrMsg, 0);
		}

		@Override
		public void onSuccess(ActivityDetailResponse response) {
			mBody.removeView(mLoadingContainer);
			mResponse = response;
			// The server's GeiliUid and GeiliPhoto are parsed into parallel integer lists. When a
			// field has length 0, the matching list stays null.
			if (response.GeiliUid.length() > 0) {
				mUids = Utility.getIntID(response.GeiliUid);
			}
			if (response.GeiliPhoto.length() > 0) {
				mPhotos = Utility.getIntID(response.GeiliPhoto);
			}

			mItemView.setValue(response, true);
			// iGeili may be null, in which case the button keeps its initial give label on orange.
			if (response.iGeili != null) {
				showGeiliButton(response.iGeili);
			} else {
				mGeiliButton.setBackgroundResource(R.drawable.button_orange);
			}
			mGeiliButton.setVisibility(View.VISIBLE);

			// Puts the current user first. If their uid is found past index 0, it and its photo
			// move to the front; for example, [4, 9, 7] with user 9 becomes [9, 4, 7]. If the uid
			// is absent but iGeili is true, it is inserted at index 0.
			if (mUids != null) {
				boolean self = false;
				for (int i = 0; i < mUids.size(); i++) {
					if (mUids.get(i) == App.user.getUid()) {
						self = true;
						// move the current user to the front of the list
						if (i > 0) {
							mUids.remove(i);
							mPhotos.remove(i);
							mUids.add(0, App.user.getUid());
							mPhotos.add(0, App.user.getPhoto());
							break;
						}
					}
				}
				if (!self) {
					if (response.iGeili != null && response.iGeili) {
						mUids.add(0, App.user.getUid());
						mPhotos.add(0, App.user.getPhoto());
					}
				}
			} else {
				if (response.iGeili != null && response.iGeili) {
					mUids = new ArrayList<Integer>();
					mPhotos = new ArrayList<Integer>();
					mUids.add(0, App.user.getUid());
					mPhotos.add(0, App.user.getPhoto());
				}
			}

			setData();
		}

		@Override
		public ActivityDetailResponse start() {
			return mService.detail(activityid, 0);
		}
	};

	/**
	 * Toggles geili. On success it flips iGeili, moves Geili up or down by one, and adds or
	 * removes index 0 of the parallel lists; this relies on initJob having put the current user
	 * first. For example, Geili 3 with iGeili true becomes 2, with the user removed from the
	 * front.
	 */
	private AsyncJob<BaseResponse> geiliJob = new AsyncJob<BaseResponse>(true) {

		@Override
		public void preExecute() {
		}

		@Override
		public void onError(BaseResponse response) {
			mGeiliButton.setVisibility(View.VISIBLE);
			AlertDialog mDialog = new AlertDialog(UpdateDetailActivity.this, App);
			mDialog.showError("提示", response.ErrMsg, 0);
		}

		@Override
		public void onSuccess(BaseResponse response) {
			if (mResponse.iGeili != null) {
				if (mResponse.iGeili) {
					mResponse.iGeili = false;
					mUids.remove(0);
					if (mPhotos != null && mPhotos.size() > 0) {
						mPhotos.remove(0);
					}
					mResponse.Geili--;
				} else {
					mResponse.iGeili = true;
					if (mUids == null) {
						mUids = new ArrayList<Integer>();
						mPhotos = new ArrayList<Integer>();
					}
					mUids.add(0, App.user.getUid());
					mPhotos.add(0, App.user.getPhoto());
					mResponse.Geili++;
				}
			} else {
				mResponse.iGeili = true;
				if (mUids == null) {
					mUids = new ArrayList<Integer>();
					mPhotos = new ArrayList<Integer>();
				}
				mUids.add(0, App.user.getUid());
				mPhotos.add(0, App.user.getPhoto());
				mResponse.Geili++;
			}

			mGeiliText.setText(mResponse.Geili + "个人觉得这条动态给力");
			showGeiliUsers();
			showGeiliButton(mResponse.iGeili);
			mGeiliButton.setVisibility(View.VISIBLE);
		}

		@Override
		public BaseResponse start() {
			return mService.geili(activityid);
		}
	};

	/**
	 * Posts a plain comment. On success the comment is not reloaded from the server: a local
	 * Comment with CommentId 0 is built from the current user, the editor text and the current
	 * time. It is prepended to mResponse.Comments and to the row list, the count is increased, and
	 * the editor is cleared.
	 */
	private AsyncJob<BaseResponse> commentJob = new AsyncJob<BaseResponse>(true) {

		@Override
		public void preExecute() {
		}

		@Override
		public void onError(BaseResponse response) {
			mSendComment.setText("评论");
			AlertDialog mDialog = new AlertDialog(UpdateDetailActivity.this, App);
			mDialog.showError("提示", response.ErrMsg, 0);
			mSending = false;
		}

		@Override
		public void onSuccess(BaseResponse response) {
			ActivityDetailResponse.Comment comment = new ActivityDetailResponse.Comment();
			comment.CommentId = 0;
			comment.UserId = App.user.getUid();
			comment.Photo = App.user.getPhoto();
			comment.UserName = App.user.getName();
			comment.Comment = mEditText.getText().toString();
			// The timestamp uses the "yyyy-MM-dd HH:mm" pattern held in mFormate.
			comment.CreateTime = mFormate.format(new Date());

			CommentItemView view = new CommentItemView(UpdateDetailActivity.this, App);
			if (mResponse.Comments == null) {
				mResponse.Comments = new ArrayList<ActivityDetailResponse.Comment>();
			}
			mResponse.Comments.add(0, comment);
			mResponse.Comment++;
			view.setValue(comment.UserId, comment.Photo, comment.UserName, comment.Comment, comment.CreateTime);

			mCommentList.addView(view, 0);
			mSendComment.setText("评论");
			mEditText.setText("");
			mSending = false;

			mCommentNum.setText(mResponse.Comment + "个人评论过这条动态");
		}

		@Override
		public BaseResponse start() {
			return mService.comment(activityid, mEditText.getText().toString());
		}
	};

	/**
	 * Posts a reply to toUserId, passing mSendToUser. The reply prefix is built the same way in
	 * start and in onSuccess, so the local row matches the text that was sent. Both outcomes leave
	 * reply mode.
	 */
	private AsyncJob<BaseResponse> reviewJob = new AsyncJob<BaseResponse>(true) {

		@Override
		public void preExecute() {
		}

		@Override
		public void onError(BaseResponse response) {
			mSendComment.setText("评论");
			AlertDialog mDialog = new AlertDialog(UpdateDetailActivity.this, App);
			mDialog.showError("提示", response.ErrMsg, 0);
			mReview = false;
			mSending = false;
		}

		@Override
		public void onSuccess(BaseResponse response) {
			ActivityDetailResponse.Comment comment = new ActivityDetailResponse.Comment();
			comment.CommentId = 0;
			comment.UserId = App.user.getUid();
			comment.Photo = App.user.getPhoto();
			comment.UserName = App.user.getName();
			comment.Comment = "回复{" + toUserName + "}:" + mEditText.getText().toString();
			comment.CreateTime = mFormate.format(new Date());

			CommentItemView view = new CommentItemView(UpdateDetailActivity.this, App);
			if (mResponse.Comments == null) {
				mResponse.Comments = new ArrayList<ActivityDetailResponse.Comment>();
			}
			mResponse.Comments.add(0, comment);
			mResponse.Comment++;
			view.setValue(comment.UserId, comment.Photo, comment.UserName, comment.Comment, comment.CreateTime);

			mCommentList.addView(view, 0);
			mSendComment.setText("评论");
			mEditText.setText("");
			mSending = false;
			mReview = false;
			mCommentNum.setText(mResponse.Comment + "个人评论过这条动态");
		}

		@Override
		public BaseResponse start() {
			return mService.reply(activityid, toUserId, "回复{" + toUserName + "}:" + mEditText.getText().toString(), mSendToUser);
		}
	};

	/**
	 * Pages in older comments. start passes the CommentId of the last listed comment as the
	 * cursor, which needs a non-empty mResponse.Comments; the "load more" row is only added when
	 * comments exist.
	 */
	private AsyncJob<ActivityDetailResponse> moreComment = new AsyncJob<ActivityDetailResponse>(true) {

		@Override
		public void onError(ActivityDetailResponse response) {
			AlertDialog dialog = new AlertDialog(UpdateDetailActivity.this, App);
			dialog.showError("提示", response.ErrMsg, 0);
			mLoading = false;
			mLoadingView.setValue(false, "评论");
		}

		@Override
		public void onSuccess(ActivityDetailResponse response) {
			if (response.Comments == null || response.Comments.size() <= 0) {
			} else {
				if (mResponse.Comments == null) {
					mResponse.Comments = new ArrayList<ActivityDetailResponse.Comment>();
				}
				mResponse.Comments.addAll(response.Comments);

				for (ActivityDetailResponse.Comment item : response.Comments) {
					CommentItemView view = new CommentItemView(UpdateDetailActivity.this, App);
					view.setValue(item.UserId, item.Photo, item.UserName, item.Comment, item.CreateTime);
					// insert before the "load more" view while it is still shown
					mCommentList.addView(view, mMoreComment && mCommentList.getChildCount() > 0 ? mCommentList.getChildCount() - 1
					        : mCommentList.getChildCount());
					// A page of fewer than 10 comments is taken as the last page: the "load more"
					// row is removed once and mMoreComment is cleared, so later rows of the same
					// page are appended at the end.
					if (response.Comments.size() < 10) {
						if (mMoreComment) {
							mMoreComment = false;
							mCommentList.removeViewAt(mCommentList.getChildCount() - 1);
						}
					}

				}
			}

			mLoading = false;
		}

		@Override
		public void preExecute() {
		}

		@Override
		public ActivityDetailResponse start() {
			return mService.detail(activityid, mResponse.Comments.get(mResponse.Comments.size() - 1).CommentId);
		}

	};

	/**
	 * Shows the reply button on one comment row at a time. A tap hides it on every row, then shows
	 * it on this row unless this row was the current one, so a second tap on the same row hides
	 * it.
	 */
	class showReplyButton implements View.OnClickListener {
		public CommentItemView view;
		public int mID;

		public showReplyButton(CommentItemView view, int id) {
			this.view = view;
			this.mID = id;
		}

		@Override
		public void onClick(View v) {
			for (int i = 0; i < mCommentList.getChildCount(); i++) {
				if (mCommentList.getChildAt(i) instanceof CommentItemView)
					((CommentItemView) mCommentList.getChildAt(i)).showReplyButton(false);
			}

			// mCurrentID returns to 0 when a row is tapped again, so the next tap on that row
			// shows its button once more.
			if (mID == mCurrentID) {
				mCurrentID = 0;
			} else {
				view.showReplyButton(true);
				mCurrentID = mID;
			}

		}

	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService may return null, so the keyboard is only hidden when the service is
		// available.
		if (imm != null) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}
}
