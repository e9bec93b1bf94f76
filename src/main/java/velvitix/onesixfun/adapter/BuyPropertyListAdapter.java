/*
 * Lists Property entries with name, money-formatted price and a building icon that ImageService
 * loads under "buildingicon" plus the property's Cid. The inner buyListener opens
 * BuyPropertyActivity for a result, passing mType and the clicked property. recycle stops the
 * image service and releases the icons of every row view created so far.
 */
package velvitix.onesixfun.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.activity.BuyPropertyActivity;
import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.orm.entity.Property;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

/**
 * 购买店铺Item
 */
public class BuyPropertyListAdapter extends BaseAdapter{
	
	private List<Property> mProperties;
	private Activity mActivity;
	/**
	 * Always 106 once constructed; sent as the "type" extra by buyListener.
	 */
	private int mType = 0;
	
	private List<ImageView> imgs=new ArrayList<ImageView>();
	
	private LayoutInflater mInflater;
	private ImageService imgService;

	public BuyPropertyListAdapter(Activity act, APP App) {
		mActivity = act;
		mInflater = LayoutInflater.from(act);
		imgService=new ImageService(App);
		mType=106;
	}
	
	public void setData(List<Property> properties) {
		mProperties = properties;
	}

	@Override
	public int getCount() {
		// No null check, so setData must run before the list asks for its count.
		return mProperties.size();
	}

	@Override
	public Object getItem(int position) {
		return mProperties.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null)
		{
			// Inflated with no parent, so the row's root layout params come from the list rather
			// than the parent.
			convertView = mInflater.inflate(R.layout.listview_properties, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(android.R.id.text1);
			holder.icon = (ImageView) convertView
					.findViewById(android.R.id.icon);
			holder.price = (TextView) convertView
					.findViewById(android.R.id.text2);
			convertView.setTag(holder);
			imgs.add(holder.icon);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		Property mData = mProperties.get(position);
		holder.price.setText(Utility.getStringOfMoney(mData.CValue));
		holder.name.setText(mData.Name);
		
		Utility.recycle(holder.icon);
		// For example, Cid 7 gives the key "buildingicon7" for both the tag and the icon request.
		holder.icon.setTag("buildingicon"+String.valueOf(mData.Cid));
		imgService.getLocationCategory("buildingicon"+String.valueOf(mData.Cid),
				holder.icon);
		return convertView;
	}
	
	/**
	 * Same lookup as getItem but typed, and without a bounds check.
	 */
	public Property getLocationItem(int positon){
		return mProperties.get(positon);
	}
	
	public static class ViewHolder
	{
		public TextView name;
		public TextView price;
		public ImageView icon;
	}
	
	/**
	 * Captures one Property at construction so each click sends the property it was built with.
	 */
	class buyListener implements View.OnClickListener
	{
		Property mDataMap;
		public buyListener(Property data)
		{
			mDataMap=data;
		}
		@Override
		public void onClick(View v)
		{
			// The bundle carries the integer "type" and the property serialized under "property".
			Bundle b = new Bundle();
			b.putInt("type", mType);
			b.putSerializable("property", mDataMap);
			Intent it = new Intent();
			it.putExtras(b);
			it.setClass(mActivity, BuyPropertyActivity.class);
			// Request code 23 identifies this launch when the result returns to mActivity.
			mActivity.startActivityForResult(it, 23);
		}
	}
	
	/**
	 * Stops the image service before releasing every tracked icon.
	 */
	public void recycle()
	{
		imgService.stopThread();
		
		for (ImageView v : imgs)
			Utility.recycle(v);
		
		System.gc();
	}

}
