/*
 * Builds a vertical list with one row per achievement, each inflated from a row layout. Completed
 * achievements get a highlighted title, their loaded icon and a visible light marker. Others show
 * a locked drawable. Clicking any row opens an AlertDialog with that achievement's details.
 * refreshAchievement later finds a locked row by its icon tag to mark it unlocked, and returns the
 * row's text. recycle stops the image service thread and recycles every icon collected.
 */
package velvitix.onesixfun.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.dialog.AlertDialog;
import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class AchievementListView extends BaseView {
	private LayoutInflater mInflater;
	private LinearLayout mAchievementContent;
	private List<Achievement> mData;
	private View mContent;
	private Activity mActivity;
	/**
	 * Every icon created by getView(Achievement) is collected here so recycle can release them
	 * all.
	 */
	private List<ImageView> mImageList;
	private ImageService mService;

	public AchievementListView(APP app, Activity activity) {
		super(app);

		mActivity = activity;
		mService = new ImageService(app);
		mInflater = LayoutInflater.from(activity);
		initView();
		// The list is created after initView, which does not use it, but before any setData call
		// adds to it.
		mImageList = new ArrayList<ImageView>();
	}

	public void setData(List<Achievement> data) {
		mData = data;
		createAchievement();
	}

	@Override
	public View getView() {
		return mContent;
	}

	@Override
	public void initView() {
		mContent = mInflater.inflate(R.layout.view_achievementlist, null);
		mAchievementContent = (LinearLayout) mContent.findViewById(R.id.content);
	}

	private void createAchievement() {
		// Old rows are removed first so each setData call replaces the list rather than appending
		// to it.
		mAchievementContent.removeAllViews();

		for (Achievement achievement : mData) {
			mAchievementContent.addView(getView(achievement));
		}
	}

	private View getView(Achievement data) {
		View convertView = null;

		convertView = mInflater.inflate(R.layout.listview_achievement, null);
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) convertView.findViewById(android.R.id.title);
		holder.description = (TextView) convertView
				.findViewById(android.R.id.text1);
		holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
		mImageList.add(holder.icon);
		holder.light = (ImageView) convertView.findViewById(android.R.id.icon1);

		holder.title.setText(data.Name);
		holder.description.setText(data.Description);
		// The tag starts as the boxed Integer AchId. Completed rows then replace it with a String,
		// so only locked rows keep the Integer that refreshAchievement searches for.
		holder.icon.setTag(data.AchId);
		if (data.CompletedTime != null) {
			holder.title.setTextColor(App.getResources().getColor(
					R.color.lighttext));
			holder.icon.setTag("achievement" + data.AchId);
			mService.getAchievement("achievement" + data.AchId, holder.icon);
			holder.light.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setImageResource(R.drawable.achievementlocked);
			holder.light.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new ShowAchieveDetail(data));
		return convertView;
	}

	public String refreshAchievement(int aid) {
		if (aid <= 0)
			return "";
		// findViewWithTag compares with equals, so aid 5 is boxed to Integer 5 and matches only a
		// still-locked row whose tag is Integer 5. Completed rows carry "achievement5" and are not
		// found, giving an empty result.
		ImageView mIcon = (ImageView) mAchievementContent.findViewWithTag(aid);
		if (mIcon == null)
			return "";
		RelativeLayout parentView = (RelativeLayout) mIcon.getParent();
		mIcon.setTag("achievement" + aid);
		mService.getAchievement("achievement" + aid, mIcon);
		// This relies on the row layout's child order: child 0 is made visible as the unlocked
		// marker, and child 3's text is returned.
		parentView.getChildAt(0).setVisibility(View.VISIBLE);
		return ((TextView) parentView.getChildAt(3)).getText().toString();
	}

	public void recycle() {
		mService.stopThread();
		for (ImageView v : mImageList) {
			Utility.recycle(v);
		}
		// Collection is requested right after the icons are recycled.
		System.gc();
	}

	public class ViewHolder {
		public ImageView light;
		public TextView title;
		public TextView description;
		public ImageView icon;
	}

	class ShowAchieveDetail implements View.OnClickListener {
		public Achievement mAchievement;
		public ShowAchieveDetail(Achievement achievement) {
			mAchievement = achievement;
		}

		@Override
		public void onClick(View v) {
			AlertDialog mDialog = new AlertDialog(mActivity, App);
			mDialog.showAchievement(mAchievement);
		}
	}
}
