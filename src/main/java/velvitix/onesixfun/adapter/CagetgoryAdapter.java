/*
 * Lists ListResponse.Category entries with a name and a building icon that ImageService loads
 * under "buildingicon" plus the category's Cid. getItem returns only the position, so callers
 * reach the category itself through getItemByIndex. Every icon view is tracked so recycle can stop
 * the image service and release them.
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
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

/**
 * 商圈Item
 */
public class CagetgoryAdapter extends BaseAdapter {

	private List<ListResponse.Category> items;
	private LayoutInflater inflater = null;
	private ImageService imgService;
	private List<ImageView> imgs=new ArrayList<ImageView>();
	
	public CagetgoryAdapter(Activity act, APP App) {
		inflater = LayoutInflater.from(act);
		imgService=new ImageService(App);
	}

	public void setData(List<ListResponse.Category> list) {
		items = list;
	}

	/**
	 * Returns null for an index outside the list, e.g. index 5 on 5 items, but expects setData to
	 * have supplied a list.
	 */
	public ListResponse.Category getItemByIndex(int index){
		if (index>=0 && index<items.size())
			return items.get(index);
		return null;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the category.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_category, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.category_TextView);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.category_ImageView);
			convertView.setTag(holder);
			
			imgs.add(holder.icon);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ListResponse.Category item=items.get(position);
		holder.name.setText(item.Name);
		// Releases the previous bitmap before the reused icon is tagged with the new key, e.g. Cid
		// 3 gives "buildingicon3".
		Utility.recycle(holder.icon);
		holder.icon.setTag("buildingicon"+String.valueOf(item.Cid));
		imgService.getLocationCategory("buildingicon"+String.valueOf(item.Cid),
				holder.icon);
		return convertView;
	}

	public static class ViewHolder {
		public TextView name;
		public ImageView icon;
	}
	
	/**
	 * Stops the image service first, then releases every tracked icon.
	 */
	public void recycle(){
		imgService.stopThread();
		for (ImageView v : imgs)
			Utility.recycle(v);
		
		System.gc();
	}
}
