/*
 * Lays out a horizontal strip of up to five friends' tiny photos, each weighted 0.2 so that five
 * fill the width evenly, and passes recycle on to any child that supports it.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.List;

import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.utils.Utility;

public class CheckinCImagesView extends LinearLayout implements RecyclableView {
	private Activity mActivity;
	private List<Friend> mFriendList;

	public CheckinCImagesView(Activity activity) {
		super(activity);
		mActivity = activity;
		this.setOrientation(HORIZONTAL);
	}

	public void setData(List<Friend> friendList) {
		mFriendList = friendList;
		if (mFriendList != null) {
			LayoutParams params;
			// Caps at five. A null list adds nothing, and earlier children are never removed, so a
			// second call appends.
			for (int i = 0; i < (friendList.size() > 5 ? 5 : friendList.size()); i++) {
				UserPhotoView photo = new UserPhotoView(UserPhotoView.Size.Tiny, mActivity);
				photo.setValue(friendList.get(i).Fid, friendList.get(i).Photo, 0);
				params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, (float) 0.2);
				// Only photos after the first get a scaled left gap.
				if (i != 0) {
					params.leftMargin = Utility.scalePixel(mActivity, 10);
				}
				addView(photo, params);
			}
		}
	}

	@Override
	public void recycle() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof RecyclableView) {
				((RecyclableView) getChildAt(i)).recycle();
			}
		}
	}
}
