/*
 * Moves a panel by changing the scroll offset of a box view in response to drags on a separate
 * handle view. The min, middle and max offsets come from values, scaled through
 * Utility.scalePixel. While dragging, only downward finger motion moves the box. On release, if
 * the box moved, ScrollTo picks a target and Scroll animates toward it one pixel per tick. A Timer
 * thread counts mScrollCount down and posts messages to a Handler, which does the actual
 * scrolling. isOpen is flipped by ScrollTo and preset by openPanel.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.utils.Utility;

public class SlidingDrawerBase {
    private View mHander;
    private View mBox;
    
    private float mOriginalY;
    private float mCurrentY;
    
    private int mMax;
    private int mMiddle;
    private int mMin;
    
    private int mScrollCount;
    
    private float mDownScrollY;
    private float mUpScrollY;
    
    private APP mApp;
    
    Timer mTimer = new Timer();
    
    /**
     * Flipped only in the lower branch of ScrollTo, when the offset is at or below mMiddle.
     */
    public boolean isOpen = true;

    public SlidingDrawerBase(Context context,View handler,View box,int[] values,APP app){
        this.mHander = handler;
        this.mBox = box;
        this.mApp = app;
        init(context,values);
    }

    private void init(Context context,int[] values) {
        this.mMin = Utility.scalePixel(context, values[0]);
        this.mMiddle = Utility.scalePixel(context, values[1]);
        this.mMax = Utility.scalePixel(context, values[2]);
        
        mHander.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int mAction = event.getAction();
                switch (mAction) {
                case MotionEvent.ACTION_DOWN:
                    mOriginalY = event.getRawY();
                    // Compared with the offset at lift, so a tap that never moved the box starts
                    // no animation.
                    mDownScrollY = mBox.getScrollY();
                    break;
                case MotionEvent.ACTION_UP:
                    mUpScrollY = mBox.getScrollY();
                    if(mDownScrollY!=mUpScrollY){
                        ScrollTo();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mCurrentY = event.getRawY();
                    // Example: previous Y 300, current 320 gives -20. With scrollY 50 and mMax 40,
                    // 50-20=30 is below 40, so it scrolls by 40-50=-10 and stops at mMax.
                    int deltaY = (int)(mOriginalY-mCurrentY);
                    if (deltaY < 0){
                        mBox.scrollBy(0, (mBox.getScrollY()+deltaY<mMax)?mMax-mBox.getScrollY():deltaY);
                    }
                    // Updated on every move, so each delta covers only the latest step.
                    mOriginalY = mCurrentY;
                    break;
                default:
                    break;
                }
                return true;
            }
        });
    }
    
    private void ScrollTo(){
        // Past the middle, the box always heads to mMin, and isOpen is left as it is.
        if(mBox.getScrollY()>mMiddle){
            mScrollCount = mMin-mBox.getScrollY();
            Scroll();
        }else{
            // At or below the middle: a closed panel goes to mMiddle and an open one to mMin. Then
            // the state flips.
            if(!isOpen){
                mScrollCount = mMiddle-mBox.getScrollY();
                Scroll();
            }else{
                mScrollCount = mMin-mBox.getScrollY();
                Scroll();
            }
            isOpen = !isOpen;
        }
    }
    
	public void openPanel(boolean ifOpen) {
		// Inverted on purpose, because ScrollTo flips it again. Example: openPanel(true) sets
		// false; with the offset at or below mMiddle, the box targets mMiddle and isOpen ends
		// true.
		isOpen = !ifOpen;
		ScrollTo();
	}
	
    private void Scroll(){
		Sound.Play(mApp, Sound.Keys.BLIND_DOWN);
		
        // Step the box one pixel per tick until the count runs out
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(mScrollCount!=0){
                    // The step is posted rather than done here because TimerTask runs on the
                    // timer's own thread. The no-argument Handler belongs to the looper of the
                    // thread that built this object.
                    Message message = new Message();
                    handler.sendMessage(message);
                    mScrollCount--;
                }else{
                    this.cancel();
                }
            }
        }, 0,2);
    }
    
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            // Only scrolls upward and never past mMin, so steps arriving at that limit change
            // nothing.
            if(mBox.getScrollY()<mMin)
                mBox.scrollBy(0, 1);
            super.handleMessage(msg);
        };
    };
}
