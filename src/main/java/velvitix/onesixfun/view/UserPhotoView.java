/*
 * Shows a user's photo inside a square frame, with an optional friend badge in the top-left
 * corner. The constructor fixes the pixel size from the Size choice and builds the frame. setValue
 * loads the photo through ImageService and shows, changes or hides the badge.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class UserPhotoView extends RelativeLayout implements RecyclableView{

	public enum Size {
		Large, Small, Tiny
	}

	private ImageView imageView;

	private RelativeLayout frameLayout;
	private ImageService imageService;
	private Activity activity;
	private ImageView friendView;
	/**
	 * Unscaled photo edge in pixels: Large 69, Small 49, Tiny 39. setValue may raise 39 to 49.
	 */
	private int size;

	public UserPhotoView(Size size, Activity act) {
		super(act);
		if (size == Size.Small) {
			this.size = 49;
		} else if (size == Size.Large) {
			this.size = 69;
		} else if (size == Size.Tiny) {
			this.size = 39;
		}
		activity = act;
		initView();
	}

	private void initView() {

		frameLayout = new RelativeLayout(activity);
		// The frame is 8 larger than the photo, and the centered photo leaves a 4-pixel border on
		// each side (before scaling).
		int frameLayoutW = Utility.scalePixel(activity,size + 8);
		int frameLayoutH = Utility.scalePixel(activity,size + 8);
		LayoutParams friendParams = new RelativeLayout.LayoutParams(
				frameLayoutW, frameLayoutH);
		/** 设置背景框 */
		frameLayout.setBackgroundResource(R.drawable.photobg);
		/** 设置位置 */
		frameLayout.setLayoutParams(friendParams);
		imageView = new ImageView(activity);
		int w = Utility.scalePixel(activity,size);
		int h =Utility.scalePixel(activity,size);
		LayoutParams imageParams = new RelativeLayout.LayoutParams(w, h);
		/** 设置位置 */
		imageParams.addRule(CENTER_IN_PARENT);
		imageView.setLayoutParams(imageParams);
		frameLayout.addView(imageView);
		this.addView(frameLayout);
	}

	public void setValue(int userId, int userPhoto, int friendStyle) {
		imageService = new ImageService((APP) activity.getApplication());
		// There are only 49 and 69 variants to load, so a Tiny view is given the 49 image. The
		// field keeps the new value, but the frame and photo sizes were already fixed in initView.
		if (size == 49 || size == 39) {
			size = 49;
		}

		// The tag joins userId, size, "_" and the photo number as strings. For example, userId 7,
		// size 49 and photo 3 give "749_3".
		imageView.setTag(String.valueOf(userId) + size + "_" + userPhoto);
		if (size == 49) {
			imageService.getUser49(userId, userPhoto, imageView);
		} else {
			imageService.getUser69(userId, userPhoto, imageView);
		}
		// The badge view is created once, as a 40x40 view in the top-left corner added above the
		// frame. It is then reused. friendStyle 1 picks goodfriend, any other non-zero value picks
		// goodfriend2, and 0 hides an existing badge.
		if (friendStyle != 0) {
			if ((null == friendView)) {
				friendView = new ImageView(activity);
				int w =Utility.scalePixel(activity,40);
				int h =Utility.scalePixel(activity,40);
				LayoutParams params = new RelativeLayout.LayoutParams(w, h);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				friendView.setLayoutParams(params);
				this.addView(friendView);
			}
			if (friendStyle == 1) {
				friendView.setBackgroundResource(R.drawable.goodfriend);
			} else {
				friendView.setBackgroundResource(R.drawable.goodfriend2);
			}
			friendView.setVisibility(View.VISIBLE);
		} else if (friendView != null) {
			friendView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void recycle(){ 
		Utility.recycle(imageView);
		if(friendView!=null){
			Utility.recycle(friendView);
		}
	}
}
