/*
 * Shows a list of GameActivity records as markers on a map, ten at a time, with a popup card for
 * the selected marker that opens a detail screen when tapped. setData filters the input into
 * mData, copies the first page into mShowData and builds overlay items from it. The left and right
 * buttons and marker taps move mIndex through those items, and ShowPopMessage highlights the
 * marker, centres the map and fills the popup from mData. The centre button replaces all markers
 * with one at the current location and sets mAtCenter, so the next left or right press rebuilds
 * the markers from mData and marker taps are ignored.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.mapapi.GeoPoint;
import com.autonavi.mapapi.MapController;
import com.autonavi.mapapi.MapView;
import com.autonavi.mapapi.Overlay;
import com.autonavi.mapapi.OverlayItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.activity.UpdateDetailActivity;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Loc;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.orm.entity.GameActivity;
import velvitix.onesixfun.utils.Utility;

public class ActivityMapView extends BaseView implements
		MapMarkerItemizedoverlay.OnMarkerTabListener {
	/**
	 * The map's own overlay list; clearing it detaches mOverlay from the map, so every rebuild
	 * clears it and then adds mOverlay back exactly once.
	 */
	private List<Overlay> mListOfOverlays;
	private MapController mMapController;
	private MapMarkerItemizedoverlay mOverlay;
	private Drawable mDrawable;
	private Drawable mPopIcon;
	private MapView mMapView;
	private Button mLeft;
	private Button mRight;
	private Button mCenter;
	private View mPopView;
	/**
	 * Every activity accepted by setData; mShowData is always a prefix of this list, which is why
	 * overlay item i and mData.get(i) describe the same activity.
	 */
	private List<GameActivity> mData;
	private List<GameActivity> mShowData;
	/**
	 * Position of the highlighted marker within mShowData and mOverlay.
	 */
	private int mIndex = 0;
	/**
	 * True after the centre button; left and right presses then rebuild the markers from mData.
	 */
	private boolean mAtCenter = false;

	private Activity mActivity;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	private View mView;
	private int mOrangeColor;

	public ActivityMapView(APP app, Activity activity) {
		super(app);

		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);

		Resources r = activity.getResources();
		mDrawable = r.getDrawable(R.drawable.mappoint);
		mDrawable.setFilterBitmap(false);

		// Bounds are set here because setMarker later swaps this icon onto existing items, and a
		// drawable without bounds does not draw; mDrawable gets its bounds in initView before the
		// overlay is built.
		mPopIcon = r.getDrawable(R.drawable.mappopicon);
		mPopIcon.setBounds(0, 0, mPopIcon.getIntrinsicWidth(),
				mPopIcon.getIntrinsicHeight());
		mPopIcon.setFilterBitmap(false);
		
		this.initView();

		// The lists are created after initView, but the listeners installed there only read them
		// when clicked, which is after construction.
		this.mData = new ArrayList<GameActivity>();
		this.mShowData = new ArrayList<GameActivity>();

		this.mOrangeColor = Color.rgb(255, 146, 16);// orange color
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void initView() {
		mView = mInflater.inflate(R.layout.view_activitymap, null);

		mLeft = (Button) mView.findViewById(R.id.left);
		mCenter = (Button) mView.findViewById(R.id.center);
		mRight = (Button) mView.findViewById(R.id.right);

		mLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The copy is taken first because clearMarkers empties mData; passing mData itself
				// would leave setData with an empty list.
				if (mAtCenter) {
					List<GameActivity> kept = new ArrayList<GameActivity>(mData);
					clearMarkers();
					setData(kept);
				}
				if (mShowData.size() > 0) {
					// At the first marker mIndex stays 0 and the same popup is shown again.
					if (mIndex > 0) {
						// Restores the plain marker on the item being left, since ShowPopMessage
						// gave it the popup icon.
						OverlayItem marker = mOverlay.getItem(mIndex);
						marker.setMarker(mDrawable);
						mIndex--;
					}
					ShowPopMessage(mIndex);
				}
			}
		});

		mRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (mAtCenter) {
					// Copied for the same reason as on the left button; setData already resets
					// mAtCenter.
					setData(new ArrayList<GameActivity>(mData));
					mAtCenter = false;
				}
				if (mShowData != null && mShowData.size() > 0) {
					// On the last shown marker pageDown loads the next page and advances; if mData
					// has nothing more, mIndex stays and the last popup is shown again.
					if (mIndex < mShowData.size() - 1) {
						OverlayItem marker = mOverlay.getItem(mIndex);
						marker.setMarker(mDrawable);
						mIndex++;
					} else {
						pageDown();
					}
					ShowPopMessage(mIndex);
				}
			}
		});

		mCenter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Removes the activity markers and the shown page but keeps mData, so left or
				// right can rebuild them later.
				mListOfOverlays.clear();
				mOverlay.clearOverlay();
				mShowData.clear();
				mPopView.setVisibility(View.GONE);

				mIndex = 0;

				// GeoPoint takes microdegrees, e.g. latitude 39.9 becomes 39900000; the int cast
				// drops anything past six decimals.
				GeoPoint point = new GeoPoint((int) (Loc.getLat() * 1E6),
						(int) (Loc.getLng() * 1E6));
				OverlayItem overlayitem = new OverlayItem(point, "", "");
				mOverlay.addOverlay(overlayitem);
				// The overlay was removed from the map above, so it is attached again here.
				mListOfOverlays.add(mOverlay);
				mMapController.setCenter(point);

				mAtCenter = true;
			}
		});

		mMapView = (MapView) mView.findViewById(R.id.map);
		this.mListOfOverlays = mMapView.getOverlays();

		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		// Zoom 16 is only the starting level; the built-in zoom controls can change it.
		mMapView.getController().setZoom(16); // Fixed Zoom Level

		mMapView.setStreetView(true);
		mMapView.setTraffic(false);
		mMapView.setSatellite(false);

		// Starts the map with no overlays; mOverlay is only attached once refreshOverlayList or
		// the centre button adds items.
		this.mListOfOverlays.clear();
		this.mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(),
				mDrawable.getIntrinsicHeight());
		this.mOverlay = new MapMarkerItemizedoverlay(mDrawable);
		this.mOverlay.setMarkerTabListener(this);

		// The popup is inflated once and refilled for each selected marker.
		mPopView = mInflater.inflate(R.layout.view_mappopview, null);

		holder = new ViewHolder();
		RelativeLayout userPhotoContainer = (RelativeLayout) mPopView
		.findViewById(R.id.p_container);
		holder.userPhoto = new UserPhotoView(UserPhotoView.Size.Small, this.mActivity);
		RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		photoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		photoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		userPhotoContainer.addView(holder.userPhoto, photoParams);
		
		// The holder keeps the popup's child views so fillPopViewData can update them without
		// looking them up again.
		holder.Icon = (ImageView) mPopView.findViewById(R.id.icon);
		holder.Description = (TextView) mPopView.findViewById(R.id.des);			
		holder.date = (TextView) mPopView.findViewById(R.id.date);
		
		holder.geili= (TextView) mPopView.findViewById(R.id.geilitext);
		holder.mGeili= (ImageView) mPopView.findViewById(R.id.icon1);
		holder.comment = (TextView) mPopView.findViewById(R.id.commenttext);	
		
		// -2 is WRAP_CONTENT; the geo point starts null and ShowPopMessage sets it, so the popup's
		// bottom centre sits on the selected marker.
		mMapView.addView(mPopView, new MapView.LayoutParams(-2, -2, null,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mPopView.setVisibility(View.GONE);
	}

	/**
	 * Also empties mData, so a caller that still needs the current data must copy it before
	 * calling this.
	 */
	private void clearMarkers() {
		if (this.mData != null) {
			this.mData.clear();
		}
		mListOfOverlays.clear();
		mOverlay.clearOverlay();
		mShowData.clear();
	}

	/**
	 * Example: with 25 activities, 10 shown and mIndex 9, 15 remain, so 10 more are added (20
	 * shown), the overlay is rebuilt and mIndex becomes 10; the next call adds the last 5.
	 */
	private void pageDown() {
		if (this.mShowData.size() < this.mData.size()) {
			if (this.mData.size() - this.mShowData.size() > 10) {
				this.mShowData.addAll(this.mData.subList(this.mShowData.size(),
						this.mShowData.size() + 10));
			} else {
				this.mShowData.addAll(this.mData.subList(this.mShowData.size(),
						this.mData.size()));
			}
			this.mListOfOverlays.clear();
			this.mOverlay.clearOverlay();
			this.refreshOverlayList(this.mShowData);
			// Rebuilding creates new items, so the item at the old index is reset to the plain
			// marker before moving on.
			OverlayItem marker = this.mOverlay.getItem(mIndex);
			marker.setMarker(this.mDrawable);
			this.mIndex++;
		}
	}

	public void setData(List<GameActivity> data) {
		// Resets selection and centre mode, then replaces all markers with the first page of the
		// new data.
		this.mIndex = 0;
		this.mAtCenter = false;
		clearMarkers();
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				// Only items whose Lat and Lng are both above zero are kept, so points at zero or
				// with negative coordinates never reach the map.
				if (data.get(i).Lat > 0 && data.get(i).Lng > 0) {
					this.mData.add(data.get(i));
				}
			}
		}
		if (this.mData.size() <= 0) {
			mPopView.setVisibility(View.GONE);
		} else {
			// The first page holds at most 10 items; later pages come from pageDown.
			if (this.mData.size() > 10) {
				this.mShowData.addAll(this.mData.subList(0, 10));
			} else if (this.mData.size() > 0) {
				this.mShowData.addAll(this.mData.subList(0,
						this.mData.size()));
			} else if (this.mData.size() == 0) {
				mPopView.setVisibility(View.GONE);
			}
			this.refreshOverlayList(this.mShowData);

			if (this.mOverlay.size() > 0) {
				this.ShowPopMessage(0);
			}
		}
	}

	/**
	 * Adds one overlay item per activity in list order, then attaches mOverlay once; callers clear
	 * the overlay list first so it is not attached twice.
	 */
	private void refreshOverlayList(List<GameActivity> data) {
		for (GameActivity item : data) {
			GeoPoint point = new GeoPoint((int) (item.Lat * 1E6),
					(int) (item.Lng * 1E6));

			OverlayItem overlayitem = new OverlayItem(point, "", "");
			mOverlay.addOverlay(overlayitem);
		}
		mListOfOverlays.add(mOverlay);
	}

	/**
	 * index must be a valid overlay position; the text comes from mData.get(index), which matches
	 * because mShowData is a prefix of mData.
	 */
	private void ShowPopMessage(int index) {
		OverlayItem overlayItem = mOverlay.getOverlayItem(index);
		overlayItem.setMarker(mPopIcon);
		GeoPoint mPoint = overlayItem.getPoint();

		mMapController.setCenter(mPoint);
		MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView
				.getLayoutParams();
		geoLP.point = mPoint;
		mMapView.updateViewLayout(mPopView, geoLP);
		mPopView.setVisibility(View.VISIBLE);
		GameActivity data = mData.get(index);
		this.fillPopViewData(data);
	}

	/**
	 * Builds the popup text for the activity's ActType and colours the names orange by character
	 * range, then fills photo, age, counts and click target.
	 */
	private void fillPopViewData(GameActivity item) {
		mPopView.setOnClickListener(new GotoDetail(item));
		boolean show = true;
		this.holder.Description.setText("");

		if (item.ActivityId > 0) {
			switch (item.ActType) {
			// Spans rely on a one-character joiner after the name: with UserName "Tom" and
			// LocationName "Park", the name spans 0 to 3 and the location 4 to 8.
			case 1: // collect rent
				this.holder.Description.append(item.UserName + "在"
						+ item.LocationName + "收取了房产的房租");
				Spannable str = (Spannable) this.holder.Description
						.getText();
				str.setSpan(new ForegroundColorSpan(mOrangeColor), 0, item.UserName
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(
						new ForegroundColorSpan(mOrangeColor),
						item.UserName.length() + 1,
						item.UserName.length() + item.LocationName.length()
								+ 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.holder.Icon
						.setImageResource(R.drawable.activity_icon_rent);
				break;
			case 2: // upgrade
				this.holder.Description.append(item.UserName + "在"
						+ item.LocationName + "升级了他的房产");
				str = (Spannable) this.holder.Description.getText();
				str.setSpan(new ForegroundColorSpan(mOrangeColor), 0, item.UserName
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(
						new ForegroundColorSpan(mOrangeColor),
						item.UserName.length() + 1,
						item.UserName.length() + item.LocationName.length()
								+ 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.holder.Icon
						.setImageResource(R.drawable.activity_icon_upgradep);
				break;
			case 3: // sell
				this.holder.Description.append(item.UserName + "在"
						+ item.LocationName + "卖掉了自己的房产");
				str = (Spannable) this.holder.Description.getText();
				str.setSpan(new ForegroundColorSpan(mOrangeColor), 0, item.UserName
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(
						new ForegroundColorSpan(mOrangeColor),
						item.UserName.length() + 1,
						item.UserName.length() + item.LocationName.length()
								+ 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.holder.Icon
						.setImageResource(R.drawable.activity_icon_sellp);
				break;
			case 4: // check-in
				this.holder.Description.append(item.UserName + "在"
						+ item.LocationName
						+ "签到"
						+ ((item.Detail != null && item.Detail.length() > 0) ? ("时留言说:" + item.Detail)
								: ""));
				str = (Spannable) this.holder.Description.getText();
				str.setSpan(new ForegroundColorSpan(mOrangeColor), 0, item.UserName
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(
						new ForegroundColorSpan(mOrangeColor),
						item.UserName.length() + 1,
						item.UserName.length() + item.LocationName.length()
								+ 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.holder.Icon
						.setImageResource(R.drawable.activity_icon_checkin);
				break;
			case 5: // use shop item
				// Detail format: item-type-amount
				String str1 = item.UserName + "在" + item.LocationName
						+ ",";
				this.holder.Description.append(str1);
				// Detail must split on "-" into at least three parts with a number in the second,
				// or split indexing or parseInt throws; the number picks the wording below.
				String[] arrAction = item.Detail.split("-");
				String str2 = "";
				switch (Integer.parseInt(arrAction[1])) {
				case 1:
					str2 = "用" + arrAction[0] + "打劫了";
					this.holder.Description.append(str2);
					this.holder.Description.append(item.ToUserName + "的房产，打劫了"
							+ arrAction[2] + "元");
					this.holder.Icon
							.setImageResource(R.drawable.activity_icon_rob);
					break;
				case 2:
					str2 = "用" + arrAction[0] + "装饰了";
					this.holder.Description.append(str2);
					this.holder.Description.append(item.ToUserName
							+ "的房产，效果可持续" + arrAction[2] + "小时");
					this.holder.Icon
							.setImageResource(R.drawable.activity_icon_flower);
					break;
				case 3:
					str2 = "用" + arrAction[0] + "涂鸦了";
					this.holder.Description.append(str2);
					this.holder.Description.append(item.ToUserName
							+ "的房产，抢劫了" + arrAction[2] + "元");
					this.holder.Icon
							.setImageResource(R.drawable.activity_icon_rob);
					break;
				default:
					break;
				}

				str = (Spannable) this.holder.Description.getText();
				str.setSpan(new ForegroundColorSpan(mOrangeColor), 0, item.UserName
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(
						new ForegroundColorSpan(mOrangeColor),
						item.UserName.length() + 1,
						item.UserName.length() + item.LocationName.length()
								+ 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// ToUserName is appended right after str2, so its span starts at str1.length() +
				// str2.length().
				str
						.setSpan(
								new ForegroundColorSpan(mOrangeColor),
								str1.length()
										+ str2.length(),
								str1.length()
										+ str2.length()
										+ item.ToUserName.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 6: // buy
				this.holder.Description.append(item.UserName + "在"
						+ item.LocationName + "买了一处房产");
				str = (Spannable) this.holder.Description.getText();
				str.setSpan(new ForegroundColorSpan(mOrangeColor), 0, item.UserName
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(
						new ForegroundColorSpan(mOrangeColor),
						item.UserName.length() + 1,
						item.UserName.length() + item.LocationName.length()
								+ 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.holder.Icon
						.setImageResource(R.drawable.activity_icon_buyp);
				break;
			case 7: // become friends
				this.holder.Description.append(item.UserName + "和"
						+ item.ToUserName + "成为好友");
				str = (Spannable) this.holder.Description.getText();
				str.setSpan(new ForegroundColorSpan(mOrangeColor), 0, item.UserName
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(
						new ForegroundColorSpan(mOrangeColor),
						item.UserName.length() + 1,
						item.UserName.length() + item.ToUserName.length()
								+ 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.holder.Icon
						.setImageResource(R.drawable.activity_icon_friendship);
				break;
			case 8: // broadcast
				this.holder.Description.append(item.UserName + "广播说："
						+ item.Detail);
				str = (Spannable) this.holder.Description.getText();
				str.setSpan(new ForegroundColorSpan(mOrangeColor), 0, item.UserName
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.holder.Icon
						.setImageResource(R.drawable.activity_icon_shout);
				break;
			case 9: // achievement
				this.holder.Description.append(item.UserName + "获得成就："
						+ item.Detail);
				str = (Spannable) this.holder.Description.getText();
				str.setSpan(new ForegroundColorSpan(mOrangeColor), 0, item.UserName
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.holder.Icon
						.setImageResource(R.drawable.activity_icon_achievement);
				break;
			case 10: // add location
				this.holder.Description.append(item.UserName + "创建了地点："
						+ item.LocationName);
				str = (Spannable) this.holder.Description.getText();
				str.setSpan(new ForegroundColorSpan(mOrangeColor), 0, item.UserName
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The offset 6 skips the six characters between the name and the location, so the
				// span runs from the location start to the end of the text.
				str
						.setSpan(
								new ForegroundColorSpan(mOrangeColor),
								item.UserName.length()
										+ 6,
								this.holder.Description.getText().toString().length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.holder.Icon
						.setImageResource(R.drawable.activity_icon_addloc);
				break;
			default:
				break;
			}

			// Geili
			holder.mGeili.setBackgroundResource(R.drawable.geili);
			if (item.iGeili != null) {
				if (item.iGeili) {
					holder.mGeili.setBackgroundResource(R.drawable.geilied);
				} else {
					holder.mGeili.setBackgroundResource(R.drawable.geili);
				}
			}
		}

		if (show) {
			// The photo view is recycled before being given the new user's photo.
			this.holder.userPhoto.recycle();
			System.gc();
			this.holder.userPhoto.setValue(
					item.UserId,
					item.Photo,
					(item.IsFriend != null && item.IsFriend) ? 2
							: 0);

			// 时间

			SimpleDateFormat mFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				long nowTime = Calendar.getInstance().getTimeInMillis();
				// Age in whole minutes as a difference of minute counts, e.g. created at 10:00 and
				// now 10:05:30 gives 5; CreateTime must match the year-month-day hour:minute
				// pattern, and on a parse failure Minutes keeps its previous value.
				item.Minutes = (int) (nowTime
						/ 60000L - mFormate
						.parse(item.CreateTime).getTime()
						/ 60000L);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String datetime = Utility.getDateFormatString(item.Minutes);

			this.holder.date.setText(datetime);
			
			this.holder.geili.setText(item.Geili+"");
			this.holder.comment.setText(item.Comment+"");
		}
	}

	/**
	 * Click target for the popup, bound to one activity; it opens UpdateDetailActivity with that
	 * activity's id under "activityid".
	 */
	class GotoDetail implements View.OnClickListener {

		GameActivity Data;

		public GotoDetail(GameActivity item) {
			this.Data = item;
		}

		public void onClick(View arg0) {
			Sound.Play(App, Sound.Keys.CLICK);
            Bundle bundle = new Bundle();
            bundle.putInt("activityid", Data.ActivityId);            
            
            Intent intent =new Intent();
            intent.putExtras(bundle);
            intent.setClass(mActivity,UpdateDetailActivity.class);
            // The result comes back to mActivity under request code 27.
            mActivity.startActivityForResult(intent,27);
		}

	}

	/**
	 * Hides or shows the whole map screen without clearing markers or data.
	 */
	public void setMapVisible(boolean show) {
		mView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Holds the popup's child views, found once in initView.
	 */
	public class ViewHolder {
		public TextView Description;
		public ImageView Icon;

		public TextView date;
		public ImageView mGeili;
		public TextView geili;
		public TextView comment;
		public UserPhotoView userPhoto;
	}

	/**
	 * Called by the overlay when a marker is tapped, with that marker's position in mShowData.
	 */
	public void onMarkerTab(int index) {
		// The location marker added by the centre button has no activity behind it.
		if (mAtCenter) {
			return;
		}
		// Restores the plain marker on the previously selected item before highlighting the tapped
		// one.
		this.mOverlay.getOverlayItem(this.mIndex).setMarker(mDrawable);
		this.mIndex = index;
		this.ShowPopMessage(index);
		return;
	}
}
