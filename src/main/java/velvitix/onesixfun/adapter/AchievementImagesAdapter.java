/*
 * Adapts a list of achievements for a grid, where each cell shows the name and an icon loaded by
 * ImageService under the key "achievement" plus the id. Cells are reused through a ViewHolder kept
 * in the view tag. Every icon view ever created is remembered, so recycle can stop the loader and
 * release all of them at once.
 */
package velvitix.onesixfun.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.orm.entity.Achievement;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

/**
 * Grid cells of a player's achievements: icon and name.
 */
public class AchievementImagesAdapter extends BaseAdapter {

	private List<Achievement> items;
	private LayoutInflater inflater;
	private ImageService imgService;
	/**
	 * Grows by one for each inflated cell, not for each position, and recycle walks it.
	 */
	private List<ImageView> imgs = new ArrayList<ImageView>();

	public AchievementImagesAdapter(APP app, Activity act) {
		inflater = LayoutInflater.from(act);
		imgService = new ImageService(app);
	}

	public void setData(List<Achievement> list) {
		items = list;
	}

	/**
	 * Returns null for an index outside the list instead of throwing.
	 */
	public Achievement getLocationByIndex(int index) {
		// Also returns null when no data has been set.
		if (items != null && index >= 0 && index < items.size())
			return items.get(index);
		return null;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return getLocationByIndex(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_achievement, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
			holder.name = (TextView) convertView.findViewById(android.R.id.title);
			convertView.setTag(holder);
			imgs.add(holder.icon);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Unlike getItem, this reads the list without a bounds check, so it relies on getCount to
		// keep positions inside the list.
		Achievement item = items.get(position);
		holder.name.setText(item.Name);
		// A reused cell still holds the previous achievement's image, so that image is released
		// before the new one is requested.
		Utility.recycle(holder.icon);
		// The tag is set to the same key that is requested.
		holder.icon.setTag("achievement" + item.AchId);
		imgService.getAchievement("achievement" + item.AchId, holder.icon);
		return convertView;
	}

	public static class ViewHolder {
		public ImageView icon;
		public TextView name;
	}

	public void recycle() {
		imgService.stopThread();
		for (ImageView v : imgs)
			Utility.recycle(v);
		System.gc();
	}
}
