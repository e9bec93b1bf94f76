/*
 * Animates a TextView from its previous number to a new one. The start value comes from the view's
 * tag, and the new tag is saved as the next start. Differences of 13 or less are shown at once.
 * Larger ones play as 14 steps 100 ms apart: a timer thread posts messages, and a Handler on the
 * constructing thread changes the text. The optional button is made unclickable until the roll
 * ends. update shows each value with an optional "+" sign and optional money formatting.
 */
package velvitix.onesixfun.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import velvitix.onesixfun.utils.Utility;

/**
 * @desc 数字滚动更新动画
 */
public class RollNumberAnimator {
	
	/**
	 * The difference is split into 13 equal steps, and the 14th step adds the remainder.
	 */
	private final int MAX_TICK = 14;//总刷新次数
	private TextView mText;
	private boolean formated;
	private boolean signed;
	/**
	 * Running value shown during a roll, moved by split on each tick.
	 */
	private long foot = 0L;
	private int split = 0;
	private int rmd = 0;
	private int tick =0;
	private Button buttonUnClickable; 
	
	/**
	 * Whether ticks add to or subtract from foot.
	 */
	private boolean isTargetBiggerThanTag = true;
	
	public RollNumberAnimator(TextView text, boolean formated, boolean signed){
		mText = text;
		this.formated = formated;
		this.signed = signed;
	}
	
	/**
	 * @desc 滚动更新数字
	 * @param target为目标数字
	 * @param tag存为下次滚动的起始数字
	 */
	public void roll(long target, String tag){
		long step = 0;
		// With no tag yet, the difference is measured from 0.
		if(mText.getTag() == null){
			step = target - 0;
		}else{
			// The tag must parse as a number; it is read as a double and truncated to a long, and
			// non-numeric text throws NumberFormatException.
			foot = (long) Double.parseDouble(mText.getTag().toString());
			
			if(target > foot) {
				step = target - foot;
				isTargetBiggerThanTag = true;//目标数据比起始数字要大，则滚动时数字递增
			}
			else {
				isTargetBiggerThanTag = false;//目标数据比起始数字要小，则滚动时数字需要递减
				step = foot - target;
			}
		}
		// Stored before rolling, so the next call starts from this tag.
		mText.setTag(tag);
		if(step <= MAX_TICK - 1){//数字差值不大于最大刷新次数减一时直接显示目标数字，不作滚动处理
			update(target);
		}else{
			//if step too big, cut it into single ticks
			split = (int)(step / (MAX_TICK - 1));
			rmd = (int)(step % (MAX_TICK - 1));
			tick = 0;
			final Timer timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask(){
				@Override
				public void run() {
					// tick is advanced on the handler's thread, so extra messages may be posted
					// before the timer stops; the handler ignores ticks past MAX_TICK.
					if(tick == MAX_TICK){
						cancel();
						timer.cancel();
					}else{
						Message message = new Message();
						handler.sendMessage(message);
					}
				}
			}, 0L, 100L);
		}
	}
	
	/**
	 * @desc 滚动更新数字
	 * @param target为目标数字
	 * @param tag存为下次滚动的起始数字
	 * @param Button
	 */
	public void roll(long target, String tag, Object button){
		// The button stays unclickable until the roll finishes, or is re-enabled at once when no
		// roll is needed.
		buttonUnClickable = (Button) button;
		buttonUnClickable.setClickable(false);
		
		long step=0;
		if(mText.getTag() == null){
			step = target - 0;
		}else{
			foot = (long) Double.parseDouble(mText.getTag().toString());
			
			if(target > foot) {
				step = target - foot;
				isTargetBiggerThanTag = true;//目标数据比起始数字要大，则滚动时数字递增
			}
			else {
				isTargetBiggerThanTag = false;//目标数据比起始数字要小，则滚动时数字需要递减
				step = foot - target;
			}
		}
		mText.setTag(tag);
		if(step <= MAX_TICK - 1){//数字差值不大于最大刷新次数减一时直接显示目标数字，不作滚动处理
			update(target);
			buttonUnClickable.setClickable(true);
		}else{
			//if step too big, cut it into single ticks
			split = (int)(step / (MAX_TICK - 1));
			rmd = (int)(step % (MAX_TICK - 1));
			tick = 0;
			final Timer timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask(){
				@Override
				public void run() {
					if(tick == MAX_TICK){
						buttonUnClickable.setClickable(true);
						cancel();
						timer.cancel();
					}else{
						Message message = new Message();
						handler.sendMessage(message);
					}
				}
			}, 0L, 100L);
		}
	}

	/**
	 * Created when the object is built, so it runs on that thread's Looper; text changes happen
	 * there, not on the timer thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			tick++;
			if(isTargetBiggerThanTag){//目标数据比起始数字要大，则滚动时数字递增
				if (tick == MAX_TICK){//本次滚动即将达到最大滚动次数
					foot += rmd;
					update(foot);
				}else if(tick < MAX_TICK){//本次滚动未达到最大滚动次数，继续按split递增滚动
					foot += split;
					update(foot);
				}
			}else{//目标数字小于起始数字，则滚动递减
				if (tick == MAX_TICK){
					foot = foot - rmd;
					update(foot);
				}else if(tick < MAX_TICK){
					foot = foot - split;
					update(foot);
				}
			}
		}
	};

	//字符串数字格式化
	private void update(long step){
		String signString = "";
		if(signed){
			// Only positive values get an added "+"; zero and negatives get no extra sign.
			signString = step > 0 ? "+" : "";
		}
		mText.setText(signString + (formated ? (Utility.getStringOfMoney(step)) : String.valueOf(step)));//滚动处理后数字显示
	}
	
}
