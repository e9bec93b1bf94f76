/*
 * Builds a sliding drawer panel that shows one property's stats. When the property has an action
 * on it, the panel also shows that action's user, message and age, plus either a countdown or the
 * rent taken. The constructor runs initView first, then hands the handle button and the content
 * view to SlidingDrawerBase. setValue fills the views and picks which of two panes is visible; the
 * switch button flips the choice and isShowPropertyDetail applies it. For Action 2, a Timer posts
 * a message each second through mTickHandler to runTick, which counts mTicks down and calls the
 * listener's fix(true) at zero; recycle stops the timer and frees the icons.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import velvitix.onesixfun.activity.PropertyActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.dialog.ConfirmDialog;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class PropertySlidingDrawer extends BaseView{
	private LinearLayout mPDetail;
	private LinearLayout mRDetail;
	private SlidingDrawerBase mDrawerBase;
	private TextView mPropertyLevel;
	private TextView mPropertyName;
	private TextView mPropertyCash;
	private TextView mPropertyVisited;
	private TextView mPropertyGrowth;
	private TextView mPropertyCity;
    private TextView mActUserName;
    private TextView mActDate;
    private TextView mActReview;
    private TextView mActCash;
    private ImageView mPhotoIcon;
    private ImageView mCashIcon;
	private ImageView mCategoryIcon;
	private View mContent;
	private Property mData;
	private ImageService mImageService;
	/**
	 * Seconds left in the countdown. setValue writes it, the Timer thread reads it, and runTick
	 * decrements it on the handler's thread.
	 */
	private int mTicks=0;
	private LayoutInflater mInflater;
    private boolean mIsSelf = true;
    private Button mSwitch;
    private Button mRepair;
    private boolean mRepairing;
    private PropertyBottomView.MyPropertyOperationListener mListener;
   private Activity mActivity;
   private RelativeLayout mUserPhotoContent;
   /**
    * When true, the review pane and the user photo are shown and the property pane and category
    * icon are hidden; isShowPropertyDetail applies this.
    */
   private boolean mShowPDetail=true;
   /**
    * Keeps setValue from starting a second Timer, and tells setValue and recycle whether mTick
    * needs cancelling.
    */
   private boolean mIsRunTick=false;
   private Button mHandler;
   /**
    * Epoch seconds at construction. A property with Actions but no SynTime gets this value, so its
    * countdown is measured from the time this drawer was built.
    */
   private int mSynTime=0;
   
	public PropertySlidingDrawer(Activity activity,APP app,PropertyBottomView.MyPropertyOperationListener listener,boolean isself){
		super(app);
		mIsSelf=isself;
    	mInflater=LayoutInflater.from(activity);
    	int[] range=App.getResources().getIntArray(R.array.propertydrawer);  	
    	// initView has to run before SlidingDrawerBase is created, because mHandler and mContent
    	// are only assigned there.
    	initView();
    	mDrawerBase=new SlidingDrawerBase(activity,mHandler, mContent, range,app);
    	mImageService=new ImageService(app);
    	mActivity=activity;
    	mListener=listener;
    	mSynTime=(int) (Calendar.getInstance().getTimeInMillis()/1000);
    }
	@Override
	public View getView() {
		return this.mContent;
	}

	@Override
	public void initView() {
    	mContent= mInflater.inflate(R.layout.view_propertydrawer, null);
    	// mHandler is the drawer's handle button given to SlidingDrawerBase; it is unrelated to
    	// mTickHandler.
    	mHandler=(Button) mContent.findViewById(R.id.handler);
    	mUserPhotoContent=(RelativeLayout) mContent.findViewById(R.id.content1);
    	mCategoryIcon=(ImageView) mContent.findViewById(android.R.id.icon);
    	mPhotoIcon=(ImageView) mContent.findViewById(android.R.id.icon1);
    	mPropertyLevel=(TextView) mContent.findViewById(R.id.propertyLevel);
    	((LinearLayout)mPropertyLevel.getParent()).getChildAt(0).setOnClickListener(new TipClickListener(AlertDialog.Tips.PROPERTYACTIVITY_PROPERTY_LEVEL));
    	mPropertyName=(TextView) mContent.findViewById(R.id.propertyName);
    	mPropertyCash=(TextView) mContent.findViewById(R.id.propertyCash);
    	LinearLayout CashBox=(LinearLayout)mPropertyCash.getParent();
    	CashBox.getChildAt(0).setOnClickListener(new TipClickListener(AlertDialog.Tips.PROPERTYACTIVITY_PROPERTY_VALUE));
    	// Children 0 and 2 of the cash row open the value and growth tips, so the layout must keep
    	// those positions.
    	CashBox.getChildAt(2).setOnClickListener(new TipClickListener(AlertDialog.Tips.PROPERTYACTIVITY_PROPERTY_GROWTH));
    	mPropertyVisited=(TextView) mContent.findViewById(R.id.propertyVisited);
    	((LinearLayout)mPropertyVisited.getParent()).getChildAt(0).setOnClickListener(new TipClickListener(AlertDialog.Tips.PROPERTYACTIVITY_PROPERTY_VISITOR));
    	mPropertyGrowth=(TextView) mContent.findViewById(R.id.propertyGrowth);
    	mPropertyCity=(TextView) mContent.findViewById(R.id.propertyCity);
    	mPropertyCity.setOnClickListener(new TipClickListener(AlertDialog.Tips.PROPERTYACTIVITY_PROPERTY_CITY));
    	mSwitch=(Button) mContent.findViewById(android.R.id.button2);
    	mRepair=(Button) mContent.findViewById(android.R.id.button3);
    	mPDetail=(LinearLayout) mContent.findViewById(R.id.propertydetail);
    	mRDetail=(LinearLayout) mContent.findViewById(R.id.reviewdetail);
    	mActUserName=(TextView) mContent.findViewById(R.id.ActUserName);
    	mActDate=(TextView) mContent.findViewById(R.id.ActDate);
    	mActReview=(TextView) mContent.findViewById(R.id.ActReview);
    	mActCash=(TextView) mContent.findViewById(R.id.ActCash);
    	// Opens PropertyActivity for the friend who acted. It reads mData.Actions, so it expects
    	// setValue to have supplied data with non-null Actions.
    	mPhotoIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	    		Sound.Play(App, Sound.Keys.CLICK);
	    		Bundle bundle = new Bundle();
				Friend tempFriend = new Friend();
				tempFriend.Fid=mData.Actions.FUid;
				tempFriend.Name=mData.Actions.Name;
				tempFriend.Photo=mData.Actions.Photo;
				bundle.putSerializable("friend", tempFriend);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(mActivity,
						PropertyActivity.class);
				mActivity.startActivity(intent);

			}
		});
    	mSwitch.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			mShowPDetail=!mShowPDetail;
    			isShowPropertyDetail();
    		}
    	});
    	mRepair.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// While a repair is in progress, taps are ignored; setRepair sets this flag.
    			if(!mRepairing){
    				final ConfirmDialog mDialog = new ConfirmDialog(mActivity, App);
    				String content="";
    				// The prompt text depends on mData.Action (1, 2 or 3); any other value shows
    				// an empty message.
    				switch (mData.Action) {
					case 1:
						content="在房产上连续点击3次来完成修理。";
						break;
					case 2:
						content="该操作会清除房产周围的装饰效果，是否继续？";
						break;
					case 3:
						content="手指在屏幕上滑动清除掉所有的涂鸦。";
						break;
					default:
						break;
					}
    				mDialog.showMessage("提示", content);
    				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    					@Override
    					public void onCancel(DialogInterface dialog) {
    						// The outcome is read when the dialog is cancelled, and fix(false) is
    						// called only if the dialog reports success.
    						if(mDialog.getSuccess()){
    							mListener.fix(false);
    						}
    					}
    				});
    			}
    		}
    	});
		// Both buttons start hidden; setValue shows them only for a real property whose Action is
		// greater than 0.
		mSwitch.setVisibility(View.GONE);
		mRepair.setVisibility(View.GONE);
		mCashIcon=(ImageView) mContent.findViewById(R.id.timeicon);
		
	}

	public void setValue(Property data){
		mData=data;
		mShowPDetail=false;
		boolean isrealproperty=true;
		// Gives a missing or non-positive SynTime a default, which the Action 2 countdown uses for
		// another user's property.
		if(data.Actions!=null&&data.SynTime<=0)
			data.SynTime=mSynTime;
		// Pid -1 and 0 are placeholder slots that show a hint and dashes; any other Pid is treated
		// as a real property.
		switch (data.Pid) {
		case -1:
			isrealproperty=false;
			mPropertyName.setText("提升自己的等级才可以买更多房");
			break;
		case 0:
			isrealproperty=false;
			mPropertyName.setText("点击下面的图标投资新的房产");
			break;
		default:
			Utility.recycle(mCategoryIcon);
			mCategoryIcon.setVisibility(View.VISIBLE);
			mCategoryIcon.setTag("buildingicon"+String.valueOf(data.Cid));
			mImageService.getLocationCategory("buildingicon"+String.valueOf(data.Cid), mCategoryIcon);
			mPropertyLevel.setText(""+data.CLevel);
			mPropertyName.setText(data.Name);
			mPropertyCash.setText(Utility.getStringOfMoney(data.CValue));
			mPropertyVisited.setText(String.valueOf(data.TotalCheckin));
			mPropertyCity.setText(data.City);
			long g=data.Growth;  
			// Positive growth gets an explicit plus sign. Zero growth clears the growth text.
			if(g>0){
				mPropertyGrowth.setText("(+"+Utility.getStringOfMoney(g)+")");
			}else if(g<0){
				mPropertyGrowth.setText("("+Utility.getStringOfMoney(g)+")");
			}else{
				mPropertyGrowth.setText("");
			}
			if(data.Action>0){
				mSwitch.setVisibility(View.VISIBLE);
				if(mIsSelf){
					mRepair.setVisibility(View.VISIBLE);
				}else{
					mRepair.setVisibility(View.GONE);
				}
				mActUserName.setText(data.ActName);
				mActReview.setText(data.Message);
				SimpleDateFormat mFormate=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				int min=0;
				try {
					// Minutes since the action are the current epoch minutes minus CreateTime
					// parsed as "yyyy-MM-dd HH:mm". If parsing fails, min stays 0.
					min = (int) (Calendar.getInstance().getTimeInMillis()/60000)-(int) (mFormate.parse(String.valueOf(data.CreateTime)).getTime()/60000);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				mActDate.setText(Utility.getDateFormatString(min));
				mPhotoIcon.setTag(data.FUid + "69_" + data.Photo);
				mImageService.getUser69(data.FUid,data.Photo, mPhotoIcon);
				// An action makes the review pane the default view for this property.
				mShowPDetail=true;
				if(data.Action==2){
					mCashIcon.setImageResource(R.drawable.icon_silver_time);
					int tempSymTime;
					// The user's own property counts from the user's last property sync time;
					// another user's property counts from data.SynTime.
					if(mIsSelf){
						tempSymTime=App.user.getSyncproperty_Time();
					}
					else{
						tempSymTime=data.SynTime;
					}
					// Example: Consequence 3600 and a sync 600 s ago give mTicks = 3000, which the
					// first tick shows as 00:50:00.
					mTicks=data.Consequence-(int) (((Calendar.getInstance().getTimeInMillis())/1000-tempSymTime));
					// If a timer is already running, only mTicks is refreshed, and the running
					// timer keeps using the new value.
					if(mTicks>0&&!mIsRunTick){
						mIsRunTick=true;
						startTick();
					}
					
				}else{
					// Every action other than 2 stops any countdown and shows the skull icon with
					// the rent amount taken.
					if(mIsRunTick){
						mTick.cancel();
					}
					mIsRunTick=false;
					mCashIcon.setImageResource(R.drawable.icon_silver_skull);
					mActCash.setText("抢到"+Utility.getStringOfMoney(data.Consequence) + " 租金");
				}
				
			}else{
				mSwitch.setVisibility(View.GONE);
				mRepair.setVisibility(View.GONE);
				mShowPDetail=false;
			}
			break;
		}
		if(!isrealproperty){
			mSwitch.setVisibility(View.GONE);
			mRepair.setVisibility(View.GONE);
			mCategoryIcon.setVisibility(View.GONE);
			Utility.recycle(mCategoryIcon);
			mPropertyLevel.setText("--");
			mPropertyCash.setText("--");
			mPropertyCity.setText("--");
			mPropertyVisited.setText("--");
			mPropertyGrowth.setText("");
		}
		// Called last so that whatever mShowPDetail was set to above takes effect.
		isShowPropertyDetail();
	}
	private void isShowPropertyDetail(){
		mPDetail.setVisibility(mShowPDetail?View.GONE:View.VISIBLE);
    	mRDetail.setVisibility(mShowPDetail?View.VISIBLE:View.GONE);
    	mCategoryIcon.setVisibility(mShowPDetail?View.GONE:View.VISIBLE);
    	mUserPhotoContent.setVisibility(mShowPDetail?View.VISIBLE:View.GONE);
	}
	Timer mTick;
	private void startTick(){
	    // A fresh Timer is made for each start; mIsRunTick keeps a second one from being
	    // scheduled.
	    mTick=new Timer();
		// Runs at a fixed rate every 1000 ms with no initial delay, so the full remaining time is
		// shown right away.
		mTick.scheduleAtFixedRate(new TimerTask() {
		public void run() {			
		 		Message msg=new Message();	 		
		 			// This runs on the Timer thread, so UI work is posted through mTickHandler.
		 			// When mTicks is 0 or less, the timer is cancelled and what 0 is sent, which
		 			// the handler ignores.
		 			if(mTicks<=0){
		 				mTick.cancel();
		 				mIsRunTick=false;
		 				}
		 			else
						msg.what=1;
	
					mTickHandler.sendMessage(msg);
				}
			}, 0, 1000);
	}
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs this view and
	 * runTick runs on that thread.
	 */
	Handler mTickHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			runTick();
			break;
			
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Formats mTicks as hours:minutes:seconds with a literal "0" always placed before the hours.
	 * Example: 3725 gives h=1, m=2, s=5, shown as "01:02:05".
	 */
	private void runTick(){
			String text="0";
			int h=mTicks/(60*60);
			int m=(mTicks/60)-(h*60);
			int s=mTicks%60;
			text+=(h)+":";
			text+=m>9?m+":":"0"+m+":";
			text+=(s>9?s:"0"+s);
			mActCash.setText(""+text);
			// The decrement comes after the text is shown. At 0, fix(true) is called, and the next
			// Timer run sees mTicks <= 0 and cancels itself.
			mTicks--;
		    if(mTicks==0)
		    	mListener.fix(true);
	}
	/**
	 * false returns the panel to the property pane and hides the buttons and photo container; true
	 * only sets the flag that blocks the repair button.
	 */
	public void setRepair(boolean bool){
    	mRepairing=bool;
    	if(!bool){
    		mRepair.setVisibility(View.GONE);
    		mSwitch.setVisibility(View.GONE);
    		mPDetail.setVisibility(View.VISIBLE);
    		mRDetail.setVisibility(View.GONE);
    		((RelativeLayout)mPhotoIcon.getParent()).setVisibility(View.GONE);
    		mCategoryIcon.setVisibility(View.VISIBLE);
    	}
    }
	public void openPanel(boolean isOpen){
		// Only forwards the call when the requested state differs from the drawer's current state.
		if(isOpen!=mDrawerBase.isOpen){
			mDrawerBase.openPanel(isOpen);
		}
	}
	public void recycle() {
		if(mIsRunTick){
			mTick.cancel();
			mIsRunTick=false;
		}
		// Drops queued what=1 messages so that runTick does not fire after recycling.
		mTickHandler.removeMessages(1);
		Utility.recycle(mCategoryIcon);
		Utility.recycle(mPhotoIcon);
		
	}
	/**
	 * Shows the AlertDialog tip given at construction whenever its view is tapped.
	 */
	class TipClickListener implements View.OnClickListener{
		 AlertDialog.Tips mTip;
        public TipClickListener(AlertDialog.Tips tip){
        	mTip=tip;
        }
		@Override
		public void onClick(View v) {
			AlertDialog mDialog=new AlertDialog(mActivity, App);
			mDialog.showTip(mTip, 0);
		}
        
    }
}
