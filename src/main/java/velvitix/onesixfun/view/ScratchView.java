/*
 * A scratch card that stacks a prize picture under a ScratchOverlayView in one FrameLayout.
 * setType chooses the picture and remembers the type. The first lift on the overlay reports that
 * type to the result listener once. setClose disables the overlay and removes it, leaving the
 * picture fully visible.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import velvitix.onesixfun.activity.R;

public class ScratchView extends FrameLayout {

	private ImageView image;
	private ScratchOverlayView over;

	private ScratchResultListener listener;

	private ScratchResultType type;
	/**
	 * A latch so showResult runs once, even though the overlay calls back on every lift.
	 */
	private boolean open = false;

	public ScratchView(Context context) {
		super(context);

		over = new ScratchOverlayView(context);
		over.setListener(new ScratchOverlayView.ScratchListener() {

			@Override
			public void scrach() {
				if (listener != null && !open) {
					// type stays null here if setType was never called with a value.
					listener.showResult(type);
					open = true;
				}
			}
		});

		image = new ImageView(context);

		LayoutParams lp = new LayoutParams(-1, -1);
		addView(image, lp);
		// The overlay is added second, so it is child index 1 and draws above the image.
		addView(over, lp);
	}

	public void setType(ScratchResultType type) {
		// A null type is ignored, keeping the previous type and picture.
		if (type != null) {
			this.type = type;

			switch (type) {
			case CASH:
				image.setImageResource(R.drawable.scratchcash);
				break;
			case POINT:
				image.setImageResource(R.drawable.scratchpoint);
				break;
			case BOOM:
				image.setImageResource(R.drawable.scratchbomb);
				break;
			case CASH_AND_POINT:
				image.setImageResource(R.drawable.scratchboth);
				break;
			}
		}
	}

	public ScratchResultType getType() {
		return type;
	}

	public void setListener(ScratchResultListener listener) {
		this.listener = listener;
	}

	public ScratchResultListener getListener() {
		return listener;
	}

	public void setClose(boolean close) {
		over.setClose(close);
		// Relies on the constructor's order: index 1 is the overlay.
		removeViewAt(1);
	}

	public interface ScratchResultListener {
		public void showResult(ScratchResultType type);
	}
}
