/*
 * Builds a top bar with a back button and a cash text. The back button forwards clicks to the
 * listener passed in, and playCashAnimation rolls the cash text to a new value through
 * RollNumberAnimator.
 */
package velvitix.onesixfun.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;

public class PropertyTopBarView extends BaseView {
    private LayoutInflater mInflater;
    private View mContent;
    private View.OnClickListener listener;
    private Button mBack;
    private TextView mCash;
    private RollNumberAnimator mAnimation;

    public PropertyTopBarView(APP app, View.OnClickListener l) {
        super(app);
        mInflater = LayoutInflater.from(App);
        listener = l;
        initView();
        // The animator is built after initView, because mCash only exists once the layout has been
        // inflated.
        mAnimation=new RollNumberAnimator(mCash, true, false);
    }

    @Override
    public View getView() {
        return mContent;
    }

    @Override
    public void initView() {
        mContent = mInflater.inflate(R.layout.view_propertytopbar, null);
        mBack = (Button) mContent.findViewById(android.R.id.button1);
        mCash = (TextView) mContent.findViewById(android.R.id.text1);
        mBack.setOnClickListener(listener);
    }
   
    public void playCashAnimation(long cash) {	
    	// The animator receives both the numeric value and its decimal string.
    	mAnimation.roll(cash,String.valueOf(cash));
    }
}
