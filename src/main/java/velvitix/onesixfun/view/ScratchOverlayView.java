/*
 * A scratch-off cover. It is a light grey bitmap sized from the scratch_void resource array, drawn
 * over whatever lies beneath it. Each touch point is appended as an x,y pair to one shared float
 * list. onDraw repaints the whole grey cover and then clears every recorded stroke out of it, so
 * the erased area is rebuilt from the full history each frame. Each finger lift notifies the
 * listener, and setClose stops any further points from being recorded.
 */
package velvitix.onesixfun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.utils.Utility;

public class ScratchOverlayView extends View {

	private Bitmap bitmap;
	/**
	 * Flat coordinates x0,y0,x1,y1,… handed to drawLines, which takes every four floats as one
	 * segment.
	 */
	private List<Float> list = new ArrayList<Float>();
	private ScratchListener listener;
	private boolean close;

	public ScratchOverlayView(Context context) {
		super(context);

		int[] wh = context.getResources().getIntArray(R.array.scratch_void);

		this.bitmap = Bitmap.createBitmap(
				Utility.scalePixel(context, wh[0]),
				Utility.scalePixel(context, wh[1]), Bitmap.Config.ARGB_8888);

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!close) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Close an unpaired point of the previous stroke so it is not joined to this one.
						if (list.size() % 4 != 0) {
							// Example: with 6 floats (one segment plus a lone point), get(4) then
							// get(5) copy that point's x and y, giving a zero-length segment and a
							// size of 8.
							list.add(list.get(list.size() - 2));
							list.add(list.get(list.size() - 2));
						}
						list.add(event.getX());
						list.add(event.getY());
						invalidate();
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						list.add(event.getX());
						list.add(event.getY());
						invalidate();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						list.add(event.getX());
						list.add(event.getY());

						// This fires on every lift, not just the first, so repeat handling is left
						// to the listener.
						if (listener != null)
							listener.scrach();
						invalidate();
					}
				}
				// The event is consumed even while closed, so later MOVE and UP events keep
				// arriving here and are ignored.
				return true;
			}
		});

	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAlpha(0);
		paint.setStrokeWidth(10);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// CLEAR turns the stroked pixels of the bitmap transparent whatever the paint alpha,
		// letting the view underneath show through.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// drawLines needs a primitive array, so the boxed list is copied each frame.
		float[] pts = new float[list.size()];
		for (int i = 0; i < list.size(); i++) {
			pts[i] = list.get(i);
		}

		super.onDraw(canvas);

		// Repaint the grey cover and clear the scratched strokes out of it
		Canvas bitmapCanvas = new Canvas(bitmap);
		bitmapCanvas.drawColor(Color.LTGRAY);
		bitmapCanvas.drawLines(pts, paint);
		// Drawn at the origin at bitmap size, so any part of the view beyond the bitmap is not
		// covered.
		canvas.drawBitmap(bitmap, 0, 0, new Paint());
	}

	public void setListener(ScratchListener listener) {
		this.listener = listener;
	}

	public ScratchListener getListener() {
		return listener;
	}

	public void setClose(boolean close) {
		this.close = close;
	}

	public interface ScratchListener {
		public void scrach();
	}
}
