/*
 * Builds one row of an activity feed: a left column with the poster's photo and a relative time, a
 * text column with the user name, a prefix plus location line, an action line that is hidden by
 * default and a description, and an icon in a black box on the right. The constructor builds all
 * these views once. setValue then fills them from an ActivityDetailResponse, choosing texts, icon
 * and click targets by ActType, so a row can be bound again with another item. Each clickable name
 * or place gets a GotoHandler that opens a user detail screen or a location check-in screen.
 * Before its date is shown, item.Minutes is recalculated from CreateTime.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import velvitix.onesixfun.activity.CheckinActivityGroup;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.UserDetailActivity;
import velvitix.onesixfun.api.response.ActivityDetailResponse;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.api.response.Location;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.utils.Utility;

public class ActivityDetailView extends RelativeLayout implements RecyclableView {

	/**
	 * Kept for starting screens from GotoHandler and for scaling pixels after initView has run.
	 */
	private Activity mActivity;
	private APP mApp;

	private RelativeLayout mInfoCatainer;
	
	private UserPhotoView mUserPhoto;
	private TextView mUserName;
	private TextView mPrefix;
	private TextView mLocation;
	private TextView mDes;
	private TextView mDate;
	private ImageView mIcon;
	
	private LinearLayout mActionDetailContainer;
	private TextView mTo;
	private TextView mToUserName;
	private TextView mActionDetail;

	/**
	 * These ids are set on child views only so that the RIGHT_OF, LEFT_OF and BELOW rules below
	 * can refer to siblings inside the same RelativeLayout.
	 */
	private final int PHOTO_CONTAINER_ID = 11;
	private final int PHOTO_ID = 55;
	private final int LEFT_DETAIL_ID = 12;
	private final int ICON_CONTAINER_ID = 12;
	
	private RelativeLayout mPhotoContainer;

	public ActivityDetailView(Activity activity,APP app) {
		super(activity);
		mActivity = activity;
		mApp = app;
		initView(activity, app);
	}

	private void initView(Activity a,APP app) {

		setBackgroundResource(R.drawable.list_bg);
		final int NameColor = Color.rgb(255, 146, 16);

		// One params object is passed to several addView calls; each child keeps a reference to
		// this same object, so changing p later would change all of them.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		mInfoCatainer = new RelativeLayout(a);
		addView(mInfoCatainer,p);
		
		mPhotoContainer = new RelativeLayout(a);
		mPhotoContainer.setId(PHOTO_CONTAINER_ID);
		RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		int photoMargin = Utility.scalePixel(a, 5);
		params.topMargin = photoMargin;
		params.rightMargin = photoMargin;
		params.bottomMargin = photoMargin;
		params.leftMargin = photoMargin;
		// The bottom padding of 10 is larger than the 5 on the other sides and leaves space under
		// the date placed below the photo.
		mPhotoContainer.setPadding(photoMargin, photoMargin, photoMargin, Utility.scalePixel(mActivity, 10));
		mInfoCatainer.addView(mPhotoContainer,params);
		
		mUserPhoto = new UserPhotoView(UserPhotoView.Size.Large,mActivity);
		mUserPhoto.setId(PHOTO_ID);
		mPhotoContainer.addView(mUserPhoto);

		RelativeLayout container = new RelativeLayout(a);
		
		RelativeLayout.LayoutParams params1 =new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The text and icon area fills the width to the right of the photo column.
		params1.addRule(RelativeLayout.RIGHT_OF,PHOTO_CONTAINER_ID);
		mInfoCatainer.addView(container,params1);
		
		
		LinearLayout mDetailContainer = new LinearLayout(a);
		mDetailContainer.setId(LEFT_DETAIL_ID);
		mDetailContainer.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The text column is kept left of the icon box so that long text does not run under the
		// icon.
		params2.addRule(RelativeLayout.LEFT_OF,ICON_CONTAINER_ID);
		params2.topMargin = Utility.scalePixel(mActivity, 10);
		container.addView(mDetailContainer,params2);
		
		
		RelativeLayout iconContainer = new RelativeLayout(a);
		iconContainer.setId(ICON_CONTAINER_ID);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params3.rightMargin = Utility.scalePixel(a,10);
		params3.leftMargin = Utility.scalePixel(a,10);
		iconContainer.setBackgroundColor(Color.BLACK);
		container.addView(iconContainer,params3);
		
		mIcon = new ImageView(a);
		// The icon is fixed at 25 by 39 scaled pixels, whatever image setValue sets.
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(Utility.scalePixel(a, 25), Utility.scalePixel(a, 39));
		iconContainer.addView(mIcon,params4);
		
		// -------	   左半部分内容	 	---------
		LinearLayout mUserNameContainer = new LinearLayout(a);
		mUserNameContainer.setOrientation(LinearLayout.HORIZONTAL);
		mDetailContainer.addView(mUserNameContainer, p);

		mUserName = new TextView(a);
		mUserName.setTextColor(NameColor);
		int nameTextSize = 14;
		mUserName.setTextSize(nameTextSize);
		mUserNameContainer.addView(mUserName);

		LinearLayout mLocDetailContainer = new LinearLayout(a);
		mLocDetailContainer.setOrientation(LinearLayout.HORIZONTAL);
		mDetailContainer.addView(mLocDetailContainer, p);
		
		mPrefix = new TextView(a);
		mPrefix.setTextColor(Color.BLACK);
		mPrefix.setTextSize(nameTextSize);
		// Initial text: setValue sets it again for every known ActType.
		mPrefix.setText("在");
		mLocDetailContainer.addView(mPrefix);

		mLocation = new TextView(a);
		mLocation.setTextColor(NameColor);
		mLocation.setTextSize(nameTextSize);
		mLocation.setSingleLine(true);
		// Location text stays on one line and is cut with an ellipsis past 200 scaled pixels, so a
		// long place name cannot push the row wider.
		mLocation.setMaxWidth(Utility.scalePixel(a,200));
		mLocation.setEllipsize(TextUtils.TruncateAt.END);
		mLocation.setBackgroundResource(R.drawable.square_single_translucent);
		mLocDetailContainer.addView(mLocation);
		
		
		
		mActionDetailContainer = new LinearLayout(a);
		mActionDetailContainer.setOrientation(LinearLayout.HORIZONTAL);
		mDetailContainer.addView(mActionDetailContainer, p);
		// Starts hidden; only ActType 5 in setValue makes this "to user" line visible, and every
		// other known type hides it again.
		mActionDetailContainer.setVisibility(View.GONE);
		
		mTo = new TextView(a);
		mTo.setTextColor(Color.BLACK);
		mTo.setTextSize(nameTextSize);
		mTo.setText("对");
		mActionDetailContainer.addView(mTo);
		
		
		mToUserName = new TextView(a);
		mToUserName.setTextColor(NameColor);
		mToUserName.setTextSize(nameTextSize);
		// The target user's name is capped much narrower (50) than the location, because it shares
		// one line with the two text views around it.
		mToUserName.setMaxWidth(Utility.scalePixel(a, 50));
		mToUserName.setSingleLine(true);
		mToUserName.setEllipsize(TextUtils.TruncateAt.END);
		mActionDetailContainer.addView(mToUserName);
		
		mActionDetail = new TextView(a);
		mActionDetail.setTextColor(Color.BLACK);
		mActionDetail.setTextSize(nameTextSize);
		mActionDetail.setText("在");
		mActionDetailContainer.addView(mActionDetail);
		

		
		LinearLayout mDesContainer = new LinearLayout(a);
		mDesContainer.setOrientation(LinearLayout.HORIZONTAL);

		mDes = new TextView(a);
		mDes.setTextColor(Color.BLACK);
		mDes.setTextSize(12);
		mDesContainer.addView(mDes);
		mDetailContainer.addView(mDesContainer, p);
		
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The date sits under the photo inside the photo container, so it lines up with the photo
		// and not with the text column.
		params5.addRule(RelativeLayout.BELOW,PHOTO_ID);
		params5.bottomMargin = Utility.scalePixel(mActivity, 10);
		params5.topMargin = Utility.scalePixel(mActivity, 10);
		params5.leftMargin = Utility.scalePixel(mActivity, 24);
		mDate = new TextView(a);
		mDate.setTextColor(Color.rgb(77, 74, 75));
		mDate.setTextSize(10);
		mPhotoContainer.addView(mDate,params5);
		
	}


	/**
	 * Every known ActType rewrites the user name, prefix, icon and action-line visibility, so
	 * reusing a row for another item does not leave the prefix or icon of the last item; an
	 * unknown type leaves all of these from the earlier call and changes only the photo and date.
	 */
	public void setValue(ActivityDetailResponse item, boolean detail) {
		SimpleDateFormat mFormate;
		mInfoCatainer.setVisibility(View.VISIBLE);
		switch (item.ActType) {
		case 1:
			mActionDetailContainer.setVisibility(View.GONE);
			mUserName.setText(item.UserName);
			mLocation.setText(item.LocationName);
			mUserName.setOnClickListener(new GotoHandler(1, item.UserId,item.UserName,item.Photo));
			mLocation.setOnClickListener(new GotoHandler(2, item.LocationId,item.LocationName,item.Photo));
			mDes.setText("收取了房产的房租。");
			mPrefix.setText("在");
			mIcon.setImageResource(R.drawable.activity_icon_rent);
			break;

		case 2:
			mActionDetailContainer.setVisibility(View.GONE);
			mUserName.setText(item.UserName);
			mLocation.setText(item.LocationName);
			mUserName.setOnClickListener(new GotoHandler(1, item.UserId,item.UserName,item.Photo));
			mLocation.setOnClickListener(new GotoHandler(2, item.LocationId,item.LocationName,item.Photo));
			mDes.setText("升级了他的房产。");
			mPrefix.setText("在");
			mIcon.setImageResource(R.drawable.activity_icon_upgradep);
			break;

		case 3:
			mActionDetailContainer.setVisibility(View.GONE);
			mUserName.setText(item.UserName);
			mLocation.setText(item.LocationName);
			mUserName.setOnClickListener(new GotoHandler(1, item.UserId,item.UserName,item.Photo));
			mLocation.setOnClickListener(new GotoHandler(2, item.LocationId,item.LocationName,item.Photo));
			mDes.setText("卖掉了自己的房产。");
			mPrefix.setText("在");
			mIcon.setImageResource(R.drawable.activity_icon_sellp);
			break;

		case 4:// Checkin
			mActionDetailContainer.setVisibility(View.GONE);
			mUserName.setText(item.UserName);
			mLocation.setText(item.LocationName);
			mUserName.setOnClickListener(new GotoHandler(1, item.UserId,item.UserName,item.Photo));
			mLocation.setOnClickListener(new GotoHandler(2, item.LocationId,item.LocationName,item.Photo));
			// A null or empty Detail on a check-in falls back to a fixed description instead of
			// the message text.
			if (item.Detail != null && item.Detail.length()>0) {
				mDes.setText("签到时留言说：" + item.Detail +"。");
			}
			else {
				mDes.setText("附近签到");
			}
			mPrefix.setText("在");
			mIcon.setImageResource(R.drawable.activity_icon_checkin);
			break;

		case 5:// Action
		{
			mUserName.setText(item.UserName);
			mLocation.setText(item.LocationName);
			mUserName.setOnClickListener(new GotoHandler(1, item.UserId,item.UserName,item.Photo));
			mLocation.setOnClickListener(new GotoHandler(2, item.LocationId,item.LocationName,item.Photo));
			mActionDetailContainer.setVisibility(View.VISIBLE);
			mPrefix.setText("在");
			
			mDes.setText("");
			// Detail must hold at least two dash-separated parts with an integer second part, or
			// this throws ArrayIndexOutOfBoundsException or NumberFormatException; sub-kinds 1 to
			// 3 also read a third part. For example, "X-2-24" gives item name X, sub-kind 2 and
			// 24, which is shown as the duration.
			String[] arrAction = item.Detail.split("-");
			// A sub-kind other than 1, 2 or 3 shows the action line with whatever mTo, mToUserName
			// and mActionDetail held before, and an empty description.
			switch (Integer.parseInt(arrAction[1])) {
			case 1:
				mTo.setText("用"+arrAction[0]+"打劫了");
				mToUserName.setText(item.ToUserName);
				mActionDetail.setText("的房产");
				mDes.setText("抢劫了"+arrAction[2] +"元");
				mIcon.setImageResource(R.drawable.activity_icon_rob);
				break;
				
			case 2:
				mTo.setText("用"+arrAction[0]+"装饰了");
				mToUserName.setText(item.ToUserName);
				mActionDetail.setText("的房产");
				mDes.setText("效果可持续"+arrAction[2]+"小时");
				mIcon.setImageResource(R.drawable.activity_icon_flower);
				break;
				
			case 3:
				mTo.setText("用"+arrAction[0]+"涂鸦了");
				mToUserName.setText(item.ToUserName);
				mActionDetail.setText("的房产");
				mDes.setText("抢劫了"+arrAction[2] +"元");
				mIcon.setImageResource(R.drawable.activity_icon_rob);
				break;
			}
			// The target user link is set for every sub-kind, including those the inner switch
			// does not handle.
			mToUserName.setOnClickListener(new GotoHandler(1, item.ToUid,item.ToUserName,item.Photo));
		}
			break;

		case 6:// buy property
			mActionDetailContainer.setVisibility(View.GONE);
			mUserName.setText(item.UserName);
			mUserName.setOnClickListener(new GotoHandler(1, item.UserId,item.UserName,item.Photo));
			mLocation.setOnClickListener(new GotoHandler(2, item.LocationId,item.LocationName,item.Photo));
			mLocation.setText(item.LocationName);
			mDes.setText("买了一处房产。");
			mPrefix.setText("在");
			mIcon.setImageResource(R.drawable.activity_icon_buyp);
			break;

		case 7:// friendship
			mActionDetailContainer.setVisibility(View.GONE);
			mUserName.setText(item.UserName);
			mPrefix.setText("和");
			// For friendships the location slot shows the other user's name, and its handler is
			// type 1 on ToUid, so a tap opens that user instead of a place.
			mLocation.setText(item.ToUserName);
			mDes.setText("成为好友");
			mUserName.setOnClickListener(new GotoHandler(1, item.UserId,item.UserName,item.Photo));
			mLocation.setOnClickListener(new GotoHandler(1, item.ToUid,item.ToUserName,item.Photo));
			mIcon.setImageResource(R.drawable.activity_icon_friendship);
			break;

		case 8:// shout
			mActionDetailContainer.setVisibility(View.GONE);
			mUserName.setText(item.UserName);
			mUserName.setOnClickListener(new GotoHandler(1, item.UserId,item.UserName,item.Photo));
			mPrefix.setText("广播说：");
			mLocation.setText("");
			// The location slot is empty for shouts, so its listener is cleared as well; otherwise
			// a tap would still open the place from an earlier binding.
			mLocation.setOnClickListener(null);
			mDes.setText(item.Detail);
			mIcon.setImageResource(R.drawable.activity_icon_shout);
			break;
		case 9:// task finish up
			mActionDetailContainer.setVisibility(View.GONE);
			mUserName.setText(item.UserName);
			mUserName.setOnClickListener(new GotoHandler(1, item.UserId,item.UserName,item.Photo));
			mPrefix.setText("获得成就：");
			mLocation.setText(item.Detail);
			mLocation.setOnClickListener(null);
			mIcon.setImageResource(R.drawable.activity_icon_achievement);
			break;
		case 10:// add location
			mActionDetailContainer.setVisibility(View.GONE);
			mUserName.setText(item.UserName);
			mUserName.setOnClickListener(new GotoHandler(1, item.UserId,item.UserName,item.Photo));
			mPrefix.setText("创建地点：");
			mLocation.setText(item.LocationName);
			mLocation.setOnClickListener(new GotoHandler(2, item.LocationId,item.LocationName,item.Photo));
			mIcon.setImageResource(R.drawable.activity_icon_addloc);
			break;
		default:
			break;
		}
		mUserPhoto.setOnClickListener(new GotoHandler(3, item.UserId,item.UserName,item.Photo));
		// A null IsFriend counts as not a friend; only an explicit true passes 2.
		mUserPhoto.setValue(item.UserId, item.Photo, item.IsFriend != null && item.IsFriend == true ? 2:0);
		mFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			// Minutes are whole minutes since the epoch for now minus the same for CreateTime,
			// with the pattern read in the device's default time zone; for example, a CreateTime
			// of 14:05 read at 15:35 the same day gives 90. If parsing fails, the trace is printed
			// and item.Minutes keeps its earlier value.
			item.Minutes = (int) ((Calendar.getInstance()).getTimeInMillis()/(60*1000) - (mFormate.parse(item.CreateTime).getTime()/(60*1000)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String datetime = Utility.getDateFormatString(item.Minutes); 
		mDate.setText(datetime);

	}
	

	/**
	 * The name field carries a location name when the type is 2; type 1 and type 3 behave the same
	 * and open a user detail screen.
	 */
	class GotoHandler implements OnClickListener{
		int mType;
		int mId;
		String mUserName;
		int mPhoto;
		GotoHandler(int type,int id,String name,int photo){
			mType = type;
			mId = id;
			mUserName = name;
			mPhoto = photo;
		}

		@Override
		public void onClick(View v) {
			// The click sound plays on every tap, even when the tap leads nowhere because the id
			// is the current user's.
			Sound.Play(mApp, Sound.Keys.CLICK);

			Intent intent = new Intent();
			Bundle bundle;
			switch (mType) {
			case 1:
				// Tapping your own name opens nothing, because the id is compared with the
				// signed-in user's uid.
				if (mId!=mApp.user.getUid()) {
					Friend friend = new Friend();
					friend.Fid = mId;
					friend.Name = mUserName;
					friend.Photo = mPhoto;
					bundle = new Bundle();
					bundle.putSerializable("friend", friend);
					intent.putExtras(bundle);
					intent.setClass(mActivity, UserDetailActivity.class);
					mActivity.startActivity(intent);
				}
				break;
			case 2:
				bundle = new Bundle();
				// The location is always opened with the property flag set to true, whichever row
				// type created this handler.
				bundle.putBoolean("property", true);
				Location location = new Location();
				location.Lid = mId;
				location.Name = mUserName;
				bundle.putSerializable("location", location);
				intent.putExtras(bundle);
				intent.setClass(mActivity, CheckinActivityGroup.class);
				mActivity.startActivity(intent);
				break;
			case 3:
				if (mId!=mApp.user.getUid()) {
					Friend friend = new Friend();
					friend.Fid = mId;
					friend.Name = mUserName;
					friend.Photo = mPhoto;
					bundle = new Bundle();
					bundle.putSerializable("friend", friend);
					intent.putExtras(bundle);
					intent.setClass(mActivity, UserDetailActivity.class);
					mActivity.startActivity(intent);
				}
				break;
			}

		}

	}

	@Override
	public void recycle() {
		mUserPhoto.recycle();
	}

}
