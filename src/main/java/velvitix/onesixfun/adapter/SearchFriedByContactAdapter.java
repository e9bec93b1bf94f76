/*
 * Lists contacts with a name, an email and a tick mark, and stores the tick state on each
 * UserContact entry. Callers toggle one row with setTick or every row with setAllTick, then
 * collect the ticked addresses with getEmail. getView only reads that state to choose the tick
 * image.
 */
package velvitix.onesixfun.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.response.ListResponse.UserContact;
import velvitix.onesixfun.app.APP;

public class SearchFriedByContactAdapter extends BaseAdapter {

	/**
	 * Each constructor sets this from the application context; because it is static, all instances
	 * use the inflater from the most recently built adapter.
	 */
	private static LayoutInflater inflater = null;
	private List<UserContact> mItems;
	private boolean isSelectAll;

	public SearchFriedByContactAdapter(APP app) {
		inflater = LayoutInflater.from(app);
	}

	public void setData(List<UserContact> items) {
		mItems = items;
	}

	public void setTick(int position) {
		if (mItems.get(position).ticked)
			mItems.get(position).ticked = false;
		else
			mItems.get(position).ticked = true;
	}

	/**
	 * Joins the email of every ticked entry in list order and puts ";" after each one, so ticking
	 * a@x and b@y gives "a@x;b@y;". With nothing ticked it returns "".
	 */
	public String getEmail() {
		String email = "";
		for (UserContact item : mItems) {
			if (item.ticked) {
				email += item.Email;
				email += ";";
			}
		}
		Log.i("email", email);
		return email;
	}

	/**
	 * isSelectAll changes only through this call; toggling a single row with setTick leaves it as
	 * it was.
	 */
	public void setAllTick(Boolean isTicked) {
		for (UserContact item : mItems) {
			item.ticked = isTicked;
		}
		isSelectAll = isTicked;
	}

	public boolean isSelectAll() {
		return isSelectAll;
	}

	public UserContact getItemByIndex(int index) {
		if (index >= 0 && index < mItems.size()) {
			return this.mItems.get(index);
		}
		return null;
	}

	@Override
	public int getCount() {
		// Returns 0 both before setData is called and for an empty list.
		if (mItems == null || mItems.size() == 0)
			return 0;
		return this.mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listview_searchfirendbycontact, null);

			holder = new ViewHolder();

			holder.textView_name = (TextView) convertView
					.findViewById(R.id.emailfriend_TextView_name);
			holder.textView_email = (TextView) convertView
					.findViewById(R.id.emailfriend_TextView_email);
			holder.image_tick = (ImageView) convertView
					.findViewById(android.R.id.icon1);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// bind
		UserContact item = mItems.get(position);
		if (item.NickName != null) {
			holder.textView_name.setText(item.NickName);
		}
		if (item.Email != null) {
			holder.textView_email.setText(item.Email);
		}
		// Both branches set the image because a recycled row may still carry the tick from its
		// previous contact.
		if (item.ticked) {
			holder.image_tick.setImageResource(R.drawable.tick);
		} else {
			holder.image_tick.setImageDrawable(null);
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView textView_name;
		public TextView textView_email;
		public ImageView image_tick;
	}
}
