/*
 * Lets the user rub away a copied image with touch strokes. The constructor copies the bitmap
 * shown by the given ImageView. Touch events collect distinct x,y positions into a flat float
 * list, and every draw repaints the copy onto a scratch bitmap and then clears line segments built
 * from that list. Once enough distinct points are stored, the next touch finishes the view: it
 * clears the parent background, notifies the listener, recycles both bitmaps and ignores later
 * touches.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velvitix.onesixfun.utils.Utility;

public class ClearDoodleView extends View {

	/**
	 * Flat x,y floats in touch order; drawLines reads them four at a time, so points 1 and 2 form
	 * one cleared segment, points 3 and 4 the next, and so on.
	 */
	private List<Float> list = new ArrayList<Float>();
	/**
	 * Keyed by the "x,y" string so that a position already seen is not recorded twice.
	 */
	private Map<String, Object> mPoints = new HashMap<String, Object>();
	/**
	 * Counts floats, not points: 500 means 250 distinct positions.
	 */
	private final int mMaxPoint = 500;
	private Bitmap bitmap;
	private Bitmap mBitmap;
	private PropertyActionView.PropertyActionListener mListener;
	private boolean success = false;

	public ClearDoodleView(Activity activity, ImageView doodle) {
		super(activity);
		int width_height = Utility.scalePixel(activity, 200);
		bitmap = Bitmap.createBitmap(width_height, width_height,
				Bitmap.Config.ARGB_4444);
		BitmapDrawable drawable = (BitmapDrawable) doodle.getDrawable();

		if (drawable != null) {
			mBitmap = drawable.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
		}
		Utility.recycle(doodle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setListener(PropertyActionView.PropertyActionListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setAlpha(0);
		p.setStrokeWidth(18);
		p.setStrokeCap(Paint.Cap.ROUND);
		// CLEAR mode turns every pixel under a stroke transparent, so each segment cuts through
		// the copied image.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		float[] pts = new float[list.size()];
		for (int i = 0; i < list.size(); i++) {
			pts[i] = list.get(i);
		}
		super.onDraw(canvas);
		if (!bitmap.isRecycled()) {
			Canvas c = new Canvas(bitmap);
			// The full image is redrawn on every frame before clearing, so the erased look lasts
			// only through the accumulated point list.
			c.drawBitmap(mBitmap, 0, 0, new Paint());
			c.drawLines(pts, p);
			canvas.drawBitmap(bitmap, 0, 0, new Paint());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (success) {
			return false;
		}
		// For example, with 250 distinct points the list holds 500 floats, and the following event
		// finishes the view instead of recording.
		if (list.size() >= mMaxPoint) {
			success = true;
			((RelativeLayout) getParent()).setBackgroundResource(0);
			mListener.actionFixed();
			recycle();
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			if (!mPoints.containsKey(event.getX() + "," + event.getY())) {
				mPoints.put(event.getX() + "," + event.getY(), event.getX()
						+ "," + event.getY());
				list.add(event.getX());
				list.add(event.getY());
				invalidate();
			}
		}
			break;
		case MotionEvent.ACTION_UP: {
			if (!mPoints.containsKey(event.getX() + "," + event.getY())) {
				mPoints.put(event.getX() + "," + event.getY(), event.getX()
						+ "," + event.getY());
				list.add(event.getX());
				list.add(event.getY());
				invalidate();
			}
		}
			break;
		case MotionEvent.ACTION_DOWN: {
			if (!mPoints.containsKey(event.getX() + "," + event.getY())) {
				mPoints.put(event.getX() + "," + event.getY(), event.getX()
						+ "," + event.getY());
				list.add(event.getX());
				list.add(event.getY());
				invalidate();
			}
		}
			break;
		default:
			break;
		}
		return true;
	}

	public void recycle() {
		bitmap.recycle();
		mBitmap.recycle();
	}
}
