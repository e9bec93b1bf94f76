/*
 * Feeds a list view of shop items, one row per ShopItem, with name, description, remaining
 * quantity, formatted price and an icon loaded through an ImageService. setData must be called
 * before the list asks for rows, since getCount reads the stored list directly. getView reuses
 * rows through a ViewHolder kept in each row's tag, and records every newly inflated icon view so
 * recycle can release them. buy lowers an item's quantity and refreshes the list, which switches
 * the row to its sold look when the quantity reaches zero.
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
import velvitix.onesixfun.api.response.ShopItem;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.utils.Utility;

public class ShopAdapter extends BaseAdapter {
	/**
	 * Set only through setData, which stores the given list itself, so buy changes quantities in
	 * the caller's ShopItem objects.
	 */
	private List<ShopItem> mItems ;
	/**
	 * Held per instance. Each constructor sets it from its own activity.
	 */
	private LayoutInflater inflater = null;
	private ImageService imageService;
	/**
	 * Holds the icon view of every row inflated by getView; reused rows are not added again, so
	 * each icon view appears once.
	 */
	private List<ImageView>imgs;
	public ShopAdapter(APP app, Activity activity) {
		inflater = LayoutInflater.from(activity);
		imgs = new ArrayList<ImageView>();
		imageService = new ImageService(app);
	}
	
	public void setData(List<ShopItem> item) {
		mItems = item;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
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
		// A row is inflated only when the list offers no view to reuse; its child views are looked
		// up once and cached in a ViewHolder stored as the row's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_shop, null);
			holder = new ViewHolder();
			holder.light = (ImageView)convertView.findViewById(R.id.shop_Light);
			holder.name = (TextView) convertView.findViewById(R.id.shop_Textview_Name);
			holder.description = (TextView) convertView.findViewById(R.id.shop_Textview_Description);
			holder.qty = (TextView) convertView.findViewById(R.id.shop_Textview_Qty);
			holder.value = (TextView) convertView.findViewById(R.id.shop_Textview_Value);
			holder.imageicon = (ImageView) convertView.findViewById(R.id.shop_ImageView01);
			holder.imagesell = (ImageView) convertView.findViewById(R.id.shop_ImageView_Buytag);
			
			convertView.setTag(holder);
			imgs.add(holder.imageicon);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ShopItem item = mItems.get(position);
		holder.name.setText(item.Name);
		holder.description.setText(item.Desc);
		holder.qty.setText("剩余： " + item.Qty );
		holder.value.setText(Utility.getStringOfMoney(item.Value));
		// Releases what the reused icon view held for its previous item before the new icon is
		// requested.
		Utility.recycle(holder.imageicon);
	
		// The same key, such as item7 for ItmNum 7, is stored as the view's tag and passed to the
		// image service, so the view records which icon it last asked for.
		holder.imageicon.setTag("item" + item.ItmNum);
		imageService.getItemIcon("item" + item.ItmNum, holder.imageicon);
		// Both branches set visibility and the tag image, because a reused row may still show the
		// previous item's state; a Qty of 0 hides the light and price and shows the sold tag.
		if(item.Qty==0)
		{
			holder.light.setVisibility(View.GONE);
			holder.value.setVisibility(View.GONE);
			holder.imagesell.setImageResource(R.drawable.shopbuytagsold);
		}
		else
		{
			holder.light.setVisibility(View.VISIBLE);
			holder.value.setVisibility(View.VISIBLE);
			holder.imagesell.setImageResource(R.drawable.shopbuytag);
		}
		return convertView;
	}
	
	public ShopItem getItemByIndex(int i) {
		// Returns null outside the range: with three items, -1 and 3 both give null, while 0 to 2
		// give items.
		return i >= 0 && i < mItems.size() ? mItems.get(i) : null;
	}

	public void buy(int index, int counts) {
		// The quantity drops only if it stays at zero or above: Qty 3 with counts 2 becomes 1, but
		// counts 5 leaves it at 3; the list is refreshed either way.
		if(mItems.get(index).Qty - counts>=0)
		{
			mItems.get(index).Qty -= counts;
		}
		notifyDataSetChanged();
	}
	
	public static class ViewHolder {
		public ImageView light;
		public TextView name;
		public TextView description;
		public TextView qty;
		public ImageView imageicon;
		public ImageView imagesell;
		public TextView effect;
		public TextView value;
	}

	/**
	 * Stops the image service's thread, then releases every icon view collected in imgs, and
	 * finally asks the runtime for a garbage collection.
	 */
	public void recycle(){
		imageService.stopThread();
		for(ImageView v:imgs)
			Utility.recycle(v);
		System.gc();
	}
}
