/*
 * Adapts a mixed list of recipients and attachments into SendMailItemView cells. Each cell is
 * handed its object through show, and cells are reused when the list view passes one back. Every
 * created cell is kept so recycle can release them all.
 */
package velvitix.onesixfun.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.view.SendMailItemView;

/**
 * The recipients and attachment cells of a new mail. It keeps the list instance it is given:
 * the activity refills that list and calls notifyDataSetChanged.
 */
public class MailFriendSelectedAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<Object> mData;
	private List<SendMailItemView> mViews = new ArrayList<SendMailItemView>();

	public MailFriendSelectedAdapter(Activity activity, APP app) {
		mActivity = activity;
	}

	public void setData(List<Object> data) {
		mData = data;
	}

	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	public Object getItem(int position) {
		// Throws if setData was never called, while getCount then reports 0.
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SendMailItemView cell;
		if (convertView == null) {
			cell = new SendMailItemView(mActivity);
			mViews.add(cell);
		} else {
			// A view passed back is one this adapter built, so the cast holds.
			cell = (SendMailItemView) convertView;
		}
		cell.show(mData.get(position));
		return cell;
	}

	public void recycle() {
		for (SendMailItemView v : mViews)
			v.recycle();
		System.gc();
	}
}
