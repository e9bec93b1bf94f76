package velvitix.onesixfun.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.orm.entity.Item;

/**
 * Lists the items that can be put up for sale. The chosen item is marked with Iid -1 and shows
 * the tick.
 */
public class AuctionSelectItemAdapter extends MailSelectItemAdapter {

	public AuctionSelectItemAdapter(APP app, Activity activity) {
		super(app, activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) v.getTag();
		if (((Item) getItem(position)).Iid == -1)
			holder.tick.setImageResource(R.drawable.tick);
		else
			holder.tick.setImageDrawable(null);
		return v;
	}
}
