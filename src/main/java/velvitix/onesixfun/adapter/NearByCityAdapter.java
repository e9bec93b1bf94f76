/*
 * Adapts a list of cities for a list view, where each row shows the city name and its price
 * formatted by Utility.getStringOfMoney. Rows are reused through a ViewHolder kept in the view
 * tag, and the list passed to setData is shown as given.
 */
package velvitix.onesixfun.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.response.ListResponse;
import velvitix.onesixfun.utils.Utility;

/**
 * Rows of city name and travel cost.
 */
public class NearByCityAdapter extends BaseAdapter {

	private List<ListResponse.City> items;
	private LayoutInflater inflater = null;

	public NearByCityAdapter(Activity act) {
		inflater = LayoutInflater.from(act);
	}

	public void setData(List<ListResponse.City> list) {
		// Only the reference is stored, so later changes to the list appear after
		// notifyDataSetChanged.
		items = list;
	}

	/**
	 * Returns null for an index outside the list instead of throwing.
	 */
	public ListResponse.City getItemByIndex(int index) {
		// Needs setData to have been called first, because a null list throws here even though
		// getCount reports 0.
		if (index >= 0 && index < items.size())
			return items.get(index);
		return null;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemByIndex(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_city, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.cityname);
			holder.cost = (TextView) convertView.findViewById(R.id.cost);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ListResponse.City item = items.get(position);
		holder.name.setText(item.CityName);
		// The raw Price is not shown; Utility.getStringOfMoney turns it into the displayed text.
		holder.cost.setText(Utility.getStringOfMoney(item.Price));
		return convertView;
	}

	public static class ViewHolder {
		public TextView name;
		public TextView cost;
	}
}
