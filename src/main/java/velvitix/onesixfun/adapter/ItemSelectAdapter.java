/*
 * Lists items to choose from, with the user's equipped items placed ahead of the given ones.
 * getView binds name, description, effect, icon and quantity. It puts a tick on rows whose ShowQty
 * and Qty are both 0, and stores that item in the row's holder. setEquiped changes the shared list
 * at an index, and recycle frees the icon views.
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

public class ItemSelectAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	
	private APP mApp;
	private ImageService imageService;
	private List<Item> mItems;
	private List<ImageView> imgs;

	public ItemSelectAdapter(APP app ,Activity context) {
		inflater = LayoutInflater.from(context);
		imageService = new ImageService(app);
		mApp = app;
		imgs=new ArrayList<ImageView>();
	}
	
	/**
	 * Changes the caller's list in place: the user's equipped items are inserted at index 0, so
	 * with 2 equipped and 5 passed, the 5 shift to indexes 2 to 6.
	 */
	public void setData(List<Item> items) {
		mItems = items;
		mItems.addAll(0, mApp.user.getEquip());
	}

	
	public Item getLocationByIndex(int index) {
		if (index < 0 || index >= mItems.size()) {
			return null;
		}
		return mItems.get(index);
	}

	/**
	 * If the row at index still has ShowQty above 0, the new item is inserted before it and the
	 * list grows by one; otherwise the new item takes that row's place.
	 */
	public void setEquiped(int index,Item item){
		if(mItems.get(index).ShowQty>0){
			mItems.add(index,item);
		}else{
			mItems.remove(index);
			mItems.add(index, item);
		}
	}
	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_itemselect, null);

			holder = new ViewHolder();
			holder.textView_ItemTitle = (TextView) convertView
					.findViewById(android.R.id.title);
			holder.textview_Iteminfo = (TextView) convertView
					.findViewById(android.R.id.text1);
			holder.textview_Eff = (TextView) convertView
					.findViewById(android.R.id.text2);
			holder.image_icon = (ImageView) convertView
					.findViewById(android.R.id.icon);
			holder.textView_qty=(TextView)convertView
					.findViewById(R.id.item_qty);
			holder.image_tick = (ImageView) convertView
					.findViewById(android.R.id.icon1);
			convertView.setTag(holder);
			imgs.add(holder.image_icon);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Item item = mItems.get(position);
		holder.textView_ItemTitle.setText(item.Name);
		holder.textview_Iteminfo.setText(item.Desc);
		holder.textview_Eff.setText(item.getEff());
		// Clears the reused row's old icon, then tags the view and loads by the same key, e.g.
		// "item7".
		Utility.recycle(holder.image_icon);
		holder.image_icon.setTag("item"+item.ItmNum);
		imageService.getItemIcon("item"+item.ItmNum, holder.image_icon);

		// The quantity shows only from 2 up.
		if(item.ShowQty>1){
			holder.textView_qty.setVisibility(View.VISIBLE);
			holder.textView_qty.setText(String.valueOf(item.ShowQty));
		}else{
			holder.textView_qty.setVisibility(View.GONE);
		}
		// Only rows with ShowQty and Qty both 0 get the tick and have their item stored in
		// holder.item.
		if(item.ShowQty==0&&item.Qty==0){
			holder.image_tick.setImageResource(R.drawable.tick);
			holder.item=item;
		}else{
			holder.image_tick.setImageDrawable(null);
		}
		return convertView;
	}
	
	public void recycle() {//recycle imageviews
		imageService.stopThread();
		for(ImageView v:imgs){
			Utility.recycle(v);
		}
		System.gc();
	}
	public static class ViewHolder {//wrap items
		public TextView textView_ItemTitle;
		public TextView textview_Iteminfo;
		public TextView textview_Eff;
		public TextView textView_qty;
		public ImageView image_icon;
		public ImageView image_tick;
		public Item item;
	}

}
