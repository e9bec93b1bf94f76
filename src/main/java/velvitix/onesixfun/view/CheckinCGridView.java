/*
 * Builds a grid of user photos from Rank lists, five per row, and can be given more ranks later.
 * setData first tops up the last row using mRemainder, the number of free slots it left there,
 * then adds new horizontal rows for the rest. Each cell comes from addUserDetail, which starts the
 * photo load and attaches a gotoProperty click handler that opens the user's detail screen.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.UserDetailActivity;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.Rank;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.service.ImageService;

public class CheckinCGridView extends BaseView {
	private View mView;
	private Activity mActivity;
	private LinearLayout mViewContainer;
	private LayoutInflater mInflater;
	private ImageService mImageService;
	/**
	 * Running total of ranks added over all setData calls.
	 */
	private int mSize = 0;
	/**
	 * Free slots left in the last row by the previous setData call, from 0 to 4.
	 */
	private int mRemainder = 0;

	public CheckinCGridView(APP app, Activity activity) {
		super(app);
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mImageService = new ImageService(app);
		initView();
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void initView() {
		mView = mInflater.inflate(R.layout.view_visitors, null);
		mViewContainer = (LinearLayout) mView.findViewById(R.id.content);
	}

	public void setData(List<Rank> ranks) {
		// An empty list changes nothing; a null list throws here.
		if (ranks.size() == 0)
			return;

		mSize = mSize + ranks.size();
		View view;
		boolean has = false;// 是否多余一行
		// Rows needed for the ranks left after the free slots are filled; a partial row adds one
		// and sets has. Example: 7 ranks and no free slots give 1 full row plus 1 partial, so
		// lines is 2.
		int lines = (ranks.size() - mRemainder) / 5;
		if ((ranks.size() - mRemainder) % 5 > 0) {
			lines++;
			has = true;
		}
		LinearLayout container;
		/*
		 * 添加余数，填满最后一行
		 */
		if (mRemainder > 0) {
			container = (LinearLayout) mViewContainer
					.getChildAt(mViewContainer.getChildCount() - 1);
			// Fills at most mRemainder slots, fewer if the list is shorter.
			for (int i = 0; i < mRemainder && i < ranks.size(); i++) {
				view = addUserDetail(ranks.get(i), mRemainder + i);
				container.addView(view);
			}
		}

		/*
		 * 添加剩余行数
		 */
		for (int i = 0; i < lines; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 1, 0, 0);
			container = new LinearLayout(mActivity);
			// A partial last row runs to the end of the list; every other row takes exactly five
			// items, offset by mRemainder.
			if (i == lines - 1) {
				if (has) {
					for (int j = (lines - 1) * 5 + mRemainder; j < ranks.size(); j++) {
						view = addUserDetail(ranks.get(j), j);
						container.addView(view);
					}
				} else {
					for (int j = i * 5 + mRemainder; j < (i + 1) * 5
							+ mRemainder; j++) {
						view = addUserDetail(ranks.get(j), j);
						container.addView(view);
					}
				}
			} else {
				for (int j = i * 5 + mRemainder; j < (i + 1) * 5 + mRemainder; j++) {
					view = addUserDetail(ranks.get(j), j);
					container.addView(view);
				}
			}
			mViewContainer.addView(container, params);
		}
		// New free-slot count. Example: 7 ranks leave 5 - 2 = 3; a next batch of 4 fills those 3,
		// adds one row of 1 and leaves 4; a batch of 1 into 3 free slots leaves 2.
		if (ranks.size() < mRemainder) {
			mRemainder = mRemainder - ranks.size();
		} else if (((ranks.size() - mRemainder) % 5) > 0) {
			mRemainder = 5 - ((ranks.size() - mRemainder) % 5);
		} else {
			mRemainder = 0;
		}
	}

	private View addUserDetail(Rank data, int index) {
		View view = mInflater.inflate(R.layout.image_user, null);
		ImageView user_photo = (ImageView) view.findViewById(R.id.user_photo);
		// Tags the image with the user id, "49_" and the photo name before ImageService loads into
		// it.
		user_photo.setTag(data.UserId + "49_" + data.Photo);
		mImageService.getUser49(data.UserId, data.Photo, user_photo);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(1, 1, 2, 1);
		view.setLayoutParams(params);
		view.setOnClickListener(new gotoProperty(data));
		return view;
	}

	class gotoProperty implements android.view.View.OnClickListener {
		Rank mData;

		public gotoProperty(Rank data) {
			mData = data;
		}

		@Override
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			// Tapping one's own photo only plays the click sound; any other user opens
			// UserDetailActivity with a Friend holding id and name.
			if (App.user.getUid() != mData.UserId) {
				Friend friend = new Friend();
				friend.Fid = mData.UserId;
				friend.Name = mData.UserName;
				
				bundle.putSerializable("friend", friend);

				intent.putExtras(bundle);
				intent.setClass(mActivity, UserDetailActivity.class);
				mActivity.startActivity(intent);
			}
		}

	}
}
