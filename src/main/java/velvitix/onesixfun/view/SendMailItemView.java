/*
 * One slot in a mail screen. A 60-by-60 scaled box holds a user photo and an image button, both
 * centred. show() switches between them depending on whether it gets null, a Friend or an Item.
 * The same view can be refilled by calling show again, because each call first clears the button
 * background that an earlier call may have set. recycle passes through to the photo view.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.utils.Utility;

public class SendMailItemView extends RelativeLayout {
	private ImageView mButtonAdd;

	private UserPhotoView mUserPhotoView;

	public SendMailItemView(Activity act) {
		super(act);
		initView(act);
	}

	private void initView(Activity act) {
		RelativeLayout mBar = new RelativeLayout(act);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				Utility.scalePixel(act, 60),
				Utility.scalePixel(act, 60));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mBar, lp);

		mUserPhotoView = new UserPhotoView(UserPhotoView.Size.Small, act);
		RelativeLayout.LayoutParams lpP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpP.addRule(RelativeLayout.CENTER_IN_PARENT);
		mBar.addView(mUserPhotoView, lpP);

		mButtonAdd = new ImageView(act);
		RelativeLayout.LayoutParams lpB = new RelativeLayout.LayoutParams(
				Utility.scalePixel(act, 49),
				Utility.scalePixel(act, 49));
		lpB.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The button is added after the photo, so it draws on top. show never leaves both visible.
		mBar.addView(mButtonAdd, lpB);
	}

	public void show(Object object) {

		//清空背景
		mButtonAdd.setBackgroundDrawable(null);
		
		if (object == null) {

			mUserPhotoView.setVisibility(View.GONE);
			mButtonAdd.setVisibility(View.GONE);

		} else if (object instanceof Friend) {

			Friend f = (Friend) object;
			// A Fid of 0 marks an empty friend slot, shown as the add icon instead of a photo.
			if (f.Fid==0) {
				mUserPhotoView.setVisibility(View.GONE);
				mButtonAdd.setVisibility(View.VISIBLE);
				mButtonAdd.setImageResource(R.drawable.addicon1);
			} else {
				mUserPhotoView.setVisibility(View.VISIBLE);
				mButtonAdd.setVisibility(View.GONE);
				mUserPhotoView.setValue(f.Fid, f.Photo, 0);
			}

		} else if (object instanceof Item) {
			mUserPhotoView.setVisibility(View.GONE);
			mButtonAdd.setVisibility(View.VISIBLE);

			Item i = (Item) object;
			// Example: ItmNum 3 gives the tag "item3".
			mButtonAdd.setTag("item" + i.ItmNum);
			// Iid -1 shows the item frame as the image. Iid 0 shows the parcel over that frame.
			// Any other Iid sets no image, so the button keeps whatever image it had before.
			if (i.Iid == -1) {
				mButtonAdd.setImageResource(R.drawable.itembg);
			} else if (i.Iid == 0) {
				mButtonAdd.setBackgroundResource(R.drawable.itembg);
				mButtonAdd.setImageResource(R.drawable.mailparcel);
			}

		}

	}

	public void recycle() {
		mUserPhotoView.recycle();
	}
}
