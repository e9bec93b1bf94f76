/*
 * Works like ControlScrollView, but for horizontal scrolling, and takes the same listener
 * interface, so one listener type serves both. The view's own scroll handling runs first, and then
 * the listener gets the new and old offsets.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each scroll change to its listener.
 */
public class ControlHorizonatalScrollView extends HorizontalScrollView {

	private ControlScrollView.onScrollChangeListener mListener;

	public ControlHorizonatalScrollView(Context context) {
		super(context);
	}

	public ControlHorizonatalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(ControlScrollView.onScrollChangeListener l) {
		mListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, scrolling just goes on; setListener replaces any earlier listener.
		if (mListener != null)
			mListener.onScrollChanged(l, t, oldl, oldt);
	}
}
