/*
 * Shows one trade from an in-app exchange: it builds the whole screen in code, loads the trade by
 * the "tid" extra and fills in the seller or buyer, the item, the price, a countdown and the
 * comment list. onCreate runs initView to build every view, then initData, which starts a detail
 * job whose success callback hands the response to initData(TradeDetailResponse). Buying,
 * cancelling (seller only), commenting and replying each confirm or collect input on the UI, then
 * start an AsyncJob that calls TradeService and updates the screen. The comment and reply jobs are
 * shared fields chosen by mSendReview, and mSending keeps a second send from starting while one
 * runs. A Timer posts messages to the handler once a minute, and the handler's tick updates the
 * remaining-time label.
 */
package velvitix.onesixfun.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import velvitix.onesixfun.api.response.BaseResponse;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.TradeBuyResponse;
import velvitix.onesixfun.api.response.TradeDetailResponse;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.ConfirmDialog;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.service.TradeService;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.CommentItemView;
import velvitix.onesixfun.view.LoadingDataView;
import velvitix.onesixfun.view.SilverIconView;
import velvitix.onesixfun.view.TopBarView;
import velvitix.onesixfun.view.UserPhotoView;

public class TradeDetailActivity extends BaseActivity{
	private RelativeLayout mBody;
	
	/**
	 * View ids used only as anchors for RelativeLayout BELOW and RIGHT_OF rules in initView, so
	 * each must differ from the others in the same layout.
	 */
	private static final int TOPBAR_ID = 11;
	private static final int USERPHOTO_ID = 12;
	private static final int USERINFO_ID = 13;
	private static final int USERNAME_ID = 14;
	private static final int ITEM_BG_ID = 17;
	private static final int TIPS_ID = 18;
	private static final int EDIT_CONTAINER_ID = 19;
	private final int COMMENT_COUNT_ID = 20;
	
	/**
	 * Trade id taken from the "tid" extra; while it stays 0 no detail request is made and the
	 * screen stays empty.
	 */
	private int mTid = 0;
	
	private TopBarView topBarView;
	private UserPhotoView mUserPhotoView;
	private TextView mUserName;
	private TextView mUserLevel;
	private SilverIconView mSilverIconView;
	
	private RelativeLayout mUserDesContainer;
	
	private SilverIconView mPriceView;
	private Button mBuy;
	
	private ImageView mItemImage;
	
	private TextView mItemName;
	private TextView mItemLevel;
	private TextView mItemDescription;
	private TextView mItemEffect;
	private Button mReview;
	
	private TextView mCommentNum;
	private LinearLayout mCommentList;
	
	/**
	 * Null until the detail job succeeds; the buy flow returns early while it is null, and the
	 * comment jobs prepend locally built comments to it.
	 */
	private TradeDetailResponse mResponse;
	private TradeService mService;
	private ImageService mImageService;
	private LoadingDataView loading;
	private RelativeLayout mLoadingContainer; 

	/**
	 * Set while a comment or reply is in flight. It is cleared on success and on error.
	 */
	private boolean mSending = false;
	/**
	 * Formats local comment times and parses the trade's EndTime, so EndTime must be in this exact
	 * pattern for the countdown to start.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Created only when the trade has time left, and cancelled in onDestroy.
	 */
	private Timer mTick;
	
	/**
	 * Whole minutes left in the trade: set in initData, then decremented by tick(true) and zeroed
	 * by tick(false).
	 */
	private int minutes = 0;
	/**
	 * Blocks a second buy tap while a buy request is running; both buy callbacks clear it.
	 */
	private boolean mSendingRequest = false;
	/**
	 * Translucent overlay below the top bar, shown together with the comment panel.
	 */
	private ImageView mCover;
	/**
	 * Picks reviewJob (reply to toUserId) instead of commentJob when the send button is pressed.
	 */
	private boolean mSendReview = false;
	
	/**
	 * Target of a reply, set by a comment's reply button and read when reviewJob builds its text.
	 */
	private int toUserId = 0;
	private String toUserName = null;
	
	//评论区域
	private RelativeLayout mReviewContent;
	private TextView mCount;
	private EditText mEditText;
	private Button mSendComment;
	private Button mClose;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView();
		this.initData();
	}
	
	/**
	 * Builds the view tree top to bottom: the top bar, then a ScrollView holding the user box, buy
	 * bar, item box, comment header and comment list, then the overlay and comment panel stacked
	 * on mBody, and finally sets mBody as the content view.
	 */
	private void initView(){
		int margin = Utility.scalePixel(this, 10);
		mBody = new RelativeLayout(this);
		mBody.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		mBody.setBackgroundResource(R.drawable.yellowb);
		
		
		topBarView = new TopBarView(this);
		topBarView.setLeftButton();
		topBarView.setId(TOPBAR_ID);
		topBarView.setTitle("交易所");
		// Sizes go through Utility.scalePixel so the fixed dp-like values scale with the screen;
		// the top bar is 40 of those units high.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,Utility.scalePixel(this, 40));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBody.addView(topBarView,params);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		params1.addRule(RelativeLayout.BELOW,TOPBAR_ID);
		// Fills everything under the top bar, so the whole page scrolls as one LinearLayout.
		ScrollView mContent = new ScrollView(this);
		mContent.setVerticalScrollBarEnabled(false);
		mBody.addView(mContent, params1);
		
		LinearLayout mContainer = new LinearLayout(this);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		mContent.addView(mContainer,containerParams);
		
		
		LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		/**********用户简介**************/
		RelativeLayout userdetail_box = new RelativeLayout(this);
		// User box: photo on the left, and name, level and the time row to its right.
		userdetail_box.setBackgroundResource(R.drawable.list_bg);
		mContainer.addView(userdetail_box, linLayoutParams);
		RelativeLayout p_container = new RelativeLayout(this);
		p_container.setPadding(0, 0, 0, Utility.scalePixel(this, 20));
		p_container.setId(USERPHOTO_ID);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params2.setMargins(margin, 0, margin, margin);
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		userdetail_box.addView(p_container, params2);
		mUserPhotoView = new UserPhotoView(UserPhotoView.Size.Large,this);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.CENTER_IN_PARENT);
		p_container.addView(mUserPhotoView, params3);
		
		RelativeLayout user_right = new RelativeLayout(this);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params4.addRule(RelativeLayout.RIGHT_OF,USERPHOTO_ID);
		params4.setMargins(0, margin, margin, margin);
		userdetail_box.addView(user_right, params4);
		RelativeLayout userinfo = new RelativeLayout(this);
		userinfo.setId(USERINFO_ID);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		params5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		user_right.addView(userinfo, params5);
		mUserName = new TextView(this);
		mUserName.setId(USERNAME_ID);
		mUserName.setTextSize(16);
		mUserName.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params6.rightMargin = margin;
		userinfo.addView(mUserName, params6);
		mUserLevel = new TextView(this);
		mUserLevel.setGravity(Gravity.BOTTOM);
		mUserLevel.setTextSize(10);
		mUserLevel.setTextColor(Color.rgb(0x4d, 0x4a, 0x4b));
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params7.topMargin = Utility.scalePixel(this, 5);
		params7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		userinfo.addView(mUserLevel, params7);
		
		mUserDesContainer = new RelativeLayout(this);
		mUserDesContainer.setPadding(margin, Utility.scalePixel(this, 3), margin, Utility.scalePixel(this, 3) );
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params8.addRule(RelativeLayout.BELOW,USERINFO_ID);
		params8.bottomMargin = margin;
		params8.topMargin = margin;
		user_right.addView(mUserDesContainer,params8);
		// Label and text start empty; initData sets them to either the remaining time or the end
		// time.
		mSilverIconView = new SilverIconView(this,R.drawable.icon_silver_time,"","");
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 200),LayoutParams.WRAP_CONTENT);
		params9.addRule(RelativeLayout.CENTER_VERTICAL);
		params9.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mUserDesContainer.addView(mSilverIconView, params9);
		/**********用户简介**************/
		
		
		/**********购买**************/
		RelativeLayout buy_container = new RelativeLayout(this);
		buy_container.setBackgroundResource(R.drawable.banner);
		mContainer.addView(buy_container, linLayoutParams);
		// Price row whose value is filled from response.Price in initData.
		mPriceView = new SilverIconView(this,R.drawable.icon_silver_cash,"售价","");
		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 150),LayoutParams.WRAP_CONTENT);
		params10.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params10.addRule(RelativeLayout.CENTER_VERTICAL);
		params10.topMargin = margin;
		params10.bottomMargin = margin;
		params10.leftMargin = margin;
		buy_container.addView(mPriceView, params10);
		mBuy = new Button(this);
		mBuy.setTextSize(18);
		mBuy.setTextColor(Color.WHITE);
		mBuy.setTypeface(null, Typeface.BOLD); 
		mBuy.setBackgroundResource(R.drawable.button_orange);
		mBuy.setText("购买");
		// Buy flow: a confirm dialog, then a cash check, then the buy job; on success the activity
		// returns RESULT_OK and closes.
		mBuy.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(mSendingRequest){
					return;
				}
				Sound.Play(App, Sound.Keys.CASHOUT);
				// The answer is read in the cancel listener, so the work runs once the dialog is
				// dismissed and only when getSuccess() is true.
				final ConfirmDialog confirm = new ConfirmDialog(TradeDetailActivity.this,App);
				confirm.showMessage("提示", "您是否真的要购买这些物品？");
				confirm.setOnCancelListener(new OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						if(confirm.getSuccess()){
							if(mResponse == null){
								return;
							}
							// Compares the user's cash with the trade price before sending
							// anything; for example cash 500 against price 800 shows the shortage
							// alert and no request is made.
							if(App.user.getCash() < mResponse.Price){
								AlertDialog error = new AlertDialog(TradeDetailActivity.this,App);
								error.showError("提示", "您的现金不足,不能购买",0);
								return;
							}
							
							// Set before the job starts so taps during the request return at the
							// top of onClick.
							mSendingRequest = true;
							
							AsyncJob<TradeBuyResponse> buyJob = new AsyncJob<TradeBuyResponse>(true){

								@Override
								public void onError(TradeBuyResponse response) {
									mSendingRequest = false;
									AlertDialog errorLog = new AlertDialog(TradeDetailActivity.this,App);
									errorLog.showError("提示", response.ErrMsg,0);
								}

								@Override
								public void onSuccess(TradeBuyResponse response) {
									mSendingRequest = false;
									Toast.makeText(TradeDetailActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
									TradeDetailActivity.this.setResult(RESULT_OK);
									TradeDetailActivity.this.finish();
								}

								@Override
								public void preExecute() {
									
								}

								@Override
								public TradeBuyResponse start() {
									// The server buy call for this trade id; its response goes to
									// onSuccess or onError.
									return mService.buy(mTid);
								}
							};
							startAsyncJob(buyJob);
						}
					}
				});
			}
			
		});
		// The buy button sits on the right of the buy bar, vertically centred against the price
		// view.
		RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 100),Utility.scalePixel(this, 30));
		params11.addRule(RelativeLayout.CENTER_VERTICAL);
		params11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params11.rightMargin = Utility.scalePixel(this, 10);
		buy_container.addView(mBuy, params11);
		/**********购买**************/
		
		
		/**********物品介绍**************/
		RelativeLayout item_detail_container = new RelativeLayout(this);
		// Item box: a 50-unit icon frame with a 48-unit image on the left, and name, level,
		// description and effect to its right.
		item_detail_container.setBackgroundResource(R.drawable.list_bg);
		item_detail_container.setPadding(margin, margin, margin, margin);
		mContainer.addView(item_detail_container, linLayoutParams);
		RelativeLayout itembg = new RelativeLayout(this);
		itembg.setId(ITEM_BG_ID);
		itembg.setBackgroundResource(R.drawable.itembg);
		RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 50),Utility.scalePixel(this, 50));
		params12.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params12.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params12.bottomMargin = margin;
		params12.rightMargin = margin;
		item_detail_container.addView(itembg, params12);
		mItemImage = new ImageView(this);
		RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 48),Utility.scalePixel(this, 48));
		params13.addRule(RelativeLayout.CENTER_IN_PARENT);
		itembg.addView(mItemImage, params13);
		
		LinearLayout item_right = new LinearLayout(this);
		item_right.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		params14.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params14.addRule(RelativeLayout.RIGHT_OF,ITEM_BG_ID);
		item_detail_container.addView(item_right, params14);
		
		RelativeLayout item_top = new RelativeLayout(this);
		item_right.addView(item_top);
		mItemName = new TextView(this);
		mItemName.setTextColor(Color.rgb(0xff, 0x92, 0x10));
		mItemName.setTextSize(16);
		RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params15.addRule(RelativeLayout.CENTER_VERTICAL);
		params15.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		item_top.addView(mItemName,params15);
		mItemLevel = new TextView(this);
		mItemLevel.setTextSize(10);
		mItemLevel.setTextColor(Color.rgb(0x4d, 0x4a, 0x4b));
		RelativeLayout.LayoutParams params16 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params16.addRule(RelativeLayout.CENTER_VERTICAL);
		params16.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params16.rightMargin = margin;
		item_top.addView(mItemLevel, params16);
		 
		LinearLayout item_bottom = new LinearLayout(this);
		item_bottom.setOrientation(LinearLayout.VERTICAL);
		item_right.addView(item_bottom);
		mItemDescription = new TextView(this);
		mItemDescription.setTextSize(12);
		mItemDescription.setTextColor(Color.rgb(0x4d, 0x4a, 0x4b));
		item_bottom.addView(mItemDescription);
		mItemEffect = new TextView(this);
		mItemEffect.setTextSize(12);
		mItemEffect.setTextColor(Color.rgb(0x4d, 0x4a, 0x4b));
		item_bottom.addView(mItemEffect);
		/**********物品介绍**************/
		
		
		/**********评论头**************/
		RelativeLayout commentContainer = new RelativeLayout(this);
		commentContainer.setBackgroundResource(R.drawable.banner);
		// Comment header of fixed height 40 with the count on the left and the button that opens
		// the comment panel on the right.
		LinearLayout.LayoutParams commentParams= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Utility.scalePixel(this, 40));
		mContainer.addView(commentContainer,commentParams);
		mCommentNum = new TextView(this);
		mCommentNum.setTextSize(14);
		mCommentNum.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams params17 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params17.leftMargin = margin;
		params17.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params17.addRule(RelativeLayout.CENTER_VERTICAL);
		commentContainer.addView(mCommentNum,params17);
		mReview = new Button(this);
		mReview.setTextSize(18);
		mReview.setTextColor(Color.WHITE);
		mReview.setTypeface(null, Typeface.BOLD); 
		mReview.setBackgroundResource(R.drawable.button_orange);
		mReview.setText("评论");
		RelativeLayout.LayoutParams params18 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 100),Utility.scalePixel(this, 30));
		params18.addRule(RelativeLayout.CENTER_VERTICAL);
		params18.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params18.rightMargin = Utility.scalePixel(this, 10);
		commentContainer.addView(mReview, params18);
		/**********评论头**************/
		
		
		/**********评论列表**************/
		mCommentList = new LinearLayout(this);
		// Holds only CommentItemView children; showReplyButton casts every child to that type.
		mCommentList.setOrientation(LinearLayout.VERTICAL);
		mContainer.addView(mCommentList,linLayoutParams);
		/**********评论列表**************/
		
		
		/**********评论层**************/
		RelativeLayout.LayoutParams params19 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// The overlay is added after the ScrollView, so it draws on top of it; being clickable and
		// focusable, it takes touches meant for the page while the panel is open.
		params19.addRule(RelativeLayout.BELOW,TOPBAR_ID);
		mCover = new ImageView(this);
		mCover.setBackgroundResource(R.drawable.translucent_background);
		mCover.setClickable(true);
		mCover.setFocusable(true);
		mBody.addView(mCover,params19);
		mCover.setVisibility(View.GONE);
		
		// Comment panel 320 by 200 units, pinned to the bottom and added after the overlay, so it
		// draws above it.
		mReviewContent = new RelativeLayout(this);
		RelativeLayout.LayoutParams params20 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 320),Utility.scalePixel(this, 200));
		params20.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		int pad = Utility.scalePixel(this, 10);
		mReviewContent.setPadding(pad, pad, pad, pad);
		mReviewContent.setBackgroundResource(R.drawable.banner);
		mBody.addView(mReviewContent,params20);
		mReviewContent.setVisibility(View.GONE);
		
		TextView tips = new TextView(this);
		tips.setTextSize(12);
		tips.setId(TIPS_ID);
		tips.setTextColor(Color.WHITE);
		tips.setText("评论内容");
		RelativeLayout.LayoutParams params21 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params21.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params21.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params21.setMargins(margin, margin, margin, margin);
		mReviewContent.addView(tips,params21);
		
		
		mClose = new Button(this);
		mClose.setTextColor(getResources().getColor(R.color.funorange));
		mClose.setText("X");
		mClose.setTextSize(20);
		mClose.setBackgroundResource(R.drawable.dialog_button);
		mClose.setGravity(Gravity.CENTER);
		mClose.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams params22 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 30),Utility.scalePixel(this, 30));
		params22.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params22.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params22.setMargins(0, Utility.scalePixel(this, 5), margin, 0);
		mReviewContent.addView(mClose, params22);
		
		
		RelativeLayout editContainer = new RelativeLayout(this);
		editContainer.setId(EDIT_CONTAINER_ID);
		editContainer.setBackgroundResource(R.drawable.text_box);
		editContainer.setPadding(margin, margin, margin, margin);
		// Text box frame 300 by 100 placed under the "评论内容" tip, with the 280 by 80 EditText
		// centred inside.
		RelativeLayout.LayoutParams params23 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 300),Utility.scalePixel(this, 100));
		params23.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params23.addRule(RelativeLayout.BELOW,TIPS_ID);
		mReviewContent.addView(editContainer,params23);
		mEditText = new EditText(this);
		mEditText.setTextSize(12);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mEditText.setGravity(Gravity.TOP);
		mEditText.setBackgroundResource(getResources().getColor(android.R.color.transparent));
		// Input stops at 140 characters, the same limit the watcher counts down from.
		mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
		RelativeLayout.LayoutParams params24 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 280),Utility.scalePixel(this, 80));
		params24.addRule(RelativeLayout.CENTER_IN_PARENT);
		editContainer.addView(mEditText,params24);
		
		mCount = new TextView(this);
		mCount.setId(COMMENT_COUNT_ID);
		mCount.setTextSize(10);
		mCount.setTextColor(Color.WHITE);
		// Starting counter text for an empty box; the watcher replaces it on every change.
		mCount.setText("可输入字数:140");
		RelativeLayout.LayoutParams params25 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params25.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params25.addRule(RelativeLayout.BELOW,EDIT_CONTAINER_ID);
		params25.setMargins(0, margin, margin, 0);
		mReviewContent.addView(mCount,params25);
		
		mSendComment = new Button(this);
		mSendComment.setTextSize(18);
		mSendComment.setTextColor(Color.WHITE);
		mSendComment.setTypeface(null, Typeface.BOLD); 
		mSendComment.setBackgroundResource(R.drawable.button_orange);
		mSendComment.setText("评论");
		RelativeLayout.LayoutParams params26 = new RelativeLayout.LayoutParams(Utility.scalePixel(this, 100),Utility.scalePixel(this, 30));
		params26.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params26.addRule(RelativeLayout.BELOW,COMMENT_COUNT_ID);
		params26.bottomMargin = Utility.scalePixel(this, 10);
		mReviewContent.addView(mSendComment, params26);
		// Send handler: hides the keyboard, then refuses if a send is already running or the text
		// is empty; otherwise it hides the panel and starts one of the two jobs.
		mSendComment.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				hideInputMethod();
				if(mSending){
					AlertDialog error = new AlertDialog(TradeDetailActivity.this,App);
					error.showError("提示", "正在发送评论,请耐心等待",0);
				}else{
					if(mEditText.getText().toString().length() <= 0){
						AlertDialog error = new AlertDialog(TradeDetailActivity.this,App);
						error.showError("提示", "请填写评论内容",0);
					}else{
						// Marked before the job starts; the close button checks this flag and
						// keeps the text, since both jobs read mEditText again when they run and
						// when they succeed.
						mSending = true;
						mCover.setVisibility(View.GONE);
						mReviewContent.setVisibility(View.GONE);
						mSendComment.setText("正在发送...");
						// Reply mode was set by a comment's reply button; otherwise this is a
						// plain comment on the trade.
						if(mSendReview){
							startAsyncJob(reviewJob);
						}else{
							startAsyncJob(commentJob);
						}
					}
					
				}
			}
		});
		mEditText.addTextChangedListener(watcher);
		// Close hides the panel and the keyboard.
		mClose.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				hideInputMethod();
				mCover.setVisibility(View.GONE);
				mReviewContent.setVisibility(View.GONE);
				// Closing ends reply mode and discards the draft unless a send is in flight.
				mSendReview = false;
				if(!mSending){
					mEditText.setText("");
					mSendComment.setText("评论");
				}
			}
		});
		
		// Opens the panel in plain comment mode; mSendReview stays as it was, which is false
		// unless a reply panel was left open.
		mReview.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Sound.Play(App,Sound.Keys.CLICK);
				mReviewContent.setVisibility(View.VISIBLE);
				mSendComment.setText("发送评论");
				mCover.setVisibility(View.VISIBLE);
			}
		});
		/**********评论层**************/
		
		
		setContentView(mBody);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mUserPhotoView.recycle();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown task and drops queued tick messages, so no tick reaches the views
		// after destroy.
		if(mTick != null){
			mTick.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Creates the services, reads the trade id and, when it is positive, starts the detail job
	 * that shows a loading layer until it finishes.
	 */
	private void initData(){
		mService = new TradeService(App);
		mImageService = new ImageService(App);
		// getExtras() can be null when the activity starts with no extras; mTid then stays 0.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			mTid = bundle.getInt("tid");
		}
		
		if(mTid > 0){
			// Both callbacks remove the loading layer that preExecute added; only onSuccess keeps
			// the response and fills the screen.
			AsyncJob<TradeDetailResponse> detailJob = new AsyncJob<TradeDetailResponse>(true){
				public void onError(TradeDetailResponse response) {
					mBody.removeView(mLoadingContainer);
					AlertDialog mDialog = new AlertDialog(TradeDetailActivity.this,App);
					mDialog.showError("提示", response.ErrMsg,0);
				}
	
				public void onSuccess(TradeDetailResponse response) {
					mBody.removeView(mLoadingContainer);
					mResponse = response;
					initData(response);
				}
	
				public void preExecute() {
					// Full-screen clickable layer over mBody, including the top bar, so nothing
					// can be tapped while loading; the spinner sits 50 units from the top.
					mLoadingContainer = new RelativeLayout(TradeDetailActivity.this);
					mLoadingContainer.setClickable(true);
					mLoadingContainer.setFocusable(true);
					mLoadingContainer.setBackgroundResource(R.drawable.translucent_background);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
					mBody.addView(mLoadingContainer,params);
					
					loading = new LoadingDataView(TradeDetailActivity.this);
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams
							(Utility.scalePixel(TradeDetailActivity.this, 100),Utility.scalePixel(TradeDetailActivity.this, 100));
					params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params1.topMargin = Utility.scalePixel(TradeDetailActivity.this, 50);
					mLoadingContainer.addView(loading,params1);
				}
	
				public TradeDetailResponse start() {
					// Fetches this trade's detail; the second argument is passed as true.
					return mService.detail(mTid,true);
				}
				
			};
			startAsyncJob(detailJob);
		}
	}
	
	/**
	 * Fills the screen from a loaded trade; Status 0 shows the seller with a live countdown,
	 * Status 1 shows the buyer and the end time, and the item, price, comment count and comments
	 * are filled for every status.
	 */
	private void initData(TradeDetailResponse response){
		
		if(response.Status == 0){
			
			// The current user is the seller: the top bar gets a cancel-trade button and the buy
			// button is hidden.
			if(App.user.getUid() == response.Seller.Uid){
				topBarView.setRightButton(R.drawable.topbar_delete, new OnClickListener(){
					public void onClick(View v) {
						final ConfirmDialog confirm = new ConfirmDialog(TradeDetailActivity.this,App);
						confirm.showMessage("提示","您是否真的要取消这个交易？取消后这些物品将以邮件的形式返回！");
						confirm.setOnCancelListener(new OnCancelListener(){
							public void onCancel(DialogInterface dialog) {
								if(confirm.getSuccess()){
									
									AsyncJob<BaseResponse> cancelJob = new AsyncJob<BaseResponse>(true){
										public void onError(BaseResponse response) {
											AlertDialog tip = new AlertDialog(TradeDetailActivity.this,App);
											tip.showError("提示", response.ErrMsg,0);
										}
										public void onSuccess(BaseResponse response) {
											Toast.makeText(TradeDetailActivity.this, "取消交易成功", Toast.LENGTH_SHORT).show();
											TradeDetailActivity.this.setResult(RESULT_OK);
											TradeDetailActivity.this.finish();
										}
										public void preExecute() {
										}
										public BaseResponse start() {
											return mService.cancel(mTid);
										}
									};
									startAsyncJob(cancelJob);
								}
							}
						});
						
					}
				});
				// A seller cannot buy their own trade, so the buy row has only the price.
				mBuy.setVisibility(View.GONE);
			}
			
			
			
			// The seller's photo opens their profile only when the viewer is someone else.
			mUserPhotoView.setValue(response.Seller.Uid,response.Seller.Photo,0);
			if(response.Status == 0){
				if(response.Seller.Uid!= App.user.getUid()){
					mUserPhotoView.setOnClickListener(new userDetailClick(response.Seller.Uid,response.Seller.Name,response.Seller.Photo,response.Seller.LevelId)); 
				}
			}else if(response.Status == 1){
				if(response.Buyer != null){
					
					mUserPhotoView.setOnClickListener(new userDetailClick(response.Buyer.Uid,response.Buyer.Name,response.Buyer.Photo,response.Buyer.LevelId)); 
				}
			}
			// append turns the TextView's buffer editable, which is what makes the Spannable cast
			// below work.
			mUserName.append("卖家：" + response.Seller.Name);
			Spannable str = (Spannable) mUserName.getText();
			// Colours only the name: "卖家：" is 3 characters, so for a name "Ann" the span covers 3
			// to 6.
			str.setSpan(new ForegroundColorSpan(Color.rgb(0xff,0x92,0x10)), 3, response.Seller.Name.length() + 3 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mUserLevel.setText("lv." + response.Seller.LevelId);
			
			// Both times become whole minutes since the epoch; an end time of 10:30 read at
			// 10:00:40 gives 30 minutes left.
			int nowMinutes = (int) (Calendar.getInstance().getTimeInMillis() / (1000 * 60));
			try {
				// On a parse failure minutes keeps its previous value, 0 on the first load, so no
				// countdown starts.
				minutes = (int) (mFormat.parse(response.EndTime).getTime() / (1000 * 60));
				minutes = minutes - nowMinutes;
			} catch (ParseException e) {
				
				e.printStackTrace();
			}
			
			// No timer when the trade has already ended; the time row then keeps its empty label.
			if(minutes > 0){
				mSilverIconView.setLable("交易剩余时间");
				mTick = new Timer();
				// counts down once a minute; the last tick clears the remaining time
				mTick.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						// Runs on the Timer thread, so it only posts to the handler, which changes
						// views on the main thread; the first run has no delay, so the time shows
						// at once.
						Message msg = new Message();
						if(minutes == 1){
							msg.what = 2;
							handler.sendMessage(msg);
							this.cancel();
						}else{
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				}, 0, 60000);
			}
		}else if(response.Status == 1){
			mUserPhotoView.setValue(response.Buyer.Uid,response.Buyer.Photo,0);
			mUserPhotoView.setOnClickListener(new userDetailClick(response.Buyer.Uid,response.Buyer.Name,response.Buyer.Photo,response.Buyer.LevelId));
			mUserName.append("买家：" + response.Buyer.Name);
			Spannable str = (Spannable) mUserName.getText();
			str.setSpan(new ForegroundColorSpan(Color.rgb(0xff,0x92,0x10)), 3, response.Buyer.Name.length() + 3 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mUserLevel.setText("lv." + response.Buyer.LevelId);
			mBuy.setVisibility(View.GONE);
			mSendComment.setVisibility(View.GONE);
			// Finished trade: the time row shows the raw EndTime string instead of a countdown.
			mSilverIconView.setLable("交易结束时间");
			mSilverIconView.setText(response.EndTime);
		}
		
		// The tag records which icon the image view expects, and the same key is passed to the
		// image service.
		mItemImage.setTag("item"+response.Item.ItmNum);
		mImageService.getItemIcon("item"+response.Item.ItmNum, mItemImage);
		mItemName.setText(response.Item.Name);
		mItemLevel.setText("lv." + response.Item.RqrLvl);
		mItemDescription.setText(response.Item.Desc);
		mItemEffect.setText(response.Item.getEff());
		mCommentNum.setText("这个交易有"+ response.Comment + "个评论");
		
		// Utility.getStringOfMoney formats the price for the price view.
		String price = Utility.getStringOfMoney(response.Price);
		
		mPriceView.setText(price);
		// Each server comment becomes a row whose reply button switches the panel into reply mode
		// for that author.
		if(response.Comments != null && response.Comments.size() > 0){
			for(final TradeDetailResponse.Comment comment : response.Comments){
				final CommentItemView view = new CommentItemView(this,App);
				// The tag holds the comment id; rows added locally after sending are not tagged.
				view.setTag(comment.CommentId);
				view.setValue(comment.UserId,comment.Photo,comment.UserName,comment.Comment,comment.CreateTime);
				// Reply opens the panel with mSendReview set, so the next send goes through
				// reviewJob addressed to this comment's author.
				view.setButtonClickListener(new OnClickListener(){
					public void onClick(View v) {
						mSendReview = true;
						toUserId = comment.UserId;
						toUserName = comment.UserName;
						mReviewContent.setVisibility(View.VISIBLE);
						mCover.setVisibility(View.VISIBLE);
						
					}
				});
				// Tapping a row toggles its reply button through showReplyButton.
				view.setOnClickListener(new showReplyButton(view,comment.CommentId));
				mCommentList.addView(view);
			}
		}
		
		
		
		
	}
	
	/**
	 * Hides the soft keyboard using the window token of the comment box; it does nothing if the
	 * service is unavailable.
	 */
	private void hideInputMethod()
    {
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        if (imm != null) { 
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); 
        }
    }
	
	/**
	 * With showTime it shows the current minutes and then counts down by one; without it, it
	 * zeroes the counter and clears the label.
	 */
	private void tick(boolean showTime){
		if(showTime){
			String showText = "";
			// For example 125 minutes gives 2 hours and 5 minutes, shown as "2小时5分钟"; 45 minutes
			// has no hour part and shows "45分钟".
			int hours = minutes / 60;
			int minuteOfHour = minutes % 60;
			if(hours > 0){
				showText += hours + "小时";
				
			}
			showText += minuteOfHour + "分钟";
			mSilverIconView.setText(showText);
			// Decremented after display, so the Timer task sees the new value on its next run;
			// starting from 3 it shows 3, then 2, then clears.
			minutes --;
		}else{
			// Final state after the Timer task posts message 2 and cancels itself.
			minutes = 0;
			mSilverIconView.setText("");
		}
	}
	
	
	
	/**
	 * Runs tick on the thread that created this handler, the main thread here, for messages from
	 * the Timer task: 1 shows and counts down, 2 clears.
	 */
	Handler handler = new Handler(){  
		public void handleMessage(Message msg) {  
			switch (msg.what) {  
				case 1:  
					tick(true);
					break;
				case 2:
					tick(false);
					break;
			}  
			super.handleMessage(msg);  
		}  
	};  
	
	/**
	 * Keeps the remaining-character label in step with the box: typing 30 characters shows
	 * "可输入字数：110", and 140 or more shows 0.
	 */
	TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.toString().length() >= 140){
				mCount.setText("可输入字数：0");
			}else{
				mCount.setText("可输入字数：" + (140 - s.length()));
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
		}
			
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	
	/**
	 * Shared comment job, started again for each plain comment; start reads the text at send time,
	 * and onSuccess reads it again to build the local row.
	 */
	AsyncJob<BaseResponse> commentJob = new AsyncJob<BaseResponse>(true){
		public void onError(BaseResponse response) {
			mSendComment.setText("评论");
			AlertDialog mDialog = new AlertDialog(TradeDetailActivity.this,App);
			mDialog.showError("提示", response.ErrMsg,0);
			mSending = false;
		}
		public void onSuccess(BaseResponse response) {
			// Builds the new comment from the current user so it shows at once without reloading
			// the trade.
			TradeDetailResponse.Comment comment = new TradeDetailResponse.Comment(); 
			// Id 0 marks a locally added comment; its row gets no toggle listener.
			comment.CommentId = 0;
			comment.UserId = App.user.getUid();
			comment.Photo = App.user.getPhoto();
			comment.UserName = App.user.getName();
			comment.Comment = mEditText.getText().toString();
			comment.CreateTime = mFormat.format(new Date());
			
			CommentItemView view = new CommentItemView(TradeDetailActivity.this,App);
			
			// Comments may be missing when the trade had none, so the list is created before the
			// first insert.
			if(mResponse.Comments == null){
				mResponse.Comments = new ArrayList<TradeDetailResponse.Comment>();
			}
			// New comments go first, both in the response and in the view list, so the newest is
			// on top.
			mResponse.Comments.add(0,comment);
			mResponse.Comment++;
			view.setValue(comment.UserId,comment.Photo,comment.UserName,comment.Comment,comment.CreateTime);
			// Clears the box and the sending flag only after the row is built, since the row text
			// comes from the box.
			mCommentList.addView(view,0);
			mSendComment.setText("评论");
			mEditText.setText("");
			mSending = false;
			mCommentNum.setText("");
			mCommentNum.setText("这个交易有"+ mResponse.Comment + "条评论");
		}
		public void preExecute() {
		}
		public BaseResponse start() {
			return mService.comment(mTid, mEditText.getText().toString());
		}
		
	};
	
	/**
	 * Shared reply job, like commentJob, but it sends to toUserId and clears reply mode on success
	 * and on error.
	 */
	AsyncJob<BaseResponse> reviewJob = new AsyncJob<BaseResponse>(true){
		public void onError(BaseResponse response) {
			mSendComment.setText("评论");
			AlertDialog mDialog = new AlertDialog(TradeDetailActivity.this,App);
			mDialog.showError("提示", response.ErrMsg,0);
			mSendReview = false;
			mSending = false;
		}
		public void onSuccess(BaseResponse response) {
			TradeDetailResponse.Comment comment = new TradeDetailResponse.Comment(); 
			comment.CommentId = 0;
			comment.UserId = App.user.getUid();
			comment.Photo = App.user.getPhoto();
			comment.UserName = App.user.getName();
			// The stored and shown text carries the same "回复{name}:" prefix that start sends, so
			// the local row matches the server copy.
			comment.Comment = "回复{" + toUserName + "}:" + mEditText.getText().toString();
			comment.CreateTime = mFormat.format(new Date());
			
			CommentItemView view = new CommentItemView(TradeDetailActivity.this,App);
			
			if(mResponse.Comments == null){
				mResponse.Comments = new ArrayList<TradeDetailResponse.Comment>();
			}
			mResponse.Comments.add(0,comment);
			mResponse.Comment++;
			view.setValue(comment.UserId,comment.Photo,comment.UserName,comment.Comment,comment.CreateTime);
			mCommentList.addView(view,0);
			mSendComment.setText("评论");
			mEditText.setText("");
			mSending = false;
			mSendReview = false;
			mCommentNum.setText("这个交易有"+ mResponse.Comment + "个评论");
		}
		public void preExecute() {
		}
		public BaseResponse start() {
			// The reply is sent as a trade comment with the target user id and a prefix naming
			// them.
			return mService.reply(mTid, toUserId,"回复{" + toUserName + "}:" + mEditText.getText().toString());
		}
		
	};
	
	/**
	 * Opens UserDetailActivity for a user by passing a Friend built from the values captured when
	 * the listener was created.
	 */
	class userDetailClick implements OnClickListener{
		int UserId;
		String UserName;
		int Photo;
		int Level;
		public userDetailClick(int uid,String name,int p,int lev) {
			UserId = uid;
			UserName = name;
			Photo = p;
			Level = lev;
		}
		
		/**
		 * The Friend is put in the bundle under "friend" with putSerializable, so the detail
		 * activity must read it under that key.
		 */
		public void onClick(View v) {
			Friend friend = new Friend();
			friend.Fid = UserId;
			friend.Name = UserName;
			friend.Photo = Photo;
			friend.Level = Level;
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("friend", friend);
    		Intent intent = new Intent();
    		intent.setClass(TradeDetailActivity.this, UserDetailActivity.class);
    		intent.putExtras(bundle);
    		TradeDetailActivity.this.startActivity(intent);
		}
	};
	/**
	 * Id of the comment whose reply button is shown; 0 means none.
	 */
	private int mCurrentID = 0;
	/**
	 * Toggles a row's reply button so at most one row shows it at a time.
	 */
	class showReplyButton implements OnClickListener{
		public CommentItemView view;
		public int mID;
		
		public showReplyButton(CommentItemView view,int id) {
			this.view = view;
			mID = id;
		}
		
		public void onClick(View v) {
			// Hides every row's reply button first, so switching rows never leaves two visible.
			for(int i=0;i<mCommentList.getChildCount();i++){
				((CommentItemView) mCommentList.getChildAt(i)).showReplyButton(false);
			}
			// A second tap on the same row leaves all buttons hidden and resets the current id; a
			// tap on another row shows only that row's button.
			if(mID == mCurrentID){
				mCurrentID = 0;
			}else{
				view.showReplyButton(true);
				mCurrentID = mID;
			}
		}
	}
}
