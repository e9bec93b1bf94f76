/*
 * Fills one row of a location's property list. It picks a rounded background from the row's
 * position, shows the owner's name, formatted value, level and friend badge, and starts the
 * owner's photo load. The whole row then opens UserDetailActivity for that owner.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.UserDetailActivity;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.LocationDetailsResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class CheckinPListView extends BaseView {
	private View content;
	private Activity mActivity;
	private ImageView userPhoto;
	private ImageView isfriend;
	private TextView name;
	private TextView money;
	private TextView level;
	private ImageService imageService;
	private LinearLayout layoutBg;

	public CheckinPListView(APP app, Activity activity) {
		super(app);
		LayoutInflater inflater = LayoutInflater.from(activity);
		mActivity = activity;
		content = inflater.inflate(R.layout.view_checkinplist, null);
		imageService = new ImageService(App);
		initView();
	}

	@Override
	public View getView() {
		return content;
	}

	@Override
	public void initView() {
		userPhoto = (ImageView) content.findViewById(R.id.checkinpphoto);
		isfriend = (ImageView) content.findViewById(R.id.checkin_pfriend);
		name = (TextView) content.findViewById(R.id.checkin_pname);
		money = (TextView) content.findViewById(R.id.checkin_pmoney);
		level = (TextView) content.findViewById(R.id.checkin_plevel);
		layoutBg = (LinearLayout) content.findViewById(R.id.checkinpground1);

	}

	public void setData(final LocationDetailsResponse.LocationProperty property, final int index, final int size) {

		// A lone row gets the single shape; otherwise the first row gets head, the last tail and
		// the rest body, so 3 rows read head, body, tail.
		if (size == 1) {
			layoutBg.setBackgroundResource(R.drawable.roundlist_single);
		} else if (index == 0) {
			layoutBg.setBackgroundResource(R.drawable.roundlist_head);
		} else if (index == size - 1) {
			layoutBg.setBackgroundResource(R.drawable.roundlist_tail);
		} else {
			layoutBg.setBackgroundResource(R.drawable.roundlist_body);
		}
		setName(property.UserName);
		// PropertyValue goes through Utility.getStringOfMoney rather than being shown raw.
		setMoney(Utility.getStringOfMoney(property.PropertyValue));
		setLevel(property.PropertyLevel);
		setIsFriend(property.IsFriend, index);
		// The tag is the user id, "49_" and the photo name, set before the photo request.
		userPhoto.setTag(property.UserId + "49_" + property.Photo);
		imageService.getUser49(property.UserId, property.Photo, userPhoto);

		// Clicks land on the whole row background, not only the photo; the Friend passed under
		// "friend" carries id, name and photo.
		layoutBg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Sound.Play(App,Sound.Keys.CLICK);
				
				Friend friend = new Friend();
				friend.Fid = property.UserId;
				friend.Name = property.UserName;
				friend.Photo = property.Photo;
				
				Intent intent = new Intent();
				intent.setClass(mActivity, UserDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("friend", friend);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		});

	}

	public void setName(String name) {
		this.name.setText(name);
	}

	public void setMoney(String money) {
		this.money.setText(money);
	}

	public void setLevel(int level) {
		this.level.setText(String.valueOf(level));
	}

	/**
	 * Friends get goodfriend at index 0 and goodfriend2 elsewhere; for non-friends the badge is
	 * set to GONE, so it takes no space in the row.
	 */
	public void setIsFriend(boolean isFriend, int index) {
		if (isFriend) {
			if (index == 0) {
				this.isfriend.setImageResource(R.drawable.goodfriend);
			} else {
				this.isfriend.setImageResource(R.drawable.goodfriend2);
			}
		} else {
			this.isfriend.setVisibility(View.GONE);
		}
	}
}
