/*
 * Shows the user's items as list rows with name, description, effect, required level, quantity, a
 * "new" marker and an icon. The list passed to setData is shared, and AddItem and UseItem change
 * it in place and redraw. getView reuses row views through ViewHolder and hands icon loading to
 * ImageService. recycle frees every icon view once the list is no longer needed.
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

public class ItemAdapter extends BaseAdapter {

	/**
	 * Held per instance. Each constructor sets it from its own Activity.
	 */
	private LayoutInflater mInflater = null;
	private ImageService imageService;
	private List<Item> mItems;
	/**
	 * Each icon view created in getView, kept so recycle can free all of them.
	 */
	private List<ImageView> imgs=new ArrayList<ImageView>();
	private Activity mActivity;
	private APP app;
	public ItemAdapter(APP app,Activity context) {
		imageService = new ImageService(app);
		mInflater = LayoutInflater.from(context);
		mActivity = context;
		this.app=app;
	}

	public void setData(List<Item> items) {
		mItems = items;
		notifyDataSetChanged();
	}
	/**
	 * New items go to the top, index 0; mItems must already be set or this fails.
	 */
	public void AddItem(Item item){
		mItems.add(0,item);
		notifyDataSetChanged();

	}
	/**
	 * Drops the row only once its ShowQty is 0; otherwise it just redraws so the new count shows.
	 */
	public void UseItem(int position){
		if(mItems.get(position).ShowQty==0){
			mItems.remove(position);
		}
		notifyDataSetChanged();
		
	}
	public Item getLocationByIndex(int index) {
		if (index < 0 || index >= mItems.size()) {
			return null;
		}
		return mItems.get(index);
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

		// The item is read before the view is made, so an out-of-range position throws before any
		// inflation.
		Item item = mItems.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_item, parent, false);

			holder = new ViewHolder();
			holder.textView_ItemTitle = (TextView) convertView
					.findViewById(R.id.item_Textview_ItemTitle);
			holder.textview_Iteminfo = (TextView) convertView
					.findViewById(R.id.item_Textview_Iteminfo);
			holder.textview_ItemPoint = (TextView) convertView
					.findViewById(R.id.item_Textview_ItemPoint);
			holder.textView_level = (TextView) convertView
					.findViewById(R.id.item_Textview_ItemLevel);
			holder.image_icon = (ImageView) convertView
					.findViewById(R.id.item_ImageView01);
			holder.item_new = (TextView) convertView
					.findViewById(R.id.item_TextView_New);
			holder.item_qty = (TextView) convertView
					.findViewById(R.id.item_qty);

			convertView.setTag(holder);
			imgs.add(holder.image_icon);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.textView_ItemTitle.setText(item.Name);
		holder.textview_Iteminfo.setText(item.Desc);
		holder.textview_ItemPoint.setText(item.getEff());
		// A reused row may have had the level hidden, so it is made visible again before the
		// check.
		holder.textView_level.setVisibility(View.VISIBLE);
		// RqrLvl 0 hides the label; RqrLvl 10 shows "lv.10", red if the user is level 8 and orange
		// at level 10 or higher.
		if(item.RqrLvl>0){//equipment
			holder.textView_level.setText("lv."+String.valueOf(item.RqrLvl));
			if(item.RqrLvl>app.user.getLvl()){
				holder.textView_level.setTextColor(mActivity.getResources().getColor(R.color.red));
			}else{
				holder.textView_level.setTextColor(mActivity.getResources().getColor(R.color.funorange));
			}
		}else{
			holder.textView_level.setVisibility(View.GONE);
		}
		
		
		// Clears the old icon of a reused row before asking for the new one, so a stale picture is
		// not left showing.
		Utility.recycle(holder.image_icon);
		// The same key, e.g. "item42", is set as the tag and passed to getItemIcon, so the view
		// records which icon it last asked for.
		holder.image_icon.setTag("item" + item.ItmNum);
		imageService.getItemIcon("item" + item.ItmNum, holder.image_icon);
		// A count appears only from 2 up; quantities 0 and 1 hide it.
		if (item.ShowQty > 1) {
			holder.item_qty.setVisibility(View.VISIBLE);
			holder.item_qty.setText(String.valueOf(item.ShowQty));
		} else {
			holder.item_qty.setVisibility(View.GONE);
		}
		if(item.newItem==1){
			holder.item_new.setVisibility(View.VISIBLE);
		}else{
			holder.item_new.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Stops the image loader, recycles every tracked icon view and requests garbage collection.
	 */
	public void recycle() {// recycle imageviews
		imageService.stopThread();
		for(ImageView v:imgs){
			Utility.recycle(v);
		}
		System.gc();
	}


	public static class ViewHolder {// wrap items
		public TextView textView_ItemTitle;
		public TextView textview_Iteminfo;
		public TextView textview_ItemPoint;
		public TextView textView_level;
		public ImageView image_icon;
		public TextView item_new;
		public TextView item_qty;
	}

}
