/*
 * Builds the bottom bar for a property screen: it inflates the layout, wires each button to a
 * MyPropertyOperationListener callback after a click sound, and sets which buttons are usable for
 * the current Property. A Timer ticks once a second from construction on its own thread. While a
 * property with Pid above 0 is set, each tick posts to mHandler, which runs setRent on the thread
 * that built this view, so views are only touched there. The caller attaches the inflated content
 * returned by getView().
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.orm.entity.Property;

public class PropertyBottomView extends BaseView {
	private Activity mActivity;
	private APP mApp;
	private MyPropertyOperationListener listener;
	private Button upgrade;
	private Button collect;
	private Button next;
	private Button prev;
	private Button sell;
	private Property prop;
	private TextView rent;
	private TextView idx;
	private ProgressBar bar;
	private LayoutInflater mInflater;
	
	private View mContent;
	public View getView(){
		return mContent;
	}
	public PropertyBottomView(Activity activity,APP app,MyPropertyOperationListener listener){
		super(app);
		mInflater = LayoutInflater.from(activity);
		this.mActivity = activity;
		this.listener = listener;
		this.mApp = app;
		initView();
		// Field initializers run before this constructor body, so mTimer, mTask and mHandler
		// already exist here. The first tick comes at once, but posts nothing until setProperty
		// supplies a prop.
		mTimer.schedule(mTask, 0, 1000);
	}
	private Timer mTimer = new Timer();
	private TimerTask mTask = new TimerTask() {
		@Override
		public void run() {
			// The screen that holds the bar is closing, so the timer stops for good.
			if (mActivity.isFinishing()) {
				mTimer.cancel();
				return;
			}
			if(prop != null && prop.Pid > 0){
				mHandler.sendMessage(new Message());		
			}
		}
	};
	/**
	 * A no-argument Handler binds to the looper of the thread that creates this view, which moves
	 * setRent off the timer thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {			
			super.handleMessage(msg);	
			setRent();
		}
	};
	@Override
	public void initView() {
		mContent = mInflater.inflate(R.layout.view_propertybottombar, null);
		upgrade = (Button) mContent.findViewById(android.R.id.button1);
		collect = (Button) mContent.findViewById(android.R.id.button2);
		sell = (Button) mContent.findViewById(android.R.id.button3);
		next = (Button) mContent.findViewById(R.id.next);
		prev = (Button) mContent.findViewById(R.id.prev);
		rent = (TextView) mContent.findViewById(android.R.id.text1);
		idx = (TextView) mContent.findViewById(R.id.pindex);
		bar = (ProgressBar) mContent.findViewById(android.R.id.progress);
		
		// Tapping the progress bar shows a tip about rent instead of acting on the property.
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(mApp,Sound.Keys.CLICK);
				 AlertDialog mDialog = new AlertDialog(mActivity,mApp);
				 mDialog.showTip(AlertDialog.Tips.PROPERTYACTIVITY_PROPERTY_RENT,0);
			}
		});
		
		upgrade.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Sound.Play(mApp,Sound.Keys.CLICK);
				listener.upgrade();			
			}
		});
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App,Sound.Keys.CASHOUT);
				listener.collect();
			}
		});
		sell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App,Sound.Keys.CLICK);
				listener.sell();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App,Sound.Keys.CLICK);
				// Both arrow buttons are passed along so the listener can change their enabled
				// state after moving.
				listener.next(next,prev);
			}
		});
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.Play(App,Sound.Keys.CLICK);
				listener.prev(next, prev);
			}
		});		
		// Only prev starts locked, shown with its "over" background; next starts usable.
		prev.setEnabled(false);
		prev.setBackgroundResource(R.drawable.parrowl_over);
	}
	
	
	public void enableCollect(boolean isEnabled){
		// The background and the enabled flag always change together, so a disabled button also
		// looks pressed down.
		if(!isEnabled){
			collect.setBackgroundResource(R.drawable.round_buttondown);
			collect.setEnabled(false);
		}else{
			collect.setBackgroundResource(R.drawable.round_button);
			collect.setEnabled(true);
		}
	}
	public void setProperty(Property p, String index) {		
		prop = p;
		idx.setText(index);
		// Upgrade, sell and collect are usable only for a property with Pid above 0 and Action 0
		// or 2. Every other case disables all three and shows "--/--" with an empty bar.
		if (p.Pid > 0) {	
			if(p.Action == 2 || p.Action == 0){
				upgrade.setBackgroundResource(R.drawable.roundleft_button);
				upgrade.setEnabled(true);
				sell.setBackgroundResource(R.drawable.roundright_button);
				sell.setEnabled(true);
				collect.setBackgroundResource(R.drawable.round_button);
				collect.setEnabled(true);
				
				// The maximum is set before setRent, so the first progress value falls within the
				// bar's range.
				bar.setMax((int)prop.MRent);
				setRent();
			}else{
				upgrade.setBackgroundResource(R.drawable.roundleft_buttondown);
				upgrade.setEnabled(false);
				sell.setBackgroundResource(R.drawable.roundright_buttondown);
				sell.setEnabled(false);
				collect.setBackgroundResource(R.drawable.round_buttondown);
				collect.setEnabled(false);
				
				rent.setText("--/--");
				bar.setProgress(0);
				bar.setMax(0);
			}
											
		} else {
			upgrade.setBackgroundResource(R.drawable.roundleft_buttondown);
			upgrade.setEnabled(false);
			sell.setBackgroundResource(R.drawable.roundright_buttondown);
			sell.setEnabled(false);
			collect.setBackgroundResource(R.drawable.round_buttondown);
			collect.setEnabled(false);
			
			rent.setText("--/--");
			bar.setProgress(0);
			bar.setMax(0);
		}
	}
	public void enablePrev(boolean enable){
		if (enable) {
			prev.setBackgroundResource(R.drawable.parrowleft);
		} else {
			prev.setBackgroundResource(R.drawable.parrowl_over);
		}
		prev.setEnabled(enable);		
	}

	public void enableNext(boolean enable){
		if (enable) {
			next.setBackgroundResource(R.drawable.parrowright);
		} else {
			next.setBackgroundResource(R.drawable.parrowr_over);
		}
		next.setEnabled(enable);		
	}
	
	public void setIndex(String index){
		idx.setText(index);
	}
	
	private void setRent(){
		// Re-checks Action because setRent also runs on every timer tick, not only from
		// setProperty.
		if (prop.Action == 1 || prop.Action == 3) {
			rent.setText("--/--");
			bar.setProgress(0);
			bar.setMax(0);
		} else {
			long currentSeconds = (Calendar.getInstance().getTimeInMillis()) / 1000;
			long oldSeconds = prop.LastCollectTime;										// 秒
			long RentTick = prop.RentTick;
			long MRent = prop.MRent;
			long earned = 0;

			// rent accrues per second since the last collection, capped at MRent
			if ((currentSeconds - oldSeconds) * RentTick <= MRent) {
				// With RentTick 5 and MRent 300, 40 seconds since collection gives 200
				// ("200/300"). 100 seconds gives 500, which is capped to 300 ("300/300").
				earned = (currentSeconds - oldSeconds) * RentTick;
			} else {
				earned = MRent;
			}

			String text = new StringBuilder (String.valueOf(String.valueOf(earned))).append(("/")).append(String.valueOf(MRent)).toString();
			bar.setProgress((int)earned);
			rent.setText(text);
		}
	}
	
	public void setRepair(boolean flag){
		// Repair locks both arrows. Clearing it unlocks both regardless of list position, so
		// callers needing the end-of-list state should follow with enablePrev or enableNext.
		if(flag) {
			next.setEnabled(false);
			next.setBackgroundResource(R.drawable.parrowr_over);
			prev.setEnabled(false);
			prev.setBackgroundResource(R.drawable.parrowl_over);
		} else {
			next.setEnabled(true);
			next.setBackgroundResource(R.drawable.parrowright);
			prev.setEnabled(true);
			prev.setBackgroundResource(R.drawable.parrowleft);
		}
	}
	
	public interface MyPropertyOperationListener{
		public void upgrade();
		public void collect();
		public void next(Button next,Button prev);
		public void prev(Button next,Button prev);
		public void sell();
		public void fix(boolean isAutoFix); 
	}
}
