/*
 * Shows Item entries for a dialog list with title, description and an icon: ItmNum 0 gets the
 * bundled cash icon, any other number gets an icon from ImageService under "item" plus the number.
 * Rows reuse a ViewHolder stored as the row's tag, and every icon view created is kept so recycle
 * can release them all.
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
import velvitix.onesixfun.orm.entity.Item;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class CheckinDialogAdapter extends BaseAdapter{

	
	private List<Item> mItems;
	private ImageService imageService;
	private LayoutInflater mInflater = null;
	private Activity mActivity;

	private List<ImageView> imgs=new ArrayList<ImageView>();
	
	public static class ViewHolder{
		public TextView textView_ItemTitle;
		public TextView textview_Iteminfo;
		public ImageView image_icon;
	}
	public CheckinDialogAdapter(APP App,Activity act){
		mInflater = LayoutInflater.from(act);
		imageService = new ImageService(App);
		mActivity = act;
	}

	public void setData(List<Item> ItemList){
		mItems = ItemList;
	}
	
	/**
	 * Returns null when the index is negative or past the end instead of throwing.
	 */
	public Item getLocationByIndex(int index){
		if (index>=0 && index<mItems.size())
			return mItems.get(index);
		return null;
	}
	
	@Override
	public int getCount() {
		return mItems==null?0:mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer; getLocationByIndex gives the Item itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item= mItems.get(position);
		
		ViewHolder holder;
		if(convertView == null)
		{
			// The parent is used for layout params only; attachToRoot false keeps the row
			// unattached.
			convertView = mInflater.inflate(R.layout.listview_checkindialog, parent,false);
			holder = new ViewHolder();
			holder.textView_ItemTitle = (TextView)convertView.findViewById(android.R.id.title);
			holder.textview_Iteminfo = (TextView) convertView.findViewById(android.R.id.text1);
			holder.image_icon = (ImageView)convertView.findViewById(android.R.id.icon);
			
			imgs.add(holder.image_icon);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();
		
		holder.textView_ItemTitle.setText(item.Name);
		holder.textview_Iteminfo.setText(item.Desc);
		// Both branches release the old bitmap first because the icon may come from a reused row.
		if(item.ItmNum==0){
			Utility.recycle(holder.image_icon);
			// The empty tag replaces any item key a reused row still carries.
			holder.image_icon.setTag("");
			holder.image_icon.setImageBitmap(Utility.getBitmapFromResource(mActivity,
					R.drawable.icon_cash));
		}else{
			Utility.recycle(holder.image_icon);
			// For example, ItmNum 8 gives the key "item8" for both the tag and the icon request.
			holder.image_icon.setTag("item" + item.ItmNum);
			imageService.getItemIcon("item" + item.ItmNum, holder.image_icon);
		}
		return convertView;
	}
	
	/**
	 * Stops the image service before releasing every tracked icon.
	 */
	public void recycle(){
		imageService.stopThread();
		for (ImageView v : imgs)
			Utility.recycle(v);
		
		System.gc();
	}
}
