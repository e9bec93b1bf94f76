/*
 * Shows a scratch card of 6 or 9 cells whose hidden results are shuffled when it is built, and
 * keeps running cash and point totals as cells report their results to showResult. The constructor
 * picks the layout and how many of each result to place, initCard spreads the results at random,
 * and initCardView gives each result to a ScratchView inside frames c1 to cN. A BOOM result closes
 * every cell and starts a Timer that posts messages every 50 ms to the UI-thread handler, which
 * walks the totals down to zero. The button either shows a tip or frees the background bitmap and
 * cancels the dialog; callers then read getMoney and getPoint.
 */
package velvitix.onesixfun.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.utils.Utility;
import velvitix.onesixfun.view.ScratchResultType;
import velvitix.onesixfun.view.ScratchView;

public class ScratchCardDialog extends Dialog implements ScratchView.ScratchResultListener {
	private int length = 0;
	private List<ScratchView> svs;
	/**
	 * Result for each cell, indexed like svs, so types[i] is given to the i-th ScratchView.
	 */
	private ScratchResultType[] types;
	private TextView pointText;
	private TextView moneyText;
	private Button scratch;
	private ImageView cardvoid;
	/**
	 * Set when a BOOM is revealed, so the close button works straight away after a boom.
	 */
	private boolean boom;
	
	private BitmapDrawable bg;
	/**
	 * Prize for each CASH or CASH_AND_POINT cell: a quarter of the item's Cash by integer
	 * division, so Cash 10 gives 2. perpoint is worked out the same way from Point.
	 */
	private long permoney = 0;
	private long perpoint = 0;
	
	/**
	 * Per-step share and last-step remainder for the count-down, set by playMoneyAnimation and
	 * read by the handler.
	 */
	private int averageRent;
	private int remainderRent;
    private int averagePoint; 
	private int remainderPoint;
	/**
	 * Count-down steps applied so far; the handler increments it and the Timer thread reads it.
	 */
	private int collectCount = 0;
	private Timer timer = new Timer();
	
	private int point;
	private int money;
	
	/**
	 * How many cells of each result initCard places. Their sum must not exceed length, or the
	 * placement loops never find a free slot.
	 */
	private int boomcount;
	private int pointcount;
	private int moneycount;
	private int bothcount;
	 private APP mApp;
	 private Activity mActivity;
	 
	public ScratchCardDialog(Item item,Activity activity,APP app) {
		super(activity, R.style.dialog);
        mApp = app;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A Slot of 9 selects the nine-cell layout and counts; any other value selects the
		// six-cell ones.
		length = item.Slot;
		View content = null;
		mActivity = activity;
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_4444;
		op.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
		op.inScaled = true;
		if (this.length == 9) {
			
			content = inflater.inflate(R.layout.dialog_scratch9, null);
			this.permoney = item.Cash / 4;
			this.perpoint = item.Point / 4;
			
			// 2+3+3+1 = 9, so every cell of the nine-cell card gets a result.
			boomcount = 2;
			moneycount = 3;
			pointcount = 3;
			bothcount = 1;
		
			bg = new BitmapDrawable(Utility.getBitmapFromResource(mApp, R.drawable.scratchcard9, op));
		
			
		} else {
			content = inflater.inflate(R.layout.dialog_scratch6, null);
			this.permoney = item.Cash / 4;
			this.perpoint = item.Point / 4;
			
		    // 1+2+2+1 = 6, which fills every cell of the six-cell card.
		    boomcount = 1;
			moneycount = 2;
			pointcount = 2;
			bothcount = 1;
	
			bg = new BitmapDrawable(Utility.getBitmapFromResource(mApp, R.drawable.scratchcard6, op));
			
		}
		
		LinearLayout background = (LinearLayout) content.findViewById(R.id.bg);
		background.setBackgroundDrawable(bg);
		// initCard must run before initCardView, which reads types while building the views.
		initCard();
		initCardView(content);
		setContentView(content);
	}
	
	
	/**
	 * Places results by drawing random indexes until one hits an empty slot, so each result lands
	 * on its own cell and no earlier placement is overwritten. BOOM is placed first, then CASH,
	 * POINT and CASH_AND_POINT.
	 */
	private void initCard() {
		types = new ScratchResultType[length];
		Random r = new Random();
		
		for (int i=0;i<boomcount;) {
			int v = r.nextInt(length);
			if (types[v] == null) {
				types[v] = ScratchResultType.BOOM;
				i++;
			}
		}
		
		for (int i=0;i<moneycount;) {
			int v = r.nextInt(length);
			if (types[v] == null) {
				types[v] = ScratchResultType.CASH;
				i++;
			}
		}
		
		for (int i=0;i<pointcount;) {
			int v = r.nextInt(length);
			if (types[v] == null) {
				types[v] = ScratchResultType.POINT;
				i++;
			}
		}
		for (int i=0;i<bothcount;) {
			int v = r.nextInt(length);
			if (types[v] == null) {
				types[v] = ScratchResultType.CASH_AND_POINT;
				i++;
			}
		}
		
	}
	
    /**
     * Built without a Looper argument, so it binds to the thread that creates the dialog; message
     * 1 from the Timer runs one count-down step there.
     */
    private  Handler handler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
		   switch (msg.what) {
		   case 1 :
			   CalculateCollectCash(averageRent,remainderRent,averagePoint,remainderPoint);
			   break;
		  }
		  super.handleMessage(msg);
		 }
   };
   /**
    * Steps 1 to 13 add the per-step share and step 14 adds the remainder. Later calls do nothing,
    * which absorbs extra messages the Timer posts before it sees the count reach 14.
    */
   private void CalculateCollectCash(int ave,int last,int avepoint,int lastpoint){
	   this.collectCount++;
		if (this.collectCount==14) {
			this.money += last;
			this.point += lastpoint;
			moneyText.setText(Utility.getStringOfMoney(this.money));
			pointText.setText(this.point+"");
		}
		else if (this.collectCount<14) {
			this.money += ave;
			this.point += avepoint;
			moneyText.setText(Utility.getStringOfMoney(this.money));
			pointText.setText(this.point+"");
		}
   }
	
	/**
	 * Finds frames c1, c2, ... by resource name and adds one ScratchView to each, registering this
	 * dialog as that view's listener.
	 */
	private void initCardView(View content) {
		svs = new ArrayList<ScratchView>();
		for (int i=0; i<this.length; i++) {
			int id = Utility.getResourceIdentifier(getContext(), ":id/c"+(i+1));
			FrameLayout frameLayout = (FrameLayout) content.findViewById(id);
			ScratchView view = new ScratchView(getContext());
			this.svs.add(view);
			view.setType(this.types[i]);
			view.setListener(this);
			frameLayout.addView(view);
		}
		pointText = (TextView) content.findViewById(R.id.point);
		
		moneyText =  (TextView) content.findViewById(R.id.money);
		scratch = (Button) content.findViewById(R.id.button_scratch);
		scratch.setOnClickListener(new scratchButtonListener());
		cardvoid = (ImageView) content.findViewById(R.id.cardvoid);
	}
	
	/**
	 * Shows raw numbers, while the count-down formats money with Utility.getStringOfMoney.
	 */
	private void showMoneyAndPoint() {
		moneyText.setText("" + this.money);
		pointText.setText("" + this.point);
	}
	
	public void showResult(ScratchResultType type) {
		switch (type) {
			case CASH:
			    Sound.Play(mApp, Sound.Keys.SCRATCHCARD_WIN);
				this.money += permoney;
				showMoneyAndPoint();
				break;
			case POINT:
				this.point += perpoint;
				Sound.Play(mApp, Sound.Keys.SCRATCHCARD_WIN);
				showMoneyAndPoint();
				break;
			// BOOM ends the card: every cell is closed so nothing more can be scratched, and the
			// totals gathered so far count down to zero.
			case BOOM:
				Sound.Play(mApp, Sound.Keys.SCRATCHCARD_BOOM);
				for (ScratchView v :this.svs) {
					v.setClose(true);
				}
				playMoneyAnimation();
				this.boom = true;
				this.scratch.setBackgroundResource(R.drawable.thankyou);
				this.cardvoid.setVisibility(View.VISIBLE);
				// Scales the void stamp from 120% down to full size around its centre.
				ScaleAnimation scaleAnimation=new ScaleAnimation(1.2f,1.0f,1.2f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				scaleAnimation.setDuration(500);//动画的执行时间
				//将动画作用到具体的控件上
				this.cardvoid.setAnimation(scaleAnimation);
				scaleAnimation.start();
		
				break;
			case CASH_AND_POINT:
				Sound.Play(mApp, Sound.Keys.SCRATCHCARD_WIN);
				this.money += permoney;
				this.point += perpoint;
				showMoneyAndPoint();
				break;
		}
	}
	// Counts money and points down to zero in 14 steps of 50 ms
	private void playMoneyAnimation(){
		// The values are negated so the steps subtract. Java division truncates toward zero, so
		// money 100 gives a step of -7 and a remainder of -9: 13 × -7 + -9 = -100, which leaves 0.
		averageRent = -this.money / 13;
		remainderRent =  -this.money % 13;
		averagePoint = -this.point / 13;
		remainderPoint = -this.point % 13;
		collectCount = 0;
		// Fires at once and then every 50 ms on the Timer's own thread.
		timer.scheduleAtFixedRate(
	           new TimerTask() {
	               @Override
	               public void run() {
	                   // Once all 14 steps have run, the task zeroes the totals itself and
	                   // cancels.
	                   if (collectCount >= 14) {
	                	   money = 0;
	           			   point = 0;
	                	   this.cancel();
	                   }
	                   else {
	                       // The TextViews are changed only through the handler, because this code
	                       // runs off the UI thread.
	                       Message message = new Message();
	       			       message.what = 1;
	       			       handler.sendMessage(message);
	                   }
	               }
	           }
	           , 0, 50);
	}
	
	class scratchButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			if (moneyText.getText().toString().equals("--") && pointText.getText().toString().equals("--") && !boom) {
				AlertDialog mDialog = new AlertDialog(mActivity,mApp);
				mDialog.showTip(AlertDialog.Tips.SCRATCHCARDDIALOG_NOTUSE, 0);
			}
			else {
				
				// The bitmap is recycled before cancel, so the background must not be drawn after
				// this point.
				bg.getBitmap().recycle();
				bg = null;
				cancel();
			}
		}
	}
	
	public int getMoney(){
		return this.money;
	}
	public int getPoint(){
		return this.point;
	}
}
