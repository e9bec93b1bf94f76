/*
 * Backs a list of GameActivity entries taken from an ActivityList, building one ActivityItemView
 * per new row and re-binding reused rows through setValue with the current friend flag. Besides
 * real entries, the list can hold placeholder rows with ActivityId -1 (set by showLoading) or -2
 * (appended by showMore and refreshData). Each created row view is kept in imgs so recycle can
 * release them together.
 */
package velvitix.onesixfun.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.orm.entity.GameActivity;
import velvitix.onesixfun.view.ActivityItemView;
import velvitix.onesixfun.view.ActivityList;

public class ActivityAdapter extends BaseAdapter {

	private ActivityList mList;
	private List<GameActivity> mData;
	private List<ActivityItemView> imgs;
	private Activity mActivity;
	private boolean mFriend=false;
	private APP mApp;
	public ActivityAdapter(APP App,Activity act) {		
		mApp=App;
		mActivity=act;
		imgs=new ArrayList<ActivityItemView>();
	}

	/**
	 * An empty list gets one -1 placeholder; a non-empty list gets a trailing -2 row only when
	 * refresh is true. Example: 3 entries with refresh true gives a count of 4.
	 */
	public void setData(ActivityList list,boolean friend,boolean refresh)
	{
		mList=list;
		mData=mList.getList();
		mFriend=friend;
		if (mData.size()==0)
			showLoading();
		else
		{
			if (refresh)
				showMore();			
		}
		notifyDataSetChanged();
	}
	/**
	 * Unlike the three-argument form, adds no placeholder rows and does not call
	 * notifyDataSetChanged.
	 */
	public void setData(ActivityList list) {
		mList=list;
		mData=mList.getList();
		mFriend=false;
	}
	
	@Override
	public int getCount() {
		// mData stays null until a setData call, so the count is zero before then.
		return mData!=null?mData.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return mData.get(arg0);
	}

	public GameActivity getSingleItem(int position) {
		return mData.get(position);
	}
	
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameActivity item = mData.get(position);
		if(convertView == null)
		{
			ActivityItemView v=new ActivityItemView(mApp, mActivity);
			v.setValue(item,mFriend);
			convertView=v;
			// Only newly created views are tracked, so imgs grows with the number of row views the
			// list builds, not with the number of entries.
			imgs.add(v);
		}
		else
			((ActivityItemView)convertView).setValue(item,mFriend);
		return convertView;
	}
	
	public void recycle()
	{
		for (ActivityItemView v : imgs)
			v.recycle();
		
		System.gc();
	}
	
	/**
	 * On a non-empty list this overwrites the last entry's id instead of appending, so the count
	 * does not change.
	 */
	public void showLoading(){
		if (mData.size()==0)
		{
			GameActivity data=new GameActivity();
			data.ActivityId=-1;
			mData.add(data);
		}
		else
			mData.get(mData.size()-1).ActivityId=-1;//just refresh last item to loading view
		notifyDataSetChanged();
	}
	/**
	 * Does not notify; setData calls notifyDataSetChanged right after it.
	 */
	public void showMore(){
			GameActivity data=new GameActivity();
			data.ActivityId=-2;
			mData.add(data);
	}
	
	/**
	 * Re-reads the list from mList, then appends a -2 row when isFull is true.
	 */
	public void refreshData(boolean isFull) {
		mData=mList.getList();
		if (isFull)
		{
			GameActivity data=new GameActivity();
			data.ActivityId=-2;
			mData.add(data);
		}
		notifyDataSetChanged();
	}

}
