/*
 * A vertical ScrollView that passes every scroll change, after its own handling, to the single
 * listener it holds. ControlHorizonatalScrollView reuses this listener interface.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to its listener.
 */
public class ControlScrollView extends ScrollView {

	public interface onScrollChangeListener {
		/**
		 * l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the
		 * offsets before the change.
		 */
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private onScrollChangeListener mListener;

	public ControlScrollView(Context context) {
		super(context);
	}

	public ControlScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(onScrollChangeListener l) {
		mListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// When no listener is set, nothing is called.
		if (mListener != null)
			mListener.onScrollChanged(l, t, oldl, oldt);
	}
}
