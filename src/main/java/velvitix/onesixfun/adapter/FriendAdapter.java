/*
 * Shows Friend entries with a name, a level suffixed with "级" and a UserPhotoView that is built in
 * code and placed into the row's photo container. A row whose Fid equals the current user's uid
 * from App gets funorange text; all others get black names and gray levels. Row views are reused
 * through a ViewHolder tag, and each photo view is released when its row is reused and again by
 * recycle.
 */
package velvitix.onesixfun.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.response.Friend;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.view.UserPhotoView;

/**
 * 好友Item
 */
public class FriendAdapter extends BaseAdapter{
	
	private List<Friend> mItems;
	private ImageService imageService;
	/**
	 * Held per instance. Each constructor sets it from its own
	 * Activity.
	 */
	private LayoutInflater mInflater = null;
	private Activity act; 
	private APP App;
	/**
	 * Every photo view created, one per newly inflated row, kept for recycle.
	 */
	private List<UserPhotoView> imgs=new ArrayList<UserPhotoView>();
	
	public static class ViewHolder {
		public TextView textView_ItemTitle;
		public TextView textview_Itemlevel;
		public UserPhotoView image_photo;
		public ImageView image_bulb;
	}
	public FriendAdapter(Activity act,APP App){	
		this.App=App;
		imageService=new ImageService(App);
		mInflater = LayoutInflater.from(act);
		this.act=act;
	}
	
	public void setData(List<Friend> ItemList){
		mItems=ItemList;		
	}
	
	/**
	 * Returns null for an out-of-range index; expects setData to have supplied a list.
	 */
	public Friend getItemByIndex(int index){
		if (index>=0 && index<mItems.size())
			return mItems.get(index);
		return null;
	}
	
	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer; getItemByIndex gives the Friend itself.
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
			convertView = mInflater.inflate(R.layout.listview_friend, null);
			holder = new ViewHolder();
			holder.textView_ItemTitle = (TextView) convertView
					.findViewById(R.id.friend_TextView_Name);
			holder.textview_Itemlevel = (TextView) convertView
					.findViewById(R.id.friend_TextView_level);
			// Built only for new rows, so each row view owns exactly one photo view for its
			// lifetime.
			holder.image_photo = new UserPhotoView(UserPhotoView.Size.Small, act);
			imgs.add(holder.image_photo);
			RelativeLayout imageLayout= (RelativeLayout) convertView
					.findViewById(R.id.friend_ImageView_photo);
			imageLayout.addView(holder.image_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// The reused row's photo is released before setValue binds the new friend.
			holder.image_photo.recycle();
		}
		Friend item = mItems.get(position);
		// Both branches set colors so a reused row never keeps the colors of the friend it showed
		// before.
		if(item.Fid != App.user.getUid()){
			holder.textView_ItemTitle.setTextColor(act.getResources().getColor(R.color.black));
			holder.textview_Itemlevel.setTextColor(act.getResources().getColor(R.color.gray));
		}else{
			holder.textView_ItemTitle.setTextColor(act.getResources().getColor(R.color.funorange));
			holder.textview_Itemlevel.setTextColor(act.getResources().getColor(R.color.funorange));
		}
		holder.textView_ItemTitle.setText(item.Name);
		// For example, Level 12 shows "12级".
		holder.textview_Itemlevel.setText(String.valueOf(item.Level) + "级");
		holder.image_photo.setValue(item.Fid, item.Photo, 0);
		return convertView;
	}
	/**
	 * Stops the image service and releases the photo view of every row created so far.
	 */
	public void recycle() 
	{
		imageService.stopThread();
		for (UserPhotoView v : imgs)
			v.recycle();
	}
}
