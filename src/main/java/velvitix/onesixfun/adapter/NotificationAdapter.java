/*
 * Supplies NotificationListView rows to a ListView from the NotificationResponse entries given
 * through setData. getView builds a new row view only when ListView offers none to reuse;
 * otherwise it casts the offered view back and refreshes it with setValue. Each view it builds is
 * also stored in nListViewList, so recycle reaches all of them, including those now off screen.
 */
package velvitix.onesixfun.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.api.response.NotificationResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.view.NotificationListView;

public class NotificationAdapter extends BaseAdapter {
	private NotificationListView notificationListView;
	private List<NotificationListView> nListViewList = new ArrayList<NotificationListView>();
	private List<NotificationResponse> mItems;
	
	private APP App;
	private Activity act;
	
	public NotificationAdapter(Activity activity, APP app){
		App = app;
		act = activity;
	}
	
	public void setData(List<NotificationResponse> notificationList){
		this.mItems = notificationList;
	}
	
	/**
	 * An index that is negative, or equal to or larger than the size, gives null instead of an
	 * exception; mItems must be set first.
	 */
	public NotificationResponse getItemByIndex(int index){
		if(index >= 0 && index < mItems.size()){
			return this.mItems.get(index);
		}
		return null;
	}

	@Override
	public int getCount() {
		// Returning zero before setData lets the list show as empty instead of failing.
		if(mItems == null)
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			notificationListView = new NotificationListView(act, App);
			notificationListView.setValue(mItems.get(position));
			convertView = notificationListView;
			nListViewList.add(notificationListView);
		}else{
			((NotificationListView)convertView).setValue(mItems.get(position));
		}
		
		return convertView;
	}
	
	public void recycle(){
		for(NotificationListView n : nListViewList){
			n.recycle();
		}
	}
}
